package com.mrocker.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mrocker.push.service.PushBasicNotificationBuilder;

/**
 * Stand-in for the MRocker push SDK manager (outside SDK, not served by any registry). No push
 * server is reached: starting keeps the service's on state, and the alias, in the app's preferences.
 */
public class PushManager {

    private static SharedPreferences prefs;
    private static PushBasicNotificationBuilder notificationBuilder;

    public static void startPushService(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mrocker_push", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("push_on", true).commit();
    }

    public static void setNotificationBuilder(PushBasicNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static void setAlias(String alias) {
        if (prefs != null) {
            prefs.edit().putString("alias", alias).commit();
        }
    }
}
