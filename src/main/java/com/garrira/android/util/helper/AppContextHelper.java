package com.garrira.android.util.helper;

import android.content.Context;

/**
 * Keeps the application context that the application hands in at start, for helpers that are
 * called without one.
 */
public class AppContextHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to init, or null before the application has started. */
    public static Context getContext() {
        return appContext;
    }
}
