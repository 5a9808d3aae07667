/*
 * One test opens SetTradePwdFragment through TradePwdNavigator from a plain Activity, then builds
 * RootControllerActivity from the intent that activity started. After checking that M8008 was
 * asked for the OTP type, it fills a 7-digit code and tries two passwords. The first must post
 * nothing. The second must post M7338 with the code, the otpType and a password field, but not the
 * password as typed.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.v2.app.myaccount.security.TradePwdNavigator;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import service.garrira.common.RootControllerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set trade password with an SMS code: M8008 asks for the OTP type, a 7-digit code and a valid password post M7338. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SetTradePwdFragmentTest {

    /**
     * Replies for M8008 and M7338 are registered on this rule before the page is opened.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void smsCodeAndPasswordArePostedAfterTheRulesPass() throws Exception {
        // Native encryption is set first so that the password is posted encrypted; the final check
        // that the typed text is absent depends on it.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M7338", "{\"tradingPasswordStatus\":\"1\"}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator is called with the flags as they stand; the main looper is idled
        // afterwards so that any posted start has run before the started intent is taken.
        TradePwdNavigator.openSetTradePwdFragment(start, true, "F1", false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The host is built from the exact intent the plain Activity started, so the page opens
        // with the arguments the navigator put there.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertNotNull("OTP type not asked", local.request("M8008"));
        // The page is found by scanning the host's fragments; if more than one matched, the last
        // would be used.
        SetTradePwdFragment page = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetTradePwdFragment) page = (SetTradePwdFragment) f;
        }
        assertNotNull(page);
        final android.view.View view = page.getView();
        ((BasicEditItem) view.findViewById(R.id.code)).getEditText().setText("1234567");

        // A password of one kind of character is refused before anything is sent.
        ((PwdInputLayout) view.findViewById(R.id.input_et)).getEditText().setText("abcdefgh");
        // The click is made with a valid 7-digit code, so only the password rule can stop the
        // request.
        view.findViewById(R.id.confirm_btn).performClick();
        // Idling lets any request the click posted be queued, so the following null check really
        // shows nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(local.find("M7338"));

        ((PwdInputLayout) view.findViewById(R.id.input_et)).getEditText().setText("abc12345");
        view.findViewById(R.id.confirm_btn).performClick();
        String sent = local.request("M7338");
        assertNotNull("no set-password request", sent);
        // The code, an otpType field and a password field must all be present, while the password
        // as typed must not be.
        assertTrue(sent, sent.contains("1234567") && sent.contains("otpType") && sent.contains("password") && !sent.contains("abc12345"));
    }
}
