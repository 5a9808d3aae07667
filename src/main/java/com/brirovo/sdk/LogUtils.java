package com.brirovo.sdk;

import android.util.Log;

/** Debug log of the SDK's plugins. */
public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
