/*
 * Sends a message through GarriraPushReceiver while a shown activity is set as GlobalApp's top
 * page and the app is marked launched, then checks the in-app path instead of the notification
 * one. The latest popup must be showing the message text. A click on that text must start
 * PushGuideActivity from the top page with the push data, and no system notification may be
 * posted.
 */
package com.garrira.android.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.activity.PushGuideActivity;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.push.GarriraPushReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The in-app push banner, shown over the top page when a message arrives while the app is in view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PushAlertControllerTest {

    @After
    public void tearDown() {
        // Both statics are set by the test; clearing them keeps the in-app path from reaching
        // tests that expect a notification.
        GlobalApp.isAppLaunched = false;
        GlobalApp.topActivity = null;
    }

    @Test
    public void messageWhileTheAppIsInViewShowsABannerThatOpensThePushGuide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both flags are set before the message arrives, since the banner case depends on the app
        // being launched with a known top page.
        GlobalApp.isAppLaunched = true;
        GlobalApp.topActivity = activity;
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.getInstance().saveBoolean("pushClosed", false);
        String payload = "{\"title\":\"t1\",\"message\":\"m1\",\"action\":\"garrira%3A%2F%2Fhome\",\"taskId\":\"9\"}";
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        // Runs the main looper's pending work before the popup is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Without the overlay permission the banner is a popup inside the top page.
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        // The content view id comes from the component's R, not the app's.
        TextView content = (TextView) banner.getContentView().findViewById(R.id.push_inner_alert_content_tv);
        assertEquals("m1", content.getText().toString());

        // The click goes on the text view itself, and the start is read from the top page's
        // shadow.
        content.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushGuideActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t1", ((PushNotifyData) open.getSerializableExtra("basicNotifyData")).title);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No system notification is left after the banner path.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
