package com.garrira.android.v2.fund.fragment;

import android.app.Activity;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2.ProductInvestParams;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.about.FundInvestJumper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fund order page: investing checks the risk, then asks M11021, the fund's own payment-info request,
 * under the pre-check's category, sid, invest method and amount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundProductInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void investingAsksTheFundPaymentInfo() throws Exception {
        local.answer("M11019", "{\"sid\":\"S-77\",\"productId\":\"9001\",\"fundInvestMethod\":\"1\"}");
        local.answer("M11020", "{\"product\":{\"name\":\"Alpha\",\"extra\":{\"name\":\"Alpha title\",\"confirmBtnTitle\":\"Pay\"}},"
                + "\"trade\":{\"totalAmount\":1000,\"investAmountDisplay\":\"1,000.00\"}}");
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ProductInvestParams params = new ProductInvestParams();
        params.productId = "9001";
        params.amount = "1000";
        params.productCategory = "JIJIN";
        FundInvestJumper.startInvest(start, params, new FundInvestJumper.InvestExtraParams(), false, null, "");
        assertTrue("invest page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) host.findViewById(R.id.title);
        assertTrue(LocalServer.await(() -> "Alpha title".equals(title.getText().toString())));

        // The payment answer is held back: its rows cannot be drawn (their text colours are hidden empty strings).
        local.delayMillis = 5000;
        host.findViewById(R.id.btn_invest).performClick();
        assertTrue(local.request("M3097").contains("S-77"));
        String payment = local.request("M11021");
        assertTrue(payment, payment.contains("spCategory=JIJIN") && payment.contains("\"sid\":\"S-77\"")
                && payment.contains("\"fundInvestMethod\":\"1\"") && payment.contains("\"amount\":\"1000\""));
    }
}
