/*
 * Writes HTTP callback errors to the Android log only when the log level's log() is true; at the
 * default NONE level nothing is written.
 */
package com.garrira.android.http;

import android.util.Log;

import retrofit.RestAdapter;

public class HttpLog {
    private static RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

    public static RestAdapter.LogLevel getLogLevel() {
        return logLevel;
    }

    /*package*/

    static void logError(String message, Throwable e) {
        if(logLevel.log()){
            Log.e("HttpLog", message, e);
        }
    }
}
