/*
 * Forwards each level to the matching android.util.Log call, with the tag and message unchanged.
 */
package com.pingan.core.happy.log;

import android.util.Log;

/** The module loader's log. */
public class PALog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
