package com.garrira.android.v2.app.finance.util;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and ad events of finance screens, named by the screen they happen on.
 */
public class FinanceAnalytics {

    public static void trackClick(String screenName, String action) {
        EventTracker.trackEvent(screenName, action);
    }

    /** An ad tapped on a screen: its category, title, position and target URL. */
    public static void trackAd(String screenName, String category, String title, String position, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("title", title);
        params.put("position", position);
        params.put("url", url);
        EventTracker.trackEvent(screenName, "ad", null, null, params);
    }
}
