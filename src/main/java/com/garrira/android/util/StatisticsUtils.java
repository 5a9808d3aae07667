/*
 * Passes an analytics event, by category and action, straight to EventTracker.
 */
package com.garrira.android.util;

import com.garrira.android.v2.app.common.analytics.EventTracker;

public class StatisticsUtils {

    public static void onEvent(String category, String action) {
        EventTracker.trackEvent(category, action);
    }
}
