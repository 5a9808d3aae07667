/*
 * Drives the second step of the login-password reset against a LocalServer that answers each
 * request code with canned JSON. The fragment is opened from a plain activity through JumpRouter,
 * and the host activity that the router starts is then built by hand from the recorded intent.
 * Once the page's first requests are answered, the test types a code and clicks confirm. It then
 * checks that the step request carries that code and the step id from the arguments, and that the
 * last-step fragment appears with the same step id.
 */
package com.garrira.android.fragment.inforetrieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.jump.JumpRouter;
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
import static org.robolectric.Shadows.shadowOf;

/** Forgot login password, second step of type "0" (as the first step hands it on): the SMS code goes with the step (M7053) and opens the last step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPwdResetOTPSecStepFragmentTest {

    /**
     * JUnit rule that gives each test its own local server, so the canned answers registered below
     * apply only to that test.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Returns the first fragment of the given type among the host's top-level support fragments,
     * or null, so that callers can treat null as "not shown yet".
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void checkedCodeOpensTheLastStep() throws Exception {
        // Both of these codes get the same canned body, so the page's early requests get a reply
        // before the form is used.
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M7053", "{\"resultId\":\"00\"}");
        // A bare activity is enough here, because it only serves as the Context that JumpRouter
        // starts the host from.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("type", "0");
        params.putString("stepId", "S5");
        // The test expects showFragment to start a new host activity rather than add the fragment
        // to this one, and it reads the resulting intent below.
        JumpRouter.with(top).withArguments(params).showFragment(LoginPwdResetOTPSecStepFragment.class);
        // Runs the posted main-thread work, so the start request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("second step not started", started);
        // Robolectric records started activities but does not launch them, so the host is built
        // from the intent's class name, and the intent is passed on so its arguments reach the
        // fragment.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        LoginPwdResetOTPSecStepFragment page = find(host, LoginPwdResetOTPSecStepFragment.class);
        assertNotNull(page);
        // Waits until the server has seen at least one request, then idles the looper so the
        // callbacks from those answers run first.
        LocalServer.await(() -> !local.requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        View view = page.getView();
        BasicEditItem code = (BasicEditItem) view.findViewById(R.id.code);
        code.getEditText().setText("1234567");
        // Gives the host a focused view before the click, as typing on a device would.
        shadowOf(host).setCurrentFocus(code.getEditText());
        view.findViewById(R.id.btn_pwd_otp_confim).performClick();

        String sent = local.request("M7053");
        assertNotNull("no step request", sent);
        // The body is passed as the failure message. It must hold both the typed code 1234567 and
        // the step id S5 that came in through the Bundle.
        assertTrue(sent, sent.contains("\"verifyCode\":\"1234567\"") && sent.contains("\"stepId\":\"S5\""));
        // LocalServer.await returns whether the condition became true, so a page that never
        // appears fails here with the message instead of throwing a NullPointerException on the
        // next line.
        assertTrue("last step not shown", LocalServer.await(() -> find(host, LoginPwdResetThiStepFragment.class) != null));
        assertEquals("S5", find(host, LoginPwdResetThiStepFragment.class).getArguments().getString("stepId"));
    }
}
