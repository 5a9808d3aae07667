/*
 * Builds a plain notification from the push title and message; it is used directly and also when
 * another builder returns null.
 */
package com.garrira.android.push.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.garrira.android.component.R;

public class DefaultNotification extends BaseNotification {

    @Override
    protected Notification buildNotification(Context context, PushNotifyData data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(data.title)
                .setContentText(data.message)
                .setAutoCancel(true)
                .setTicker(data.message);

        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        // This is set after build, so it replaces the builder's small icon on the posted
        // notification.
        notification.icon = R.drawable.icon_push;
        return notification;
    }
}
