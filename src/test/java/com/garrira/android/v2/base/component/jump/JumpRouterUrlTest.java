package com.garrira.android.v2.base.component.jump;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class JumpRouterUrlTest {

    @Test
    public void openedUrlReachesTheHandlerRegisteredForItsKey() {
        // Fully qualified because this test's package has its own JumpRouter, which the simple
        // name would refer to.
        com.garrira.android.common.jump.JumpRouter.getInstance()
                .registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // No looper idle follows, so the test expects the activity to be started by the time open
        // returns.
        JumpRouter.open(top, "garrira://calendar");

        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CalendarFragment.class.getName(), started.getStringExtra("fragment_instace"));
    }
}
