/*
 * Sends analytics events to two back ends after renaming known category keys. trackPage is
 * trackEvent with the home key and the page as action. Unrecognised categories pass through
 * unchanged, and only AnalyticsTracker receives label and value.
 */
package com.garrira.android.util;

import android.content.Context;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.util.tracking.Analytics;

public class AnalyticsUtil
{
    public static void trackPage(Context context, String page)
    {
        trackEvent(context, "AnalyticManageUtil.HOME", page, null, null);
    }

    public static void trackEvent(Context context, String category, String action, String label,
                                  Long value)
    {
        if ("AnalyticManageUtil.HOME".equals(category))
        {
            category = "首页";
        }
        else if ("AnalyticManageUtil.NAVI".equals(category))
        {
            category = "导航";
        }

        AnalyticsTracker.sendEvent(category, action, label, value);
        Analytics.onEvent(context, category, action, null);
    }
}
