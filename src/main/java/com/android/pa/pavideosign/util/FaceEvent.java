package com.android.pa.pavideosign.util;

import com.garrira.android.util.StatisticsUtils;

/**
 * Tracking events of the video face-sign.
 */
public class FaceEvent {

    public static void event(String category, String action) {
        StatisticsUtils.onEvent(category, action);
    }
}
