/*
 * Receives the broadcast sent when a push notification is swiped away and closes the matching
 * in-app alert through BaseNotification.onNotificationCleared.
 */
package com.garrira.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.util.Logger;

public class NotificationClearReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationClearReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra leaves the id at 0, which closes whatever alert is showing.
        int notifyId = 0;
        try {
            Logger.log(TAG, "Notification clear click!");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                notifyId = bundle.getInt("notifyId", 0);
            }
            Logger.log(TAG, "Notification id = " + notifyId);
            BaseNotification.onNotificationCleared(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
