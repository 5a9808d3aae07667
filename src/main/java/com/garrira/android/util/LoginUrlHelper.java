package com.garrira.android.util;

import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The merged ("一账通") login page: its address from the server config, its messages and its
 * tracking.
 */
public class LoginUrlHelper {
    private static final String DELIMITER = "|";

    /** The login page address that the server config gives as "unionLoginUrl". */
    public static String buildLoginUrl() {
        return ConfigStorage.getString("unionLoginUrl");
    }

    /** The text after the first "|" of a server message, or the whole message without one. */
    public static String parseSuffixAfterDelimiter(String message) {
        if (message == null) {
            return "";
        }
        int index = message.indexOf(DELIMITER);
        return index < 0 ? message : message.substring(index + DELIMITER.length());
    }

    public static void trackCategoryTitle(String category, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, map);
    }
}
