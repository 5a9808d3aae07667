/*
 * Static wrappers over android.util.Log at info, debug and error levels. Each level has an
 * overload that falls back to the HFLogger tag, and a debug helper pretty-prints JSON text.
 */
package com.garnonia.hyperion.core.hflog;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger of the framework: writes to android.util.Log, under "HFLogger" when no tag is given.
 */
public final class HFLogger {

    private static final String TAG = "HFLogger";

    private HFLogger() {
    }

    public static void i(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Throwable throwable) {
        // The throwable's toString becomes the message, and Log appends its stack trace.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Logs a JSON object or array indented; any other text is logged as it is.
     */
    public static void json(String tag, String json) {
        String text = json;
        try {
            // Only text that starts with a brace or bracket after trimming is reformatted, with a
            // two-space indent. A null input trims to empty here, falls through, and d logs it as
            // "null".
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged unchanged instead of being dropped.
            text = json;
        }
        d(tag, text);
    }
}
