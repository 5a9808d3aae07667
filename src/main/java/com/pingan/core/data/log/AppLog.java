/*
 * Passes each message straight to android.util.Log under the caller's tag.
 */
package com.pingan.core.data.log;

import android.util.Log;

/** The data engine's log. */
public class AppLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
