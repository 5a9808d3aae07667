/*
 * Opens the quote SDK's login gate from an activity and checks when its callback fires. The gate
 * must start an activity and leave the callback uncalled. After onLoginStateChanged true is posted
 * on EventBus2 and 300 ms of main-looper time pass, the callback must have received true.
 */
package com.garrira.android.stock.module;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.zalderel.quote.callback.FlagCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The quote SDK's login gate: logged out, it opens the login page and answers once the app reports the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QuoteLoginGateTest {

    @Test
    public void loggedOutOpensLoginAndAnswersAfterTheLogin() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A null slot tells "not called yet" apart from a false answer.
        final Boolean[] state = new Boolean[1];
        new QuoteLoginGate().openUi(activity, new FlagCallback() {
            @Override
            public void onStateChanged(boolean login) {
                state[0] = login;
            }
        });
        // Something must be started before any answer comes back.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(state[0]);

        EventBus2.getInstance().post("onLoginStateChanged", true);
        // Advances 300 ms of fake time so a delayed answer on the main looper can run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Boolean.TRUE, state[0]);
    }
}
