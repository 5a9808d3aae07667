package com.garrira.android.v2.fund;

import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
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

/** Route mymmf: the money-fund holdings page over the current host shows the M11016 answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MySuperCurrencyFundFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsTheM11016Funds() throws Exception {
        local.answer("M11016", "{\"marketValue\":\"1,000.00\",\"preProfit\":\"0.12\",\"totalProfit\":\"5.00\",\"data\":["
                + "{\"productId\":\"1\",\"productName\":\"Money A\",\"holdAmount\":\"600\"},"
                + "{\"productId\":\"2\",\"productName\":\"Money B\",\"holdAmount\":\"400\"}]}");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = host;

        LocalServer.route(host, "garrira://mymmf");

        assertTrue(local.request("requestCode=M11016") != null);
        final TextView total = (TextView) host.findViewById(R.id.myhjb_total_amount_tv);
        assertTrue(LocalServer.await(() -> "1,000.00".equals(total.getText().toString())));
        assertEquals(2, ((ListView) host.findViewById(R.id.myhjb_hold_lv)).getAdapter().getCount());
    }
}
