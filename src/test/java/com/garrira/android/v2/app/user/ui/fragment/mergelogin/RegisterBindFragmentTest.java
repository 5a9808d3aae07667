/*
 * Runs the registration variant of the merge-login flow against the per-test LocalServer rule. A
 * bundle carrying name, ID number and mobile number routes into CommonActivity hosting
 * RegisterBindFragment. The test fills the new username and password and taps register, then
 * expects M8007 and the OTP popup. After entering and sending the code, it checks the M6052
 * request and waits for BindSuccessFragment. The steps must run in this order because the popup
 * only appears after the M8007 reply and the register request only follows the code being sent.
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
 * Merge-login registration of a new account (M6051 answered 1121): the password is encrypted, the
 * OTP popup asks M8007, and the 7-digit code registers by M6052 and opens the success page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RegisterBindFragmentTest {

    /**
     * JUnit rule instance, so the canned answers and the requests list are scoped to this test.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void codeFromThePopupRegistersAndOpensTheSuccessPage() throws Exception {
        // The replies are queued before the fragment starts so that neither the OTP step nor the
        // register call finds the server without an answer.
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M6052", "{\"resultId\":\"00\"}");
        // The bridge is put in NATIVE encryption mode before the host is built, since the password
        // field is encrypted on submit.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // Throwaway caller; its shadow records the CommonActivity intent produced by JumpRouter.
        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "ThirdH5Fragment");
        bundle.putString("token", "tk1");
        bundle.putString("alias", "al");
        bundle.putString("name", "Li");
        bundle.putString("idno", "110");
        bundle.putString("mobileno", "13800001111");
        // Unlike the login-bind test, this bundle passes name and mobileno instead of match and
        // realname; token "tk1" is checked in the final request.
        JumpRouter.from(h5).withBundle(bundle).withFragment(RegisterBindFragment.class).startActivity(CommonActivity.class);
        // Building the host from the recorded intent delivers the bundle to RegisterBindFragment
        // as the router packed it.
        final CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(h5).getNextStartedActivity()).setup().get();
        // Waits for the register button to be inflated; a missing view would then fail on the
        // casts below.
        LocalServer.await(() -> host.findViewById(R.id.btn_register_bind) != null);

        ((EditText) host.findViewById(R.id.et_garrira_username)).setText("abcd1");
        ((EditText) host.findViewById(R.id.et_loginpswd)).setText("pass12");
        // The click must first produce M8007; on failure the message lists every recorded request.
        host.findViewById(R.id.btn_register_bind).performClick();
        assertNotNull(String.valueOf(local.requests), local.request("M8007"));
        // The popup is looked up through the application shadow because it is not a child of the
        // host's views.
        LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("OTP popup not shown", popup);
        View content = popup.getContentView();
        ((BasicEditItem) content.findViewById(R.id.code)).getEditText().setText("1234567");
        content.findViewById(R.id.btn_otp_send).performClick();

        // The register request body is checked for the typed username, the entered code and the
        // routed token.
        String bind = local.request("M6052");
        assertNotNull(String.valueOf(local.requests), bind);
        assertTrue(bind, bind.contains("\"username\":\"abcd1\"") && bind.contains("\"otpCode\":\"1234567\"") && bind.contains("\"token\":\"tk1\""));
        // Either a BindSuccessFragment in the host's fragment manager or a queued activity naming
        // it counts as success. Peeking keeps the intent queued for later checks.
        assertTrue("success page not opened", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) if (f instanceof BindSuccessFragment) return true;
            android.content.Intent next = shadowOf(host).peekNextStartedActivity();
            return next != null && String.valueOf(next.getExtras()).contains(BindSuccessFragment.class.getName());
        }));
    }
}
