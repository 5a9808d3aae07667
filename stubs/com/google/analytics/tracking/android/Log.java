package com.google.analytics.tracking.android;

/** Stand-in for the Google Analytics v3 logger (outside SDK, not served by any registry): writes to android.util.Log. */
public class Log {

    public static void e(String message) {
        android.util.Log.e("GAV3", message);
    }
}
