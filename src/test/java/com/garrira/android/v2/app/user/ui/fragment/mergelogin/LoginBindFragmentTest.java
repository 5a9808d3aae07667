/*
 * Drives the bind flow end to end against LocalServer. LocalServer is a JUnit rule that answers
 * each method code with the JSON given to answer and records each request under that code. A
 * bundle is routed into CommonActivity hosting LoginBindFragment. The test then enters a login
 * name and password, taps bind, and expects the OTP request and its popup. It types the code in
 * the popup and sends it. Finally it checks the bind request's fields and waits for
 * BindSuccessFragment, either inside the host or named in the extras of a newly started activity.
 */
package com.garrira.android.v2.app.user.ui.fragment.mergelogin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Merge-login bind to an existing account (M6051 answered 1112): the password is encrypted, the OTP
 * popup asks M8007, and the 7-digit code binds by M6053 and opens the success page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginBindFragmentTest {

    /**
     * As a JUnit rule this instance wraps the single test method; the answers and recorded
     * requests below belong to it.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void codeFromThePopupBindsAndOpensTheSuccessPage() throws Exception {
        // Both answers are registered before any click, so each call the fragment makes already
        // has a canned reply.
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M6053", "{\"resultId\":\"00\"}");
        // The encryption bridge is initialised and set to NATIVE before the fragment loads, since
        // the password is encrypted when bind is tapped.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // Plain caller activity whose shadow captures the intent JumpRouter starts.
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "ThirdH5Fragment");
        bundle.putString("token", "tk1");
        bundle.putString("alias", "al");
        bundle.putString("match", "single");
        bundle.putString("realname", "Li");
        bundle.putString("idno", "110");
        // The bundle keys are what the fragment reads for this flow; token "tk1" is asserted later
        // in the bind request.
        JumpRouter.from(h5).withBundle(bundle).withFragment(LoginBindFragment.class).startActivity(CommonActivity.class);
        // The host is built from the intent the caller recorded, so the fragment receives the
        // bundle exactly as routed.
        final CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        // Waits until the bind button exists. The result is not asserted, so if the layout never
        // appears the following findViewById calls fail instead.
        LocalServer.await(() -> host.findViewById(R.id.btn_login_bind) != null);

        ((EditText) host.findViewById(R.id.et_loginname)).setText("u1");
        ((EditText) host.findViewById(R.id.et_loginpswd)).setText("p1");
        // Tapping bind must send M8007. The assertion message prints all recorded requests to show
        // what went out instead.
        host.findViewById(R.id.btn_login_bind).performClick();
        assertNotNull(String.valueOf(local.requests), local.request("M8007"));
        // The OTP popup shows after the M8007 reply, so the test waits for the application's
        // latest popup window before reading it.
        LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("OTP popup not shown", popup);
        View content = popup.getContentView();
        ((BasicEditItem) content.findViewById(R.id.code)).getEditText().setText("1234567");
        content.findViewById(R.id.btn_otp_send).performClick();

        // The bind request must carry the typed login name, the popup code and the token from the
        // bundle.
        String bind = local.request("M6053");
        assertNotNull(String.valueOf(local.requests), bind);
        assertTrue(bind, bind.contains("\"username\":\"u1\"") && bind.contains("\"otpCode\":\"1234567\"") && bind.contains("\"token\":\"tk1\""));
        // Success is accepted in two forms: a BindSuccessFragment already in the host, or a
        // pending activity whose extras mention that class. peekNextStartedActivity leaves the
        // intent queued, so the check can repeat while waiting.
        assertTrue("success page not opened", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) if (f instanceof BindSuccessFragment) return true;
            android.content.Intent next = shadowOf(host).peekNextStartedActivity();
            return next != null && String.valueOf(next.getExtras()).contains(BindSuccessFragment.class.getName());
        }));
    }
}
