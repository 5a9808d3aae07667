/*
 * Resolves the chanxianpay route to an Intent naming InsuranceThirdPayListFragment, builds the
 * root page from that Intent, and checks the M7027 request and the number of list rows.
 * LocalServer answers M7027 with two orders, A1 and A2.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.insurance.R;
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

/** Route chanxianpay: the third-pay policy orders of M7027 are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InsuranceThirdPayListFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeListsTheM7027Orders() throws Exception {
        // Two orders are served, so two data rows are expected whatever the proposal number in the
        // route.
        local.answer("M7027", "{\"bzxOrderList\":[{\"productId\":3,\"productName\":\"Home\",\"proposalNo\":\"A1\",\"totalPremium\":88},"
                + "{\"productId\":4,\"productName\":\"Trip\",\"proposalNo\":\"A2\",\"totalPremium\":20}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // applypolicyno=A1 is expected to be passed on into the M7027 request.
        Intent started = LocalServer.route(top, "garrira://chanxianpay?applypolicyno=A1");
        // The route names its fragment through the "fragment_instace" extra, spelled as the code
        // uses it.
        assertEquals(InsuranceThirdPayListFragment.class.getName(), started.getStringExtra("fragment_instace"));

        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        // The request is found by its requestCode text and must contain the A1 proposal number
        // from the route.
        assertTrue(local.request("requestCode=M7027").contains("A1"));
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // Header and footer rows are subtracted, so only the two order rows count.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
    }
}
