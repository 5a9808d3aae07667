/*
 * Checks how HijackReceiver decides whether to warn, based on which activity is on top when the
 * broadcast arrives. The helper registers a launcher as the home activity, fakes the running task
 * list with one task, registers the receiver and sends the broadcast. Each test then reads the
 * latest toast.
 */
package com.pingan.anydoor.hybrid.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A plugin page warns when another app's screen covers it after a hijack broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HijackReceiverTest {

    /**
     * Order matters here: the home launcher and the task list must be in place before the
     * broadcast, because the receiver only sees the state as it is when it runs.
     */
    private static void hijackWithOnTop(ComponentName top) {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // The launcher activity is added and given a MAIN/HOME intent filter, so the package
        // manager can resolve it as the home screen. The second test puts this same component on
        // top.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.launcher", "com.example.launcher.Home"), home);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // The shadowed ActivityManager reports exactly one running task, whose top activity is the
        // component passed in.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // As a plugin page registers it (CacheWebViewPresentor).
        app.registerReceiver(new HijackReceiver(), new IntentFilter("RYM_INTENT_HIJACK"));
        app.sendBroadcast(new Intent("RYM_INTENT_HIJACK"));
        // Runs the main-looper work due within the next 1100 ms, so anything the receiver
        // schedules within that time has run before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void foreignScreenOnTopIsWarnedOf() {
        hijackWithOnTop(new ComponentName("com.example.phish", "com.example.phish.Login"));
        assertEquals("您的登录页面已经被覆盖，请确认登陆环境是否安全！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherOnTopIsNoWarning() {
        hijackWithOnTop(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        // A null latest toast means that no toast at all was shown after the broadcast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
