/*
 * Writes debug and error lines to the Android log under one tag; String.valueOf logs a null
 * message as the text "null".
 */
package com.zenvatix.lib.utils;

import android.util.Log;

/**
 * Log output of the quote library.
 */
public class LogUtil {

    private static final String TAG = "ZenvaTix";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void writeLog(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
