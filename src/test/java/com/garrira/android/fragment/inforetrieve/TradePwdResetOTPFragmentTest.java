/*
 * Covers trade-password retrieval by security question. Before each activity is built, canned
 * answers are registered per request code, because the activity sends the question request as it
 * starts. In the first test an "00" answer shows the question, and a confirm sends the step id,
 * the answer and the code. The answer's new step id must then appear in the reset page's
 * arguments. In the second test a "02" subcode opens the failure page, whose tip is built from the
 * error count and lock time in that answer.
 */
package com.garrira.android.fragment.inforetrieve;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.activity.TradingPwdRetrieveActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Forgot trade password: the question (M2107) is shown, an accepted answer (M2109) opens the reset page with the new
 * step; a locked question opens the failure page with the lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TradePwdResetOTPFragmentTest {

    /**
     * Per-test local server; each test registers only the codes it needs.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Returns the first top-level support fragment of the given type, or null while none is
     * attached.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void answeredQuestionOpensTheResetPageWithTheNewStep() throws Exception {
        // Success envelope with subcode "00". Its result holds a question id, the question text
        // that the test later looks for, and step id S1, which must come back in the answer
        // request.
        local.answer("M2107", "{\"code\":\"0000\",\"subcode\":\"00\",\"message\":\"\",\"result\":"
                + "{\"securityQuestion\":\"Q1\",\"questionText\":\"您的小学名称\",\"stepId\":\"S1\"}}");
        // The answer's result moves the flow on to step S2, which the reset page must receive.
        local.answer("M2109", "{\"code\":\"0000\",\"subcode\":\"00\",\"message\":\"\",\"result\":{\"stepId\":\"S2\"}}");
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        // Building the activity sends the question request, so all answers must be registered
        // before this line.
        final TradingPwdRetrieveActivity activity = Robolectric.buildActivity(TradingPwdRetrieveActivity.class).setup().get();
        // Polls until the fragment exists, has a view, and shows the exact question text from the
        // canned answer, which proves the answer was bound to the view.
        assertTrue("question not shown", LocalServer.await(() -> {
            TradePwdResetOTPFragment page = find(activity, TradePwdResetOTPFragment.class);
            return page != null && page.getView() != null
                    && "您的小学名称".equals(((TextView) page.getView().findViewById(R.id.otp_question_tv)).getText().toString());
        }));
        View view = find(activity, TradePwdResetOTPFragment.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.question_root).getVisibility());
        // Waits until at least two requests have been recorded, so the page's other requests have
        // gone out before the form is filled.
        LocalServer.await(() -> local.requests.size() >= 2);
        ((TextView) view.findViewById(R.id.otp_answer_et)).setText("实验小学");
        ((BasicEditItem) view.findViewById(R.id.code)).getEditText().setText("1234567");
        // No focus is set here, unlike the login-reset tests; the click alone must send the
        // answer.
        view.findViewById(R.id.btn_pwd_otp_confim).performClick();

        String sent = local.request("M2109");
        assertNotNull("answer not sent", sent);
        // The request must carry step id S1 from the question answer, the typed answer, and the
        // code 1234567.
        assertTrue(sent, sent.contains("S1") && sent.contains("实验小学") && sent.contains("1234567"));
        assertTrue("reset page not opened", LocalServer.await(() -> find(activity, TradePwdResetFragment.class) != null));
        // Expects S2, not S1, which shows that the reset page gets the step id from the answer
        // rather than the question's.
        assertEquals("S2", find(activity, TradePwdResetFragment.class).getArguments().getString("stepId"));
    }

    @Test
    public void lockedQuestionOpensTheFailurePageWithTheLock() throws Exception {
        // Subcode "02" with maxErrorTimes 3 and a lockedTime value; no question or step id is
        // sent.
        local.answer("M2107", "{\"code\":\"0000\",\"subcode\":\"02\",\"message\":\"\",\"result\":"
                + "{\"maxErrorTimes\":3,\"lockedTime\":\"3小时\"}}");
        // Only the question request is answered in this test, so the flow has to reach the failure
        // page without any other code.
        final TradingPwdRetrieveActivity activity = Robolectric.buildActivity(TradingPwdRetrieveActivity.class).setup().get();
        assertTrue("failure page not opened", LocalServer.await(() -> find(activity, PwdResetFailureFragment.class) != null));
        String tip = ((TextView) find(activity, PwdResetFailureFragment.class).getView().findViewById(R.id.tv_tradingpwd_errortimes))
                .getText().toString();
        // The tip must show the count 3 taken from maxErrorTimes and the lockedTime value, each
        // inside the tip's fixed wording.
        assertTrue(tip, tip.contains("连续3次答错") && tip.contains("3小时内"));
    }
}
