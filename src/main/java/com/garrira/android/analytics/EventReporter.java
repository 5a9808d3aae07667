package com.garrira.android.analytics;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;

/**
 * Puts the three values into a map under fixed keys.
 */
public class EventReporter {
    public static void reportEvent(Object category, Object title, Object action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("title", title);
        map.put("action", action);
        // The literals "category" and "title" are the key names of that map.
        EventTracker.trackEvent("category", "title", null, null, map);
    }
}
