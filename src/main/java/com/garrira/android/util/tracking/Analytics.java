package com.garrira.android.util.tracking;

import android.app.Activity;
import android.content.Context;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.Map;

/**
 * Page and event statistics of the screens, kept through the app's EventTracker: a resumed screen
 * counts as a page view, a paused one as the page left.
 */
public class Analytics {

    public static void onResume(Activity activity) {
        EventTracker.trackPage(activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        EventTracker.trackEvent("page_leave", activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String category, String action, Map<String, ?> params) {
        EventTracker.trackEvent(category, action, params);
    }
}
