/*
 * Sends named app events through two trackers. reportEvent and reportDeviceInfo pass maps to
 * EventTracker, while the login, phone, find and discovery methods call Analytics.onEvent with a
 * category, an action and an optional map.
 */
package com.garrira.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garrira.android.util.tracking.Analytics;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;

/**
 * Reports named app events. reportEvent puts its three values into a map under fixed keys.
 */
public class EventReporter {
    /** Told whether a start-up step succeeded (HomeActivity, StartupState). */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * The first two arguments to EventTracker are the literal key names, not the passed values;
     * the values travel only in the map. Null arguments are stored as null map entries.
     */
    public static void reportEvent(Object category, Object title, Object action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("title", title);
        map.put("action", action);
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    /** The device model, system and screen, once the app has started. */
    public static void reportDeviceInfo(Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("os", Build.VERSION.RELEASE);
        // The screen is width*height in pixels from the activity's current display metrics, for
        // example "1080*1920".
        map.put("screen", activity.getResources().getDisplayMetrics().widthPixels + "*"
                + activity.getResources().getDisplayMetrics().heightPixels);
        EventTracker.trackEvent("device", "info", map);
    }

    /**
     * success picks the action "success" or "fail", and the user id goes in the map.
     */
    public static void reportLoginWithId(Context context, boolean success, String userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        Analytics.onEvent(context, "login", success ? "success" : "fail", map);
    }

    /**
     * Same action choice as reportLoginWithId, with no extra map.
     */
    public static void reportPhoneEvent(Context context, boolean success) {
        Analytics.onEvent(context, "phone", success ? "success" : "fail", null);
    }

    /**
     * Both find methods use category "find" with a fixed action and no map.
     */
    public static void trackSignInClick(Context context) {
        Analytics.onEvent(context, "find", "sign_in_click", null);
    }

    public static void trackTodayEntryClick(Context context) {
        Analytics.onEvent(context, "find", "today_entry_click", null);
    }

    /** The discovery entries are counted as events "401" to "410". */
    private static void reportNumbered(Context context, String id) {
        Analytics.onEvent(context, "discovery", id, null);
    }

    /**
     * Each numbered method passes only its own number as the action under the "discovery"
     * category; for example, reportEvent405 sends action "405".
     */
    public static void reportEvent401(Context context) {
        reportNumbered(context, "401");
    }

    public static void reportEvent402(Context context) {
        reportNumbered(context, "402");
    }

    public static void reportEvent403(Context context) {
        reportNumbered(context, "403");
    }

    public static void reportEvent404(Context context) {
        reportNumbered(context, "404");
    }

    public static void reportEvent405(Context context) {
        reportNumbered(context, "405");
    }

    public static void reportEvent406(Context context) {
        reportNumbered(context, "406");
    }

    public static void reportEvent407(Context context) {
        reportNumbered(context, "407");
    }

    public static void reportEvent408(Context context) {
        reportNumbered(context, "408");
    }

    public static void reportEvent410(Context context) {
        reportNumbered(context, "410");
    }
}
