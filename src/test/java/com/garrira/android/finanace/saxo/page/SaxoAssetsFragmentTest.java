package com.garrira.android.finanace.saxo.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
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

/** Route saxoaccount, logged in: the overseas account page shows the account info the server answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class SaxoAssetsFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsTheQueriedAccount() throws Exception {
        // The answer is keyed by request name. Its totalValue of 1234.5 is what the page later
        // shows as 1,234.50, and its currency USD feeds the label checked at the end.
        local.answer("query-account-info", "{\"clientID\":\"C9\",\"totalValue\":\"1234.5\",\"cashBalance\":\"34.5\","
                + "\"holdShareValue\":\"1200\",\"currency\":\"USD\",\"accountUpdateDate\":\"2020-01-02\"}");
        // The route is taken as a logged-in user, so login state is set on the shared
        // GlobalApp.user before routing.
        GlobalApp.user.setLoginState(true);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // route hands back the Intent the route would start rather than opening a page; the page
        // is built from that Intent below.
        Intent started = LocalServer.route(top, "garrira://saxoaccount");
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());

        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        // The request is looked up by full path, which shows the query went to the m-saxo account
        // service.
        assertTrue(local.request("/m-saxo/service/account/query-account-info") != null);
        final TextView total = (TextView) page.findViewById(R.id.tv_asset_total);
        // The total may be set after setup, so the check is passed to await and its result
        // asserted: 1234.5 is shown with a thousands separator and two decimals, giving 1,234.50.
        assertTrue(LocalServer.await(() -> "1,234.50".equals(total.getText().toString())));
        assertEquals("总资产(USD)", ((TextView) page.findViewById(R.id.tv_asset_total_des)).getText().toString());
    }
}
