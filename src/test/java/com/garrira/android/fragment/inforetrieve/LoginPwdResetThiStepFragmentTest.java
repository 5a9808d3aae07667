/*
 * Covers the last step of the login-password reset. The step id is passed to the fragment through
 * JumpRouter, the host activity is built from the started intent, and a new password is typed and
 * confirmed. The reset request must carry the step id and a password field without the plain text,
 * and a "00" answer must lead the host to start the login entry. The event-bus registration and
 * the encryption mode are set before the page is built, and the bus target is removed again in
 * tearDown.
 */
package com.garrira.android.fragment.inforetrieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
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

/** Forgot login password, last step: the encrypted new password goes with the step id (M2106); "00" leads to the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPwdResetThiStepFragmentTest {

    /**
     * Per-test local server that holds the canned answer for the reset request.
     */
    @Rule
    public LocalServer local = new LocalServer();
    /**
     * A single instance is kept in a field, so that tearDown can unregister the same object the
     * test registered.
     */
    private final UserFacade users = new UserFacade();

    /**
     * The bus is a singleton that outlives the test, so without this later tests would still see
     * this target registered.
     */
    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(users);
    }

    @Test
    public void acceptedPasswordLeadsToLogin() throws Exception {
        // Registered before the page exists, so any event the page posts after the answer finds a
        // receiver.
        EventBus2.getInstance().registerTarget(users);
        // Encryption is set up and switched to native mode before the click, because the password
        // must leave the page encrypted.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M2106", "{\"resultId\":\"00\"}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("stepId", "S7");
        // Here the router is called with from(...).startFragment, and the test again expects a new
        // host activity to be started rather than the fragment being added in place.
        JumpRouter.from(top).withArguments(args).startFragment(LoginPwdResetThiStepFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("last step not started", started);
        // Robolectric does not start the next activity itself, so the host is built from the
        // intent, which also carries the stepId argument.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        LoginPwdResetThiStepFragment page = null;
        // Loops over every fragment, so if there were several of this type the last one would win;
        // the test expects exactly one.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginPwdResetThiStepFragment) page = (LoginPwdResetThiStepFragment) f;
        }
        assertNotNull(page);
        View view = page.getView();
        PwdInputLayout input = (PwdInputLayout) view.findViewById(R.id.pwd_retrieve_current);
        input.getEditText().setText("abc12345");
        // The host gets a focused view, as it would after typing on a device.
        shadowOf(host).setCurrentFocus(input.getEditText());
        view.findViewById(R.id.btn_pwd_retrieve_confirm).performClick();

        String sent = local.request("M2106");
        assertNotNull("no reset request", sent);
        // The body must hold S7 and a password field but not abc12345, which shows that the
        // password was sent in transformed form.
        assertTrue(sent, sent.contains("S7") && sent.contains("password") && !sent.contains("abc12345"));
        // The peek call leaves the intent in place, so the next line can still read the same
        // started activity.
        assertTrue("login page not opened", LocalServer.await(() -> shadowOf(host).peekNextStartedActivity() != null));
        // With no cached user name, the login entry LoginNavigator picks is fast registration.
        assertEquals(FastRegisterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
