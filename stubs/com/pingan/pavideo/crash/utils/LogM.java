package com.pingan.pavideo.crash.utils;

import android.util.Log;

/**
 * Stand-in for the video SDK's logger (the video SDK can't be had): writes to logcat.
 */
public class LogM {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
