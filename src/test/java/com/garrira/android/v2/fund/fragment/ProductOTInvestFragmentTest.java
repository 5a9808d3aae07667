package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One-tap invest page: each fund of the batch loads its invest detail; the rows and the summed total show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ProductOTInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    private static String detail(String name, String total) {
        return "{\"product\":{\"name\":\"" + name + "\",\"item\":[{\"value\":\"a\"},{\"value\":\"b\"},{\"value\":\"c\"}],\"extra\":{}},"
                + "\"trade\":{\"totalAmountDisplay\":\"" + total + "\",\"balanceAmount\":9000}}";
    }

    @Test
    public void batchDetailsShowEachFundAndTheTotal() throws Exception {
        local.answer("\"productId\":\"F1\"", detail("Fund 1", "1,000.00"));
        local.answer("\"productId\":\"F2\"", detail("Fund 2", "500.00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", ProductOTInvestFragment.class.getName())
                .putExtra("sids", new String[]{"S1", "S2"}).putExtra("productIds", new String[]{"F1", "F2"})
                .putExtra("amounts", new String[]{"1000", "500"}).putExtra("groupName", "Pair");
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();

        assertTrue(local.request("\"productId\":\"F1\"").contains("\"sid\":\"S1\""));
        assertTrue(local.request("\"productId\":\"F2\"").contains("\"sid\":\"S2\""));
        final TextView total = (TextView) host.findViewById(R.id.invest_value1);
        assertTrue(LocalServer.await(() -> "1,500.00元".equals(total.getText().toString())));
        assertEquals(2, ((WrapViewList) host.findViewById(R.id.otinvest_list)).getAdapter().getCount());
    }
}
