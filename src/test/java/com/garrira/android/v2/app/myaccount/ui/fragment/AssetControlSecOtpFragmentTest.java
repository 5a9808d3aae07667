/*
 * Drives the OTP security-channel page end to end under Robolectric, with a LocalServer rule
 * answering its network calls. The test logs the user in, primes three answers, and asks
 * JumpRouter to start the fragment from a plain Activity. It then builds whichever
 * FragmentActivity the recorded start intent names and finds the fragment in it. Once the page's
 * first requests are in, it types a code, clicks confirm and checks the posted channel-check body.
 * Finally it waits for the phone-change fragment to appear in the same host, carrying the flowId
 * the server answered.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OTP security channel as the channel list opens it for a phone change: the code is checked, and the server's new flow opens the phone page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AssetControlSecOtpFragmentTest {

    /**
     * The rule owns the local server; each test registers its answers by request key before the
     * page starts, so the page's first calls find them.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // GlobalApp.user is static state, so logging out here keeps a later test from starting
        // logged in.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Robolectric records a started activity but does not launch it, so the class named in the
     * intent's component is built with that intent and taken through setup. The assertion fails
     * with a message when no start was recorded, instead of a null pointer later.
     */
    private static FragmentActivity open(Intent started) throws Exception {
        assertNotNull("nothing was started", started);
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
    }

    /**
     * Returns the first fragment of the given type in the host's support fragment manager, or null
     * when none is attached yet.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void checkedCodeOpensThePhonePageWithTheNewFlow() throws Exception {
        // The page is opened as a logged-in user; tearDown resets the flag.
        GlobalApp.user.setLoginState(true);
        // These answers are primed before the page starts so its opening calls do not go
        // unanswered.
        local.answer("M8007", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        // The check answers a new flowId, f2, distinct from the f1 passed in, so the last
        // assertion can tell the server's flow from the starting one.
        local.answer("service/security/securityAuth", "{\"flowId\":\"f2\"}");
        // A plain Activity serves as the launching screen; its shadow records the intent the
        // router starts.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments carry channel 1, the modifyPhoneNo value and starting flow f1, and the
        // posted check must echo the channel and the flow.
        JumpRouter.from(top).withArguments(AssetControlSecOtpFragment.newArguments("1", "modifyPhoneNo", "f1", false))
                .start(AssetControlSecOtpFragment.class);
        // Runs pending main-looper work so the router's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity host = open(shadowOf(top).getNextStartedActivity());
        AssetControlSecOtpFragment page = find(host, AssetControlSecOtpFragment.class);
        assertNotNull(page);
        // Waits until the page has sent at least one request, then idles so the answers reach the
        // views before any input.
        LocalServer.await(() -> !local.requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        View view = page.getView();
        BasicEditItem code = (BasicEditItem) view.findViewById(R.id.code);
        // Seven digits, matched verbatim in the posted body below.
        code.getEditText().setText("1234567");
        // Focus is placed on the code field before the click, as typing there would leave it.
        shadowOf(host).setCurrentFocus(code.getEditText());
        view.findViewById(R.id.btn_confirm).performClick();

        // Reads the body the page sent for the check; null means no such request was made.
        String sent = local.request("service/security/securityAuth");
        assertNotNull("no channel check", sent);
        // The body must carry the typed code, the starting flow f1 and channel 1 together; the
        // body itself is the failure message.
        assertTrue(sent, sent.contains("\"otpCode\":\"1234567\"") && sent.contains("\"flowId\":\"f1\"") && sent.contains("\"channel\":\"1\""));
        // The next page opens asynchronously after the answer, so its arrival is polled rather
        // than asserted at once.
        assertTrue("phone page not shown", LocalServer.await(() -> find(host, ModifyPhoneNumFragment.class) != null));
        ModifyPhoneNumFragment next = find(host, ModifyPhoneNumFragment.class);
        // f2 comes from the check's answer, which shows the phone page runs on the server's new
        // flow and not on the starting f1.
        assertEquals("f2", next.getArguments().getString("flowId"));
    }
}
