/*
 * Robolectric test that routes investrecommend from a plain activity and checks that the intent
 * names InvestRecommendFragment. It builds a RootControllerActivity from that intent and expects
 * an M7100 request whose two similar products are added to the page's container.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.garrira.android.finance.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route investrecommend: the similar products of M7100 are listed under their title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InvestRecommendFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeListsTheM7100SimilarProducts() throws Exception {
        local.answer("M7100", "{\"similarProducts\":[{\"productId\":1,\"productName\":\"Alpha\"},{\"productId\":2,\"productName\":\"Beta\"}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://investrecommend");
        assertEquals(InvestRecommendFragment.class.getName(), started.getStringExtra("fragment_instace"));

        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        assertTrue(local.request("requestCode=M7100") != null);
        final ViewGroup list = (ViewGroup) page.findViewById(R.id.ll_container);
        // Three children are awaited for two products, because the container holds their title
        // above the product rows.
        assertTrue(LocalServer.await(() -> list.getChildCount() >= 3));
    }
}
