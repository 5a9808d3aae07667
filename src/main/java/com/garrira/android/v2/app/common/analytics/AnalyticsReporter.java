package com.garrira.android.v2.app.common.analytics;

import java.util.Map;

/**
 * Reports the outcome of a step as an event: the result is its action.
 */
public class AnalyticsReporter {
    public static void report(String event, Object result, Map<String, ?> params) {
        EventTracker.trackEvent(event, String.valueOf(result), params);
    }
}
