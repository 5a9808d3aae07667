/*
 * Each method only writes one debug log line and its Context argument goes unused, whereas Umeng's
 * agent records the calls and uploads them.
 */
package com.umeng.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the Umeng analytics agent (outside SDK, not served by any registry): logs each call, sends nothing. */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "pageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "pageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void reportError(Context context, Throwable throwable) {
        Log.d(TAG, "error", throwable);
    }
}
