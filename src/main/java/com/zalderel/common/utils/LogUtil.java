package com.zalderel.common.utils;

import android.util.Log;

/** Debug log under one common tag. */
public class LogUtil {

    private static final String TAG = "zalderel";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
