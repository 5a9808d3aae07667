package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.push.notification.PushAction;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The screens around the start: guide, push entry (app down or running) and the maintenance notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrira.android.common.component.CoreTestApp.class)
public class StartScreensTest {

    @Test
    public void guideEnterOpensHome() {
        Intent intent = new Intent().putExtra("app_status", "new_install");
        UserHelpActivity guide = Robolectric.buildActivity(UserHelpActivity.class, intent).setup().get();
        guide.findViewById(R.id.user_help_enter).performClick();
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_key_launch_click", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pushTapWhileAppNotRunningOpensSplash() {
        EventBus2.getInstance().registerTarget(new AppFacade());
        PushGuideActivity entry = Robolectric.buildActivity(PushGuideActivity.class, new Intent()).setup().get();
        Intent next = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void pushTapWhileTheAppRunsOpensThePushedPage() {
        com.garrira.android.common.jump.JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity running = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushNotifyData push = new PushNotifyData();
        push.action = new PushAction();
        push.action.url = "garrira://calendar";
        GlobalApp.isAppLaunched = true;
        try {
            PushGuideActivity entry = Robolectric.buildActivity(PushGuideActivity.class,
                    new Intent().putExtra("basicNotifyData", push)).create().get();
            assertTrue(entry.isFinishing());
        } finally {
            GlobalApp.isAppLaunched = false;
        }
        Intent next = Shadows.shadowOf(running).getNextStartedActivity();
        assertEquals(CalendarFragment.class.getName(), next.getStringExtra("fragment_instace"));
    }

    @Test
    public void maintenanceNoticeShowsServerMessage() {
        EventBus2.getInstance().registerTarget(new AppFacade());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RouteFacade.goOperationMaintenance(host, "m");
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OperationMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        OperationMaintenanceActivity page = Robolectric.buildActivity(OperationMaintenanceActivity.class, next).setup().get();
        assertEquals("m", ((TextView) page.findViewById(R.id.notice_content)).getText().toString());
    }
}
