package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the Baidu mobile statistics service (outside SDK, not served by any registry): logs each call, sends nothing. */
public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getName());
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "pageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }
}
