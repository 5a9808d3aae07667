package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 EasyTracker (outside SDK, not served by any registry).
 * Keeps the hits it is given and sends none. Like the real one it installs an ExceptionReporter as
 * the default uncaught-exception handler when first created.
 */
public class EasyTracker {

    private static EasyTracker instance;

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private EasyTracker() {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        send(new MapBuilder().set("&t", "appview").set("&cd", activity.getClass().getName()).build());
    }

    public void activityStop(Activity activity) {
    }

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
