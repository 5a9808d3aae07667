/*
 * Robolectric tests of the one-tap group invest flow against LocalServer. Each test answers M11001
 * with the split amounts and answers each fund's pre-check by matching its productId in the
 * request. It then fires the H5 goOTTradeprocess call on the otinvestnew page, either directly or
 * through openPair. The tests wait for ProductOTInvestFragment to reach the top. They check the
 * summed total, the row count, the first payment request, or the toast raised when one fund's
 * pre-check fails.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-tap invest (route otinvestnew): the page's goOTTradeprocess splits the group amount (M11001) and
 * pre-checks each fund; the invest page loads each fund's detail and shows the rows and the summed total;
 * investing asks the payment types (M3037) of the batch's first fund. The batch submit (M11002) can't
 * follow: the page goes on only with at least one payment type, and each row drawn stops at
 * PaymentTypeAdapter's Color.parseColor("") (hidden empty colours), so the payment answer is held back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ProductOTInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Builds one fund's pre-check answer from its sid, name and formatted total, with three item
     * values, an empty extra and a balanceAmount of 9000.
     */
    private static String fund(String sid, String name, String total) {
        return "{\"sid\":\"" + sid + "\",\"product\":{\"name\":\"" + name + "\",\"item\":[{\"value\":\"a\"},{\"value\":\"b\"},{\"value\":\"c\"}],"
                + "\"extra\":{}},\"trade\":{\"totalAmountDisplay\":\"" + total + "\",\"balanceAmount\":9000}}";
    }

    @Test
    public void groupInvestShowsEachFundAndTheTotalAndAsksThePayment() throws Exception {
        // One member per fund, in the same order as productIds below.
        local.answer("M11001", "{\"fundGroupMembersList\":[{\"investAmount\":1000},{\"investAmount\":500}]}");
        // The keys here are fragments of the request body, so each fund's pre-check gets the
        // answer for its own productId.
        local.answer("\"productId\":\"F1\"", fund("S1", "Fund 1", "1,000.00"));
        local.answer("\"productId\":\"F2\"", fund("S2", "Fund 2", "500.00"));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        RootControllerActivity group = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://otinvestnew?productid=3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(group.getSupportFragmentManager());

        // params is a JSON string inside the call, hence the escaped quotes. productIds,
        // productCategorys and riskLevels are parallel arrays with one entry per fund.
        page.jvWebViewDidCallFromJS("{\"module\":\"FundSubscriptionAction\",\"task\":\"goOTTradeprocess\",\"params\":"
                + "\"{\\\"productIds\\\":[\\\"F1\\\",\\\"F2\\\"],\\\"productCategorys\\\":[\\\"JIJIN\\\",\\\"JIJIN\\\"],\\\"riskLevels\\\":[\\\"1\\\",\\\"2\\\"],"
                + "\\\"amount\\\":\\\"1500\\\",\\\"groupId\\\":\\\"G1\\\",\\\"groupName\\\":\\\"Pair\\\"}\"}");
        // The split request carries the group id G1 taken from the call's groupId.
        assertTrue(local.request("M11001"), local.request("M11001").contains("\"fundGroupId\":\"G1\""));
        assertTrue("invest page not opened", LocalServer.await(() ->
                FragmentExchanger.getTopFragment(group.getSupportFragmentManager()) instanceof ProductOTInvestFragment));
        shadowOf(Looper.getMainLooper()).idle();
        final TextView total = (TextView) group.findViewById(R.id.invest_value1);
        // 1000 + 500 = 1500 must show as 1,500.00 followed by the unit suffix. The await allows
        // the total to arrive only after both details have loaded.
        assertTrue(LocalServer.await(() -> "1,500.00元".equals(total.getText().toString())));
        // One list row per fund in the batch.
        assertEquals(2, ((WrapViewList) group.findViewById(R.id.otinvest_list)).getAdapter().getCount());

        // With a 5000 ms delay the M3037 request is recorded while its answer is still waiting.
        local.delayMillis = 5000;
        group.findViewById(R.id.btn_invest).performClick();
        // Payment types are asked for the batch's first fund, F1, using the sid S1 from its
        // pre-check.
        String payment = local.request("M3037");
        assertTrue(payment, payment.contains("\"sid\":\"S1\"") && payment.contains("\"productId\":\"F1\"")
                && payment.contains("\"productCategory\":\"JIJIN\""));
    }

    @Test
    public void groupTotalKeepsEveryCent() throws Exception {
        // 99999.99 + 200000.03 = 300000.02. The total must show 300,000.02, so the summing may not
        // drop or gain a cent.
        local.answer("M11001", "{\"fundGroupMembersList\":[{\"investAmount\":99999.99},{\"investAmount\":200000.03}]}");
        local.answer("\"productId\":\"F1\"", fund("S1", "Fund 1", "99,999.99"));
        local.answer("\"productId\":\"F2\"", fund("S2", "Fund 2", "200,000.03"));
        RootControllerActivity group = openPair("300000.02");
        assertTrue("invest page not opened", LocalServer.await(() ->
                FragmentExchanger.getTopFragment(group.getSupportFragmentManager()) instanceof ProductOTInvestFragment));
        shadowOf(Looper.getMainLooper()).idle();
        final TextView total = (TextView) group.findViewById(R.id.invest_value1);
        assertTrue(total.getText().toString(), LocalServer.await(() -> "300,000.02元".equals(total.getText().toString())));
    }

    @Test
    public void precheckRefusalOfAnotherFundShowsItsMessage() throws Exception {
        local.answer("M11001", "{\"fundGroupMembersList\":[{\"investAmount\":1000},{\"investAmount\":500}]}");
        // F1's pre-check fails with code 1001 while F2's succeeds. The failure's message must
        // still reach the user.
        local.answer("\"productId\":\"F1\"", "{\"code\":\"1001\",\"message\":\"Fund 1 exceeds your risk level\",\"result\":{\"sid\":\"S1\"}}");
        local.answer("\"productId\":\"F2\"", fund("S2", "Fund 2", "500.00"));
        RootControllerActivity group = openPair("1500");
        // The toast has its own view, so its text is read from the message view inside it.
        assertTrue("no message", LocalServer.await(() -> ShadowToast.getLatestToast() != null && "Fund 1 exceeds your risk level".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString())));
    }

    /** Opens the two-fund group "Pair" through the H5 page's goOTTradeprocess call. */
    private RootControllerActivity openPair(String amount) {
        // openPair sets its own top activity and does not wait for the invest page, so callers
        // await ProductOTInvestFragment themselves.
        GlobalApp.topActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RootControllerActivity group = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(GlobalApp.topActivity, "garrira://otinvestnew?productid=3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GarriraRootViewController) FragmentExchanger.getTopFragment(group.getSupportFragmentManager())).jvWebViewDidCallFromJS(
                "{\"module\":\"FundSubscriptionAction\",\"task\":\"goOTTradeprocess\",\"params\":"
                + "\"{\\\"productIds\\\":[\\\"F1\\\",\\\"F2\\\"],\\\"productCategorys\\\":[\\\"JIJIN\\\",\\\"JIJIN\\\"],\\\"riskLevels\\\":[\\\"1\\\",\\\"2\\\"],"
                + "\\\"amount\\\":\\\"" + amount + "\\\",\\\"groupId\\\":\\\"G1\\\",\\\"groupName\\\":\\\"Pair\\\"}\"}");
        return group;
    }
}
