/*
 * Reads and writes string and long entries of a private preferences file named on each call;
 * nothing is cached here.
 */
package com.tendcloud.tenddata.rym;

import android.content.Context;

/** The analytics agent's preferences helper: one private preferences file per name. */
final class SpUtil {

    static String getString(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    static void putString(Context context, String file, String key, String value) {
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Reading a key stored as another type throws ClassCastException.
     */
    static long getLong(Context context, String file, String key, long def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, def);
    }

    static void putLong(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
