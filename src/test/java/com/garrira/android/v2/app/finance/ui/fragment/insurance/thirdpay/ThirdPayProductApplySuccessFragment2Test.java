/*
 * Builds the result page directly from an Intent holding the extras the order page passes on. It
 * then checks that the M7030 submit request carries the proposals and the trade id, and that the
 * reply's title and product name appear on screen.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.content.Intent;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertTrue;

/** The third-pay result page, opened with what the order page hands on, submits the proposals (M7030) and shows the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ThirdPayProductApplySuccessFragment2Test {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void resultPageSubmitsTheProposalsAndShowsTheReply() throws Exception {
        // extra.title feeds the result text, and displayName is expected in the invest info line.
        local.answer("M7030", "{\"investAmount\":88,\"displayName\":\"Home\",\"extra\":{\"title\":\"Policy paid\"}}");
        // proposalNos is the comma-separated string "A1,B2"; the M7030 request is expected to
        // carry it as the JSON array ["A1","B2"].
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", ThirdPayProductApplySuccessFragment2.class.getName())
                .putExtra("trxId", "T-9").putExtra("productId", "3").putExtra("proposalNos", "A1,B2")
                .putExtra("proposalNo", "A1").putExtra("insuranceType", "E02").putExtra("orderId", "OR-1");
        // Setting up the page alone triggers the M7030 submit; no click is needed.
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();

        String submit = local.request("M7030");
        // String.valueOf makes the message "null" when nothing was recorded, and the null check
        // runs before contains so the check fails cleanly.
        assertTrue(String.valueOf(submit), submit != null && submit.contains("[\"A1\",\"B2\"]") && submit.contains("T-9"));
        final TextView result = (TextView) page.findViewById(R.id.invest_success_result_text);
        // The result text is polled because it is filled in only once the M7030 reply is handled.
        assertTrue(LocalServer.await(() -> "Policy paid".equals(result.getText().toString())));
        assertTrue(((TextView) page.findViewById(R.id.invest_info)).getText().toString().contains("Home"));
    }
}
