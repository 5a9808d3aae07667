package com.garrira.android.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's log: every level writes one line to logcat under the given tag (or the app's tag).
 * Methods taking a format and arguments format them with String.format.
 */
public class Logger {
    private static final String TAG = "Garrira";

    public static void debug(Object msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        // String.valueOf turns a null message into "null" and calls toString on any other object.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * String.format uses the default locale. A format that doesn't match its arguments throws
     * IllegalFormatException, and nothing is logged.
     */
    public static void debug(String tag, String format, Object... args) {
        debug(tag, String.format(format, args));
    }

    public static void d(Object msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void b(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void a(Object msg) {
        debug(TAG, msg);
    }

    /**
     * Java prefers this fixed-arity overload over the varargs one. So a("t", "failed", e) with a
     * Throwable logs at error with the stack trace, while a("t", "%d", 5) logs "5" at debug.
     */
    public static void a(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void a(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    /**
     * Unlike the other one-letter format aliases, this one logs at warn level.
     */
    public static void c(String tag, String format, Object... args) {
        warn(tag, String.format(format, args));
    }

    public static void logDebug(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void log(Object msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void logWithTag(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void print(Object msg) {
        debug(TAG, msg);
    }

    public static void info(Object msg) {
        info(TAG, msg);
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(Object msg) {
        error(TAG, msg);
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, Object msg) {
        error(tag, msg);
    }

    public static void logError(Object msg) {
        error(TAG, msg);
    }

    /** The message prefixed with the thread and the calling method, as one line for a log file. */
    public static String format(String message) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Index 2 is taken as the caller of format. A trace with fewer than three frames leaves
        // the prefix at "[thread] " and then the message. An example result is "[main]
        // com.x.Foo.bar(Foo.java:12) message".
        StackTraceElement caller = trace.length > 2 ? trace[2] : null;
        return "[" + Thread.currentThread().getName() + "] "
                + (caller == null ? "" : caller.getClassName() + "." + caller.getMethodName()
                + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") ")
                + message;
    }

    /** The bundle's keys and values as {key=value, ...}, or "null" for none. */
    public static String formatBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The length is above 1 only after a first entry, so ", " goes between entries and
            // never before the first; an empty bundle gives "{}".
            if (builder.length() > 1) {
                builder.append(", ");
            }
            // A null value is printed as "null" by StringBuilder.append(Object); any other value
            // is printed by its toString.
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    /** The intent's action, data, component and flags, then its extras. */
    public static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        // An intent without extras gets "null" from formatBundle, so its line ends in "
        // extrasnull"; with extras it ends like " extras{id=5}".
        return intent.toString() + " extras" + formatBundle(intent.getExtras());
    }
}
