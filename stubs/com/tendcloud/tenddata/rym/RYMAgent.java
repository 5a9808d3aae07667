package com.tendcloud.tenddata.rym;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the TalkingData analytics agent (outside SDK, not served by any registry).
 * Each call is recorded as a Task handed to the package's TaskHandler, whose Dispatcher keeps it;
 * nothing is sent anywhere.
 */
public class RYMAgent {

    public static boolean LOG_ON = false;

    private static String appKey;
    private static String channelId;
    private static TaskHandler handler;
    private static boolean reportUncaughtExceptions;

    public static void init(Context context) {
        init(context, null, null);
    }

    public static void init(Context context, String key, String channel) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appKey = key;
        channelId = channel;
        handler = new TaskHandler(Looper.getMainLooper());
        Prefs.setInitTime(System.currentTimeMillis());
    }

    public static void onResume(Activity activity) {
        Prefs.setActStartTime(System.currentTimeMillis());
        Prefs.setLastActivity(activity.getClass().getName());
        record(activity, "resume", activity.getClass().getName(), null, null);
    }

    public static void onPause(Activity activity) {
        Prefs.setEndTime(System.currentTimeMillis());
        record(activity, "pause", activity.getClass().getName(), null, null);
    }

    public static void onPageStart(Activity activity, String pageName) {
        record(activity, "pageStart", pageName, null, null);
    }

    public static void onPageEnd(Activity activity, String pageName) {
        record(activity, "pageEnd", pageName, null, null);
    }

    public static void onEvent(Context context, String eventId) {
        record(context, "event", eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(context, "event", eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
        record(context, "event", eventId, label, attributes);
    }

    public static void onError(Activity activity, Throwable throwable) {
        record(activity, "error", String.valueOf(throwable), null, null);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The flag is only stored and no crash handler is installed, unlike the TalkingData SDK, where
     * enabling this reports uncaught exceptions.
     */
    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    private static void record(Context context, String kind, String name, String label, Map<String, String> attributes) {
        if (handler == null) {
            init(context);
        }
        try {
            JSONObject json = new JSONObject().put("kind", kind).put("name", name).put("label", label);
            if (attributes != null) {
                json.put("attributes", new JSONObject(attributes));
            }
            Task task = new Task();
            task.appKey = appKey;
            task.channel = channelId;
            task.deviceId = getDeviceId(context);
            task.payload = json.toString().getBytes("UTF-8");
            handler.sendMessage(handler.obtainMessage(0, task));
            Logger.debug("recorded " + json);
        } catch (Exception e) {
            Logger.error("record failed", e);
        }
    }
}
