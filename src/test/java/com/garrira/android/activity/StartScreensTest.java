/*
 * Covers the screens around start-up: how the splash routes according to the stored app version,
 * the guide's enter button, PushGuideActivity's two branches depending on the static flag
 * GlobalApp.isAppLaunched, and the maintenance page started through RouteFacade. Every method that
 * sets the launch flag puts it back to false, so the tests do not depend on the order they run in.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.push.notification.PushAction;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The screens around the start: splash branches, guide, push entry (app down or running) and the maintenance notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrira.android.common.component.CoreTestApp.class)
public class StartScreensTest {

    /** The splash's start-up requests are answered on this machine. */
    @Rule
    public final LocalServer local = new LocalServer();

    /** Opens the splash from the launcher once the app reports its init done; returns the screen it opens. */
    private static Intent splash() throws InterruptedException {
        // An intent shaped like the one the launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Local broadcasts are switched on before code 1 is sent through the same manager.
        BroadcastManager.getInstance(welcome).toggleLocalBroadcast(true);
        BroadcastManager.getInstance(welcome).sendLocalBroadcast(1, Bundle.EMPTY);
        Intent next = null;
        // Polls for up to 100 rounds. Each round moves the main looper forward 100 ms and sleeps
        // 20 ms so work from other threads can post back. If nothing has opened after that, the
        // method returns null.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        // The splash must finish itself once it hands over to the next screen.
        assertTrue(welcome.isFinishing());
        // Puts the static launch flag back, so a second splash call in the same test starts over
        // as a cold launch.
        GlobalApp.isAppLaunched = false;
        return next;
    }

    @Test
    public void splashOpensHomeForTheSameVersionAndTheGuideAfterAnUpdate() throws InterruptedException {
        // The stored version equals the running version, so the splash goes to home with
        // extra_key_launch_click set.
        SharedPrefsHelper.getInstance().saveString("current_app_version", DeviceUtils2.getAppVersion());
        Intent home = splash();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_key_launch_click", false));

        // "0.0.1" differs from the running version, so the splash opens the guide with app_status
        // "update".
        SharedPrefsHelper.getInstance().saveString("current_app_version", "0.0.1");
        Intent guide = splash();
        assertEquals(UserHelpActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("update", guide.getStringExtra("app_status"));
    }

    @Test
    public void guideEnterOpensHome() {
        // The guide is opened as it is after a new install; its enter button must lead to home and
        // finish the guide.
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
        // Registers AppFacade on the bus so that the route PushGuideActivity takes while the app
        // is not running has a handler.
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
        // The flag is set just before building the entry, and the finally block resets it even
        // when building throws.
        GlobalApp.isAppLaunched = true;
        try {
            // Only create is run, and the entry is expected to be finishing already by the end of
            // it.
            PushGuideActivity entry = Robolectric.buildActivity(PushGuideActivity.class,
                    new Intent().putExtra("basicNotifyData", push)).create().get();
            assertTrue(entry.isFinishing());
        } finally {
            GlobalApp.isAppLaunched = false;
        }
        // The pushed page is started from the running activity, not from the entry, and it names
        // CalendarFragment in its fragment_instace extra.
        Intent next = Shadows.shadowOf(running).getNextStartedActivity();
        assertEquals(CalendarFragment.class.getName(), next.getStringExtra("fragment_instace"));
    }

    @Test
    public void maintenanceNoticeShowsServerMessage() {
        EventBus2.getInstance().registerTarget(new AppFacade());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The message "m" must come out unchanged in the notice text of the page that gets opened.
        RouteFacade.goOperationMaintenance(host, "m");
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OperationMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        OperationMaintenanceActivity page = Robolectric.buildActivity(OperationMaintenanceActivity.class, next).setup().get();
        assertEquals("m", ((TextView) page.findViewById(R.id.notice_content)).getText().toString());
    }
}
