/*
 * Follows the packageinvestlist route into CommonActivity and checks that the my-combos list shows
 * both M7046 rows. The routed intent must name MyGroupInvestFragment under fragment_instace before
 * the page is built from it.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.finance.R;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route packageinvestlist: my combos page lists the M7046 rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MyGroupInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeListsTheM7046Combos() throws Exception {
        // A single page (totalPage 1) holds two combos, each with an empty product list, so
        // exactly two data rows are expected.
        local.answer("M7046", "{\"currentPage\":1,\"totalPage\":1,\"pageLimit\":10,\"data\":["
                + "{\"portfolioId\":\"p1\",\"portfolioName\":\"Combo A\",\"investmentAmount\":1000,\"portfolioProductList\":[]},"
                + "{\"portfolioId\":\"p2\",\"portfolioName\":\"Combo B\",\"investmentAmount\":500,\"portfolioProductList\":[]}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://packageinvestlist");
        assertEquals(MyGroupInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));

        // The routed intent is only recorded, so it is replayed into CommonActivity to build the
        // page.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        // The recorded request is found by its requestCode=M7046 text.
        assertTrue(local.request("requestCode=M7046") != null);
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // The adapter count includes header and footer views, so they are subtracted to leave the
        // data rows. For example, a count of 4 with one header and one footer gives 2.
        assertTrue(LocalServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
    }
}
