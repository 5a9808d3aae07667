package com.garrira.android.v2.app.finance.util;

/**
 * Short name for a finance page's category/title event ({@link TrackingHelper#trackCategoryTitle}).
 */
public class FinanceTracker {

    public static void track(String category, String title) {
        TrackingHelper.trackCategoryTitle(category, title);
    }
}
