/*
 * Each start adds one to startedCount and each stop takes one off, so the app counts as foreground
 * while any activity sits between onStart and onStop. topActivity follows the last resumed
 * activity and is cleared only when that same activity is destroyed.
 */
package com.garrira.android.common.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by GlobalApp.onCreate: keeps GlobalApp.topActivity on the resumed activity and counts
 * started activities for isForeground().
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int startedCount = 0;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        GlobalApp.topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count at zero or above when a stop arrives without a counted start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A newer activity that has already resumed stays as the top.
        if (GlobalApp.topActivity == activity) {
            GlobalApp.topActivity = null;
        }
    }
}
