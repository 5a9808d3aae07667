/*
 * Groups events that share one run identifier and app version, and serializes them as a
 * "streamInfo" header plus a "streamData" array. Events are added by callers through the list that
 * getEvents returns, and each one is converted by its own toJsonObject.
 */
package com.garrira.android.v2.app.common.analytics.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStream {
    private RunInfo runInfo = new RunInfo();
    private List<StreamEvent> events = new ArrayList<>();

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("streamInfo", runInfo.toJson());
            JSONArray dataArray = new JSONArray();
            for (StreamEvent event : events) {
                // Events are written in list order, so the payload keeps the order in which
                // callers added them.
                dataArray.put(event.toJsonObject());
            }
            json.put("streamData", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setRunInfo(RunInfo runInfo) {
        this.runInfo = runInfo;
    }

    /**
     * Returns the live list rather than a copy, and callers fill the stream by adding to it
     * directly.
     */
    public List<StreamEvent> getEvents() {
        return events;
    }

    public static class RunInfo {
        public long runId;
        public String appVersion = "";

        /**
         * Errors are printed and swallowed; runId defaults to 0 and appVersion to the empty
         * string.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("runID", runId);
                json.put("appver", appVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
