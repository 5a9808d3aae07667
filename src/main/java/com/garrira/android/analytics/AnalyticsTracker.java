/*
 * Wraps Google Analytics EasyTracker behind one static switch. initialize loads the switch from a
 * stored preference, the activity hooks forward start and stop, and sendEvent builds and sends
 * event hits. When DebugConfig.unusedFlagE is set, the event can also be shown as a toast through
 * logEvent.
 */
package com.garrira.android.analytics;

import android.app.Activity;
import android.app.Application;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.garrira.android.DebugConfig;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录分析数据
 */
public class AnalyticsTracker {

    /**
     * Starts true, so tracking calls made before initialize still reach EasyTracker; initialize
     * then replaces it with the stored preference.
     */
    public static boolean enabled = true;

    public static void initialize(Application application) {
        enabled = PrefsManagerV2.getInstance().getBoolean("KEY_GA_NEED_UP_LOAD");
        if (enabled) {
            EasyTracker.getInstance(application);
        }
    }

    public static void trackStart(Activity activity) {
        if (enabled) {
            EasyTracker.getInstance(activity).activityStart(activity);
        }
    }

    public static void trackStop(Activity activity) {
        if (enabled) {
            EasyTracker.getInstance(activity).activityStop(activity);
        }
    }

    /**
     * Checks enabled before delegating, so with tracking off not even the debug toast appears,
     * unlike a direct call to the five-argument overload.
     */
    public static void sendEvent(String category, String action, String label, Long value) {
        if (enabled) {
            sendEvent(category, action, label, value, true);
        }
    }

    public static void trackEvent(String category, String action, String label, Long value) {
        sendEvent(category, action, label, value);
    }


    /**
     * The toast depends only on the debug flag and forceLog, not on enabled; the hit itself is
     * sent only when enabled.
     */
    public static void sendEvent(String category, String action, String label, Long value, boolean forceLog) {
        if (DebugConfig.unusedFlagE && forceLog) {
            logEvent(category, action, label, value);
        }

        if (enabled) {
            EasyTracker.getInstance(GlobalApp.getApp()).send(
                    MapBuilder.createEvent(category, action, label, value).build());
        }
    }

    /**
     * Empty fields and a null value are left out of the JSON shown in the toast.
     */
    private static void logEvent(String category, String action, String label, Long value) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(category)) {
                json.put("category", category);
            }
            if (StringUtils.isNotEmpty(action)) {
                json.put("action", action);
            }
            if (StringUtils.isNotEmpty(label)) {
                json.put("label", label);
            }
            if (value != null) {
                json.put("value", value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toasts.showText(NBSJSONObjectInstrumentation.toString(json));
    }

}
