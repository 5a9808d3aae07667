/*
 * Collects the WebView load events of one page and reports them as a single analytics event.
 * onPageStarted, interceptRequest and onPageFinished each append a timestamped record for http(s)
 * URLs to one shared, unsynchronized ArrayList. onPageFinished also serializes the whole list to
 * JSON under "data", clears it, and sends it with category lixianbao and action webview_load.
 */
package com.garrira.android.lixianbao.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrira.android.util.GsonFactory;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiXianEvent {

    private static final String TAG = LiXianEvent.class.getSimpleName();
    private static final String KEY_ACTION_WEBVIEW_LOAD = "webview_load";
    private static final String KEY_DATA = "data";
    private static final String KEY_CATEGORY = "lixianbao";
    /**
     * The event_type codes written into each record.
     */
    private static final int START = 1;
    private static final int INTERCEPT = 2;
    private static final int FINISH = 3;
    private ArrayList<EventReport> interceptRequestList = new ArrayList<>();

    public void onPageStarted(String url) {

        // startsWith("http") lets both http and https through and skips other schemes such as
        // file: or data:.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            EventReport itemLoadEvent = new EventReport();
            itemLoadEvent.event_type = START;
            itemLoadEvent.url = url;
            interceptRequestList.add(itemLoadEvent);
            log("LiXianEvent onPageStarted EventReport : " + itemLoadEvent.toString());
        }
    }

    public void onPageFinished(String url) {

        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            EventReport itemLoadEvent = new EventReport();
            itemLoadEvent.event_type = FINISH;
            itemLoadEvent.url = url;
            interceptRequestList.add(itemLoadEvent);
            log("LiXianEvent onPageFinished EventReport : " + itemLoadEvent.toString());

            Map<String, Object> map = new HashMap<>();
            Gson gson = GsonFactory.createGson();
            // The records collected since the last finish, this finish record included, go into
            // one JSON string. Clearing the list afterwards starts the next page's batch empty.
            map.put(KEY_DATA, !(gson instanceof Gson) ? gson.toJson(interceptRequestList)
                    : NBSGsonInstrumentation.toJson(gson, interceptRequestList));
            interceptRequestList.clear();

            EventTracker.trackEvent(KEY_CATEGORY, KEY_ACTION_WEBVIEW_LOAD, map);
        }
    }

    public void interceptRequest(String url, long duration) {

        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            EventReport itemLoadEvent = new EventReport();
            itemLoadEvent.event_type = INTERCEPT;
            itemLoadEvent.duration = duration;
            itemLoadEvent.url = url;
            interceptRequestList.add(itemLoadEvent);
            log("LiXianEvent interceptRequest EventReport : " + itemLoadEvent.toString());
        }
    }

    /**
     * Gson serializes the field names event_type, duration, time and url. time is the creation
     * instant in milliseconds, and duration is set only for intercept records, so it stays 0 for
     * the others.
     */
    private static class EventReport {

        public int event_type;
        public long duration;
        public long time = System.currentTimeMillis();
        public String url;


        @Override
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("event_type=").append(event_type).append(" ");
            stringBuffer.append("duration=").append(duration).append(" ");
            stringBuffer.append("time=").append(time).append(" ");
            stringBuffer.append("url=").append(url).append(" ");
            return stringBuffer.toString();
        }
    }

    /**
     * Empty messages are dropped, and the rest go to the debug logger under the lixianbao tag.
     */
    private static void log(String msg) {

        if (!TextUtils.isEmpty(msg)) {
            Logger.debug(KEY_CATEGORY, msg);
        }
    }

}
