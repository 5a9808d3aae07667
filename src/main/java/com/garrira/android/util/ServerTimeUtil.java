package com.garrira.android.util;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import org.json.JSONObject;

/**
 * The server's clock as the span between the device clock and it (device minus server, in ms),
 * kept in the preferences so a restart keeps it.
 */
public class ServerTimeUtil {
    private static final String KEY_TIME_SPAN = "server_time_span";

    public static void storeTimeSpan(long timeSpan) {
        SharedPrefsHelper.getInstance().saveLong(KEY_TIME_SPAN, timeSpan);
    }

    public static long getTimeSpan() {
        return SharedPrefsHelper.getInstance().getLong(KEY_TIME_SPAN, 0L);
    }

    /** The current server time in ms, from the device clock and the stored span. */
    public static long getServerTime() {
        return System.currentTimeMillis() - getTimeSpan();
    }

    /**
     * Stores the span to the server time that a reply carries in its "time" field (at the top or
     * in "result"), and returns the span; a reply without one keeps and returns the stored span.
     */
    public static long syncServerTime(String body) {
        try {
            JSONObject json = new JSONObject(body);
            long time = json.optLong("time");
            if (time == 0 && json.optJSONObject("result") != null) {
                time = json.optJSONObject("result").optLong("time");
            }
            if (time > 0) {
                storeTimeSpan(System.currentTimeMillis() - time);
            }
        } catch (Exception e) {
            Logger.error("ServerTimeUtil", "no server time in reply: " + e);
        }
        return getTimeSpan();
    }

    /** Asks the server for its time and stores the span; an unreachable server keeps the old one. */
    public static void fetchServerTime() {
        CommonApi.getAppConfig(new ResponseCallback() {
            @Override
            public void callback(String url, String body, NetResponse response) {
                if (response.getCode() != -101) {
                    syncServerTime(body);
                }
            }
        });
    }
}
