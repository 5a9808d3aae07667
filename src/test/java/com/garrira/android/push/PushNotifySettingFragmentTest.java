/*
 * Opens the push switch page through the router into its host activity and checks its start state
 * and what one tap does. Push is turned on first, so the switch must show checked and the
 * analytics log must hold no event of the switch's category. One click must then store pushClosed
 * and leave push turned off.
 */
package com.garrira.android.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.R;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/**
 * The push switch page in its host, as AppFacade opens it: opening it with push on logs no switch
 * event; turning the switch off stops push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PushNotifySettingFragmentTest {

    @Test
    public void switchingOffStoresPushClosedAndTurnsThePushServiceOff() {
        Context context = RuntimeEnvironment.getApplication();
        // Turning push on first gives the page a known start state, which the checked-switch and
        // no-event checks rely on.
        PushController.getInstance().turnOnPush(context);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // As AppFacade/goPushNotifySettingFragment opens it.
        JumpRouter.with(host).setTarget(PushNotifySettingFragment.class).startIn(RootControllerActivity.class);
        // Robolectric records the start instead of running it, so the page activity is built from
        // this intent by hand.
        Intent next = shadowOf(host).getNextStartedActivity();
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, next).setup().get();
        // Runs pending main-looper work so the fragment's views are in place before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        ToggleButton pushSwitch = (ToggleButton) page.findViewById(R.id.push_notify_switch);
        assertTrue(pushSwitch.isChecked());
        // EventTracker.events holds each event logged so far; just opening the page must not log
        // one with the switch category.
        for (StreamEvent event : EventTracker.events) {
            assertFalse("message_center_set".equals(event.getExtras().optString("category")));
        }
        pushSwitch.performClick();
        assertTrue(SharedPrefsHelper.getInstance().getBoolean2("pushClosed"));
        assertFalse(PushController.getInstance().isPushTurnedOn(context));
    }
}
