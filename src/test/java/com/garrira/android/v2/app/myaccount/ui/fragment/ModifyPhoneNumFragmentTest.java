/*
 * Drives the phone-change page, started with a flowId, through to its success toast and close. The
 * test logs in, answers two opening calls, starts the fragment from a plain Activity through
 * JumpRouter, builds the started activity and finds the fragment in it. Once the opening requests
 * are in, it fills in the new number and the code, confirms and checks the posted body. It then
 * waits for a toast whose view contains the success text and advances the clock three seconds,
 * after which the host must be finishing. tearDown logs out because the login flag is global.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone change, opened after the security check with its flowId: the new number and SMS code are posted, success closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ModifyPhoneNumFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Depth-first search for any TextView whose text contains the string; the test uses it on the
     * toast's view tree.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void newNumberAndCodeArePostedWithTheFlow() throws Exception {
        GlobalApp.user.setLoginState(true);
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // f9 is the flow passed in, and it must reappear in the posted body.
        JumpRouter.from(top).withArguments(ModifyPhoneNumFragment.createArguments("f9")).startFragment(ModifyPhoneNumFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The start is only recorded, so the next line builds the named class with the intent.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("phone page not started", started);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        ModifyPhoneNumFragment page = null;
        // Keeps the last matching fragment found in the host.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModifyPhoneNumFragment) page = (ModifyPhoneNumFragment) f;
        }
        assertNotNull(page);
        View view = page.getView();
        // Waits for the page's opening requests, then idles so their answers reach the views
        // before input.
        LocalServer.await(() -> !local.requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        ((BasicEditItem) view.findViewById(R.id.new_phone)).getEditText().setText("13900000000");
        ((BasicEditItem) view.findViewById(R.id.code)).getEditText().setText("1234567");
        view.findViewById(R.id.btn_confirm).performClick();

        // The body of the request sent under the change key, or null if none was sent.
        String sent = local.request("changePhoneNo");
        assertNotNull("no phone change request", sent);
        // The body must contain the code, the flow and the new number; the body itself is the
        // failure message.
        assertTrue(sent, sent.contains("1234567") && sent.contains("f9") && sent.contains("13900000000"));
        assertTrue("no success toast", LocalServer.await(() -> ShadowToast.getLatestToast() != null
                && hasText(ShadowToast.getLatestToast().getView(), "手机号码修改成功")));
        // Three seconds of virtual time let the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The check is for finishing, meaning the activity has begun closing after the delay.
        assertTrue(host.isFinishing());
    }
}
