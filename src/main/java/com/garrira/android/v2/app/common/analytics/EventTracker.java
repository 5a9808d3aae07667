package com.garrira.android.v2.app.common.analytics;

import android.view.View;

import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.app.common.analytics.upload.EventFlusher;
import com.garrira.android.v2.app.common.analytics.upload.UploadScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's event tracking. Every call makes one StreamEvent: point type "event" (or "page" for a
 * page view), with category, action, label and value where given, then the entries of the map.
 * The event goes into EventFlusher's cache, which the flusher stores in the analytics database,
 * and UploadScheduler uploads from there. trackEvent() starts both at app start, release() stops
 * them at exit.
 */
public class EventTracker {
    /** The last events tracked in this run, oldest first, for the debug panel. */
    public static List<StreamEvent> events = new ArrayList<>();
    private static final int KEPT_EVENTS = 100;

    /** Starts storing and uploading the tracked events. */
    public static void trackEvent() {
        EventFlusher.getInstance().start();
        UploadScheduler.getInstance().start();
    }

    /** Stores the events still cached and stops the flusher and the uploads. */
    public static void release() {
        EventFlusher.getInstance().stop();
        UploadScheduler.getInstance().stop();
    }

    /** An event of the given name, or, for a map or a JSON object, an event of its fields. */
    public static void trackEvent(Object eventOrParams) {
        if (eventOrParams instanceof Map) {
            trackEvent(null, null, null, null, (Map<String, ?>) eventOrParams);
        } else if (eventOrParams instanceof JSONObject) {
            JSONObject json = (JSONObject) eventOrParams;
            Map<String, Object> fields = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.opt(key));
            }
            trackEvent(null, null, null, null, fields);
        } else {
            trackEvent(String.valueOf(eventOrParams), null, null, null, null);
        }
    }

    public static void trackEvent(String category, String action) {
        trackEvent(category, action, null, null, null);
    }

    /** The third value is the event's fields when it is a map, else its label. */
    public static void trackEvent(String category, String action, Object labelOrParams) {
        if (labelOrParams instanceof Map) {
            trackEvent(category, action, null, null, (Map<String, ?>) labelOrParams);
        } else {
            trackEvent(category, action, labelOrParams == null ? null : String.valueOf(labelOrParams), null, null);
        }
    }

    /** A request's outcome: the action is "success" or "failure". */
    public static void trackEvent(String category, boolean success, Object labelOrParams) {
        trackEvent(category, success ? "success" : "failure", labelOrParams);
    }

    public static void trackEvent(String category, String action, String label, String value, Map<String, ?> params) {
        record("event", category, action, label, value, params);
    }

    /** An exposure of view in container (item index): tracked when it is reported. */
    public static void trackEvent(int index, View view, View container, String category, String action,
                                  String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    public static void trackPage(String page) {
        record("page", page, null, null, null, null);
    }

    private static void record(String pointType, String category, String action, String label, String value,
                               Map<String, ?> params) {
        StreamEvent event = new StreamEvent();
        event.setPointType(pointType);
        event.setTime(System.currentTimeMillis());
        putIfNotEmpty(event, "category", category);
        putIfNotEmpty(event, "action", action);
        putIfNotEmpty(event, "label", label);
        putIfNotEmpty(event, "value", value);
        if (params != null) {
            event.putAll(new HashMap<String, Object>(params));
        }
        List<StreamEvent> cache = EventFlusher.getInstance().getCache();
        synchronized (cache) {
            cache.add(event);
        }
        synchronized (events) {
            events.add(event);
            if (events.size() > KEPT_EVENTS) {
                events.remove(0);
            }
        }
    }

    private static void putIfNotEmpty(StreamEvent event, String key, String value) {
        if (value != null && value.length() > 0) {
            event.put(key, value);
        }
    }

    public static void trackPageView(String page) {
        trackPage(page);
    }

    public static void trackPageShow(String page) {
        trackPage(page);
    }

    public static void trackScreen(String screen) {
        trackPage(screen);
    }

    public static void logScreen(String screen) {
        trackPage(screen);
    }

    public static void onEvent(String event) {
        trackEvent(event);
    }

    public static void track(String event) {
        trackEvent(event);
    }

    public static void track(String category, String action) {
        trackEvent(category, action);
    }

    public static void track(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackSimpleEvent(String event) {
        trackEvent(event);
    }

    public static void trackSimpleEvent(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackAction(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackAction(String category, String action, String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    public static void trackPageEvent(String page, String action, Map<String, ?> params) {
        trackEvent(page, action, params);
    }

    public static void trackWithParams(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackClick(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackMapEvent(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void reportEvent(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void recordEvent(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void logEvent(String category, String action, Map<String, ?> params) {
        trackEvent(category, action, params);
    }

    public static void trackCustomEvent(String category, String action, String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    public static void trackFullEvent(String category, String action, String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    public static void trackDetailedEvent(String category, String action, String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    public static void trackCategoryEvent(String category, String action, String label, String value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    /** A builder of one event. */
    public static Builder getInstance() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newEvent() {
        return new Builder();
    }

    /** Collects an event's category (its page), action (its event) and fields; send tracks it. */
    public static class Builder {
        private String category;
        private String action;
        private final Map<String, Object> params = new HashMap<>();

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder page(String page) {
            return category(page);
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder event(String event) {
            return action(event);
        }

        public Builder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder param(String key, Object value) {
            return put(key, value);
        }

        public void send() {
            trackEvent(category, action, null, null, params);
        }
    }
}
