package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.garrira.android.fund.R;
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

/** Periodical invest page: the M11009 plan detail for the product fills the title, bank and limits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundPeriodicalInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void planDetailFillsThePage() throws Exception {
        local.answer("M11009", "{\"productDetail\":{\"fundCode\":\"000001\",\"displayName\":\"Alpha\",\"onlineStatusFlag\":\"1\","
                + "\"minInvestAmount\":\"100\",\"increaseInvestAmount\":\"10\"},"
                + "\"bankAccountDetailDTO\":{\"bankName\":\"Bank\",\"bankCode\":\"100\",\"bankAccount\":\"6222001234\"},"
                + "\"rechargeInfo\":{\"rechargeMaxAmount\":\"50000\",\"rechargeMaxAmountEveryday\":\"200000\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", FundPeriodicalInvestFragment.class.getName())
                .putExtra("productId", "9001");
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();

        assertTrue(local.request("M11009"), local.request("M11009").contains("\"productId\":\"9001\""));
        final TextView title = (TextView) host.findViewById(R.id.fund_periodical_tv_title);
        assertTrue(LocalServer.await(() -> "Alpha 000001".equals(title.getText().toString())));
        assertEquals("尾号1234", ((TextView) host.findViewById(R.id.bank_no)).getText().toString());
        assertEquals("限额： 5万/笔，20万/日", ((TextView) host.findViewById(R.id.bank_limit)).getText().toString());
    }
}
