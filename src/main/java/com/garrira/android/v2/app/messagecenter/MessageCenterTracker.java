/*
 * Builds analytics event maps for message-center views and passes them to EventTracker, and maps
 * message category names to page names.
 */
package com.garrira.android.v2.app.messagecenter;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class MessageCenterTracker {

	public static void trackMessageView(String keyPoint, String titlePoint) {
		Map<String, Object> mapMessageView = new HashMap<String, Object>();
		String pageName = keyPoint;
		mapMessageView.put("category", pageName);
		mapMessageView.put("title", titlePoint);
		EventTracker.trackEvent(mapMessageView);
	}

	public static void trackMessageViewDetailed(String keyPoint, String titlePoint, String extraString, String title_id) {
		Map<String, Object> mapMessageView = new HashMap<String, Object>();
		String pageName = keyPoint;
		mapMessageView.put("category", pageName);
		mapMessageView.put("title", titlePoint);
		// The optional keys are added only when non-empty, so null and "" both leave the key out
		// of the event.
		if (StringUtils.isNotEmpty(extraString)) {
			mapMessageView.put("url_point", extraString);
		}
		if (StringUtils.isNotEmpty(title_id)) {
			mapMessageView.put("title_id", title_id);
		}
		EventTracker.trackEvent(mapMessageView);
	}

	/**
	 * The three known names map to fixed page names and any other name comes back unchanged; a
	 * null name throws NullPointerException from the string switch.
	 */
	public static String categoryPageName(String name) {
		switch (name) {
		case "user":
			return "zhhy_msg_list";
		case "announce":
			return "gg_msg_list";
		case "finance":
			return "lc_msg_list";
		default:
			return name;
		}
	}

}
