/*
 * Builds the top-level upload payload from a device description and a list of event streams. Each
 * part is serialized by its own toJson under the keys "packageInfo" and "streamList". DeviceInfo
 * adds build brand, model and SDK level to its stored fields, plus a time value that is read at
 * the moment of serialization.
 */
package com.garrira.android.v2.app.common.analytics.model;

import android.os.Build;

import com.garrira.android.util.ServerTimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBatch {
    private DeviceInfo device = new DeviceInfo();
    private List<EventStream> streams = new ArrayList<>();

    /**
     * Only the stream list is checked, so a batch whose device info is filled but whose stream
     * list is empty still counts as empty and is not sent by the scheduler.
     */
    public boolean isEmpty() {
        return streams.isEmpty();
    }

    /**
     * Any JSONException is printed and swallowed, so a partly filled object may be returned
     * instead of an error.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("packageInfo", device.toJson());
            JSONArray streamArray = new JSONArray();
            for (EventStream stream : streams) {
                streamArray.put(stream.toJson());
            }
            json.put("streamList", streamArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setStreams(List<EventStream> streams) {
        this.streams = streams;
    }

    /**
     * uuid defaults to the empty string and the screen sizes default to 0 until the caller sets
     * them.
     */
    public static class DeviceInfo {
        public String uuid = "";
        public int screenWidth;
        public int screenHeight;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", uuid);
                json.put("screenWidth", screenWidth);
                json.put("screenHeight", screenHeight);
                json.put("brand", Build.BRAND);
                json.put("model", Build.MODEL);
                json.put("system_version", Build.VERSION.SDK_INT);
                // The time is divided by 1000 with integer division, so a value of 12345 becomes
                // 12, and it is fetched on each toJson call rather than when the batch was built.
                json.put("local_time", ServerTimeUtil.getServerTime() / 1000L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
