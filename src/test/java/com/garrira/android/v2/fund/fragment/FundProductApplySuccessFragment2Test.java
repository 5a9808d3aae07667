/*
 * Opens FundProductApplySuccessFragment2 in RootControllerActivity with transaction, request and
 * product extras, and checks it against canned M11023 replies. A normal result must fill the
 * amount line, the result title and two timeline rows, and must show the top block and the title
 * bar's right text. A reply with errorTips must show the error block and hide the top block. A
 * reply with entranceInfo must show an entrance whose click sends M2183 with the product and
 * request ids.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/**
 * Fund invest result page, opened with the submit's transaction as the order page opens it: it asks
 * M11023 for that transaction and shows the amount line, the timeline steps and the finish button;
 * a result with error tips shows the error block instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundProductApplySuccessFragment2Test {

    @Rule
    public LocalServer local = new LocalServer();

    private static RootControllerActivity open() {
        // productCategory JIJIN is expected back as spCategory on the M11023 request, and trxId
        // and investmentRequestId are expected in its body.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", FundProductApplySuccessFragment2.class.getName())
                .putExtra("trxId", "T-1").putExtra("investmentRequestId", "R-1")
                .putExtra("productId", "9001").putExtra("productCategory", "JIJIN").putExtra("fundInvestMethod", "1");
        return Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
    }

    @Test
    public void resultShowsAmountAndSteps() throws Exception {
        local.answer("M11023", "{\"displayName\":\"Alpha\",\"code\":\"000001\",\"investAmount\":1000,"
                + "\"extra\":{\"title\":\"Applied\",\"investFinishSteps\":[{\"title\":\"Paid\",\"result\":[\"Today\"]},{\"title\":\"Confirmed\",\"result\":[\"T+1\"]}]}}");
        RootControllerActivity host = open();

        String request = local.request("M11023");
        assertTrue(request, request.contains("spCategory=JIJIN") && request.contains("\"trxId\":\"T-1\"")
                && request.contains("\"investmentRequestId\":\"R-1\""));
        final TextView info = (TextView) host.findViewById(R.id.invest_info);
        // investAmount 1000 is formatted with a thousands separator and two decimals, then a
        // currency sign, " | ", and name and code: "1,000.00元 | Alpha 000001".
        assertTrue(LocalServer.await(() -> "1,000.00元 | Alpha 000001".equals(info.getText().toString())));
        assertEquals("Applied", ((TextView) host.findViewById(R.id.invest_success_result_text)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.invest_top_layout).getVisibility());
        ListView steps = (ListView) host.findViewById(R.id.time_line_listview);
        // Two investFinishSteps give two timeline rows once headers and footers are taken off.
        assertEquals(2, steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.title_bar_right_tv).getVisibility());
    }

    @Test
    public void errorTipsShowTheErrorBlock() throws Exception {
        // This reply has errorTips and no code; only the error text and the two blocks' visibility
        // are checked.
        local.answer("M11023", "{\"displayName\":\"Alpha\",\"investAmount\":1000,\"extra\":{\"title\":\"Failed\",\"errorTips\":\"Card limit\",\"investFinishSteps\":[{\"title\":\"Refund\",\"result\":[\"T+1\"]}]}}");
        RootControllerActivity host = open();

        final TextView tips = (TextView) host.findViewById(R.id.error_tips);
        assertTrue(LocalServer.await(() -> "Card limit".equals(tips.getText().toString())));
        assertEquals(View.VISIBLE, host.findViewById(R.id.invest_error_layout).getVisibility());
        // With error tips shown, the top block must be hidden (GONE), not just left empty.
        assertEquals(View.GONE, host.findViewById(R.id.invest_top_layout).getVisibility());
    }

    @Test
    public void accountOpeningEntranceAsksToOpenTheAccount() throws Exception {
        // An empty step list plus entranceInfo, which should make the entrance button appear.
        local.answer("M11023", "{\"displayName\":\"Alpha\",\"investAmount\":1000,\"extra\":{\"title\":\"Applied\",\"investFinishSteps\":[],"
                + "\"entranceInfo\":{\"schemeUrl\":\"garrira://ljbsuccess\",\"buttonFirstIntro\":\"Open\",\"buttonTitle\":\"Go\"}}}");
        RootControllerActivity host = open();

        final View entrance = host.findViewById(R.id.btn_layout);
        assertTrue(LocalServer.await(() -> entrance.getVisibility() == View.VISIBLE));
        entrance.performClick();
        // The request is read right after the click without waiting, and it must carry the opened
        // page's productId and investmentRequestId.
        String request = local.request("M2183");
        assertTrue(request, request != null && request.contains("\"productId\":\"9001\"") && request.contains("\"investmentRequestId\":\"R-1\""));
    }
}
