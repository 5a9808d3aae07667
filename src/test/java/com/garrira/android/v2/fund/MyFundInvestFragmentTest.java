/*
 * Routes myfundinvest with a total_asset parameter and checks that the intent names
 * MyFundInvestFragment. It then hosts that fragment in a CommonActivity against a two-fund M11004
 * answer. The request path must begin with the private jijin service prefix, and the holdings list
 * must end up with both funds in answer order.
 */
package com.garrira.android.v2.fund;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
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

/** Route myfundinvest: my fund holdings (M11004) listed in MyFundInvestFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MyFundInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeListsTheM11004Holdings() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://myfundinvest?total_asset=100");
        // The route only builds the intent. The fragment runs when CommonActivity is built from
        // it, which is why the answer is registered in between.
        assertEquals(MyFundInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        local.answer("M11004", "{\"currentPage\":1,\"totalPage\":1,\"totalProfit\":3.5,\"data\":[{\"productId\":7,\"fundCode\":\"000001\","
                + "\"productName\":\"Alpha Fund\",\"unitPrice\":\"1.2\",\"currentValue\":\"100\",\"floatingProfit\":\"3.5\"},"
                + "{\"productId\":8,\"fundCode\":\"000002\",\"productName\":\"Beta Fund\",\"unitPrice\":\"1\",\"currentValue\":\"5\","
                + "\"floatingProfit\":\"0\"}]}");

        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        // Here the request goes under /mapp-jijin/service/private. FundFacadeTest shows the
        // /mapp/service/ prefix used once fundAPISwitch is off.
        assertTrue(local.request("requestCode=M11004").startsWith("/mapp-jijin/service/private"));
        final ListView list = (ListView) page.findViewById(R.id.myfund_hold_lv);
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Index 1 holds Beta Fund, so rows keep the order of the answer's data array.
        assertEquals("Beta Fund", ((MyFundInvestFragment.FundItem) list.getAdapter().getItem(1)).productName);
    }
}
