package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Getui push SDK manager (outside SDK, not served by any registry). No push
 * server is reached: initialize and the turn on/off calls keep the service's on/off state in the
 * app's preferences, and receipts are accepted once the service is initialised.
 */
public class PushManager {

    private static final String PREFS = "igexin_push";
    private static final String KEY_ON = "push_on";
    private static final String KEY_INITIALIZED = "push_initialized";

    protected PushManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        prefs(context).edit().putBoolean(KEY_INITIALIZED, true).putBoolean(KEY_ON, true).commit();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean(KEY_ON, false);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_ON, true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_ON, false).commit();
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return prefs(context).getBoolean(KEY_INITIALIZED, false) && taskId != null && messageId != null;
    }
}
