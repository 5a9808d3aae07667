/*
 * Reads or writes one entry of a private preferences file, choosing the typed accessor from the
 * runtime class of the default or the value.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named preferences file; the type follows the default or the value given.
 */
public class SharedPrefUtils {

    /**
     * A null or String default takes the last branch, so the result is the stored string or that
     * default; a Float default, or a key stored under another type, throws ClassCastException.
     */
    public static Object getValue(Context context, String file, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        return sp.getString(key, (String) defValue);
    }

    public static void setValue(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other value, null included, is saved as its String.valueOf text, e.g. 1.5f
            // becomes "1.5" and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply();
    }
}
