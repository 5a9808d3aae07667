/*
 * Builds an activity through setup(), which runs it up to resumed, and checks that
 * GlobalApp.topActivity is that activity and the app reports itself in the foreground. After
 * pause, stop and destroy, both must be cleared.
 */
package com.garrira.android.common.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GlobalAppTest {

    @Test
    public void resumedActivityIsTopUntilDestroyed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), GlobalApp.topActivity);
        assertTrue(GlobalApp.getApp().isAppForeground());

        // The three steps run as one chain, so the asserts do not tell which step clears each
        // value.
        controller.pause().stop().destroy();
        assertNull(GlobalApp.topActivity);
        assertFalse(GlobalApp.getApp().isAppForeground());
    }
}
