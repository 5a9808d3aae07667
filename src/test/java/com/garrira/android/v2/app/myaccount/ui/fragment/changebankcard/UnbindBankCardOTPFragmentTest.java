/*
 * Runs the unbind-OTP page end to end under Robolectric, with LocalServer answering each request
 * code with canned JSON and recording what the app sends. The fragment is routed into a
 * RootControllerActivity from a plain activity, and the host is built from the started intent. The
 * test then waits for the fragment's view, types a code and taps confirm. It checks the M7302
 * body, then checks that the next step shows up either as a started activity or as a
 * ChangeCardSelectFragment in the same host. Login state is a static flag, set before each test
 * and cleared after it.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unbind OTP step of the card change: the code goes out by M7302; a full card with UnionPay check opens the way selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UnbindBankCardOTPFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // GlobalApp.user is shared static state; tearDown clears it again so the logged-in flag
        // does not carry into the next test.
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void submittedOtpOpensTheChangeWaySelection() throws Exception {
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        // The resultId "00" answer with overfulfil and chinaPayCheckSupport both true is the one
        // whose outcome the final assert checks.
        local.answer("M7302", "{\"resultId\":\"00\",\"data\":{\"flowId\":\"f1\",\"overfulfil\":true,\"chinaPayCheckSupport\":true,\"idType\":\"01\"}}");
        // As the card pages open it for card b9.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The router starts an activity from top rather than attaching the fragment directly, so
        // the main looper is idled to finish the posted start, and the host is built from that
        // intent so the fragment receives the "b9" and "1" arguments.
        JumpRouter.from(top).withArguments(UnbindBankCardOTPFragment.createArguments("b9", "1"))
                .toFragment(UnbindBankCardOTPFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("OTP page not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // M8008 must already have been sent once the host is set up; the failure message prints
        // every recorded request.
        assertNotNull(String.valueOf(local.requests), local.request("M8008"));
        // One-element array because the lambda can only capture effectively final locals, so it
        // writes the found view into the array slot.
        final View[] page = new View[1];
        assertTrue("OTP page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof UnbindBankCardOTPFragment && f.getView() != null) page[0] = f.getView();
            }
            return page[0] != null;
        }));
        ((BasicEditItem) page[0].findViewById(com.garrira.android.user.R.id.code)).getEditText().setText("1234567");
        page[0].findViewById(R.id.btn_confirm).performClick();
        String submit = local.request("M7302");
        assertTrue(String.valueOf(local.requests), submit != null && submit.contains("\"phoneCheckCode\":\"1234567\"") && submit.contains("\"bankAccountId\":\"b9\""));
        final String[] next = new String[1];
        assertTrue("way selection not opened", LocalServer.await(() -> {
            // The next page may arrive as a new activity, whose extras are recorded, or as a
            // fragment in this host, whose class name overwrites the extras when both appear; the
            // final assert needs ChangeCardSelectFragment's name in whichever string was kept.
            Intent way = shadowOf(host).getNextStartedActivity();
            if (way != null) next[0] = String.valueOf(way.getExtras());
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChangeCardSelectFragment) next[0] = f.getClass().getName();
            }
            return next[0] != null;
        }));
        assertTrue(next[0], next[0].contains(ChangeCardSelectFragment.class.getName()));
    }
}
