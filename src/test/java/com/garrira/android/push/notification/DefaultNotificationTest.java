/*
 * Feeds GarriraPushReceiver a raw intent and inspects what it posts through the shadowed
 * NotificationManager. Exactly one notification must appear. Its content intent must target
 * PushGuideActivity and carry the parsed PushNotifyData, with the title and the decoded action
 * URL, and the receiver must also start GarriraPushService.
 */
package com.garrira.android.push.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrira.android.activity.PushGuideActivity;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.push.GarriraPushReceiver;
import com.garrira.android.push.GarriraPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pushed message as the app's receiver takes it: a notification that opens PushGuideActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DefaultNotificationTest {

    @Test
    public void messageWithAnActionPostsANotificationThatOpensThePushGuide() {
        Context context = RuntimeEnvironment.getApplication();
        // With pushClosed false, the message takes the path it takes when push is on.
        SharedPrefsHelper.getInstance().saveBoolean("pushClosed", false);
        // The action arrives percent-encoded; the check below expects the decoded form on the
        // parsed data.
        String payload = "{\"title\":\"t1\",\"message\":\"m1\",\"action\":\"garrira%3A%2F%2Fhome\",\"taskId\":\"9\"}";
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent reads the intent wrapped by the PendingIntent without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushGuideActivity.class.getName(), open.getComponent().getClassName());
        // basicNotifyData is the same extra key the opened-report test passes to
        // PushGuideActivity.
        PushNotifyData data = (PushNotifyData) open.getSerializableExtra("basicNotifyData");
        assertEquals("t1", data.title);
        assertEquals("garrira://home", data.action.url);
        // The arrival is handed to the push service, which batches the reports.
        assertEquals(GarriraPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
