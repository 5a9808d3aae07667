/*
 * Batches push delivery and open reports and sends them through ConfigRequests, then stops itself
 * once nothing is pending. Arrivals from onStartCommand collect in a list, and each new one
 * re-posts a delayed flush. A burst is therefore sent once, after the stream has been quiet for 5
 * seconds plus a per-instance random 1–60 seconds. An opened notification is held in a single
 * field and flushed at once. Every request callback calls stopServiceIfIdle, which reschedules
 * leftover work or stops the service. The handler is built while the service is created on the
 * main thread, so all runnables and list changes run on that one thread.
 */
package com.garrira.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.other.request.ConfigRequests;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarriraPushService extends Service {
    private static final String TAG = GarriraPushService.class.getSimpleName();
    /**
     * Holds one open at a time; a second open that arrives before the flush replaces the first,
     * and only the later one is reported.
     */
    private PushNotifyData openedNotification;
    private ArrayList<PushNotifyData> arrivedNotifications;

    /**
     * Set once in onCreate, so every arrival flush of this service instance waits the same extra
     * delay.
     */
    private int randomDelaySeconds = 0;

    private Handler handler = new Handler();

    private Runnable arrivedRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends at most the 200 oldest arrivals per flush with isOpen "0". For example, 250
            // queued gives 200 sent and 50 kept, and the callback's stopServiceIfIdle schedules
            // another flush for those 50.
            if (arrivedNotifications != null) {
                ArrayList<PushNotifyData> tempNotifications = null;
                if (arrivedNotifications.size() > 200) {
                    List<PushNotifyData> subList = arrivedNotifications.subList(0, 200);
                    // The subList view is copied first, because removeAll on the backing list
                    // below would invalidate the view.
                    tempNotifications = new ArrayList<PushNotifyData>(subList);
                } else {
                    tempNotifications = (ArrayList<PushNotifyData>) arrivedNotifications.clone();
                }
                arrivedNotifications.removeAll(tempNotifications);
                reportNotifications(tempNotifications, "0");
            }
        }
    };
    private Runnable openedRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is cleared before the report is sent, so a later stop check does not
            // resend it. If copy throws, the field stays set and nothing is sent.
            if (openedNotification != null) {
                ArrayList<PushNotifyData> tempNotifications = new ArrayList<PushNotifyData>();
                try {
                    tempNotifications.add(openedNotification.copy());
                    openedNotification = null;
                    reportNotifications(tempNotifications, "1");
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs after every report request and keeps the service alive until both the queue and the
     * pending open are empty.
     */
    private ResponseCallback feedbackCallback = new ResponseCallback() {
        @Override
        public void callback(String url, String interfaceName, NetResponse netResponse) {
            // 无论成功与失败，都检查是否停掉service
            stopServiceIfIdle();
        }
    };

    /**
     * isClick becomes the "isOpen" value of every item in the batch.
     */
    private void reportNotifications(ArrayList<PushNotifyData> tempNotifications, String isClick) {
        String json = buildReportJson(tempNotifications, isClick);
        Map<String, String> params = UrlBuilder.buildParams(json);
        ConfigRequests.loadConfig(params, feedbackCallback);
    }

    /**
     * Produces {"dto":{"messages":[...]}}. The caller's list is cleared only after serialization
     * succeeds. On a JSONException the list is kept and "" is returned, and that empty string is
     * still passed to UrlBuilder.
     */
    private String buildReportJson(ArrayList<PushNotifyData> tempNotifications, String isClick) {
        String json = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tempNotifications.size(); i++) {
                JSONObject jsonItem = buildNotificationJson(tempNotifications.get(i), isClick);
                jsonArray.put(i, jsonItem);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messages", jsonArray);
            JSONObject parentJsonObject = new JSONObject();
            parentJsonObject.put("dto", jsonObject);

            json = NBSJSONObjectInstrumentation.toString(parentJsonObject);
            tempNotifications.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each item carries the task fields, the client id saved by the receiver, the open flag, and
     * an isArrival that is always "1".
     */
    private JSONObject buildNotificationJson(PushNotifyData pushNotifyData, String isClick) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskId", pushNotifyData.taskId);
        jsonObject.put("taskType", pushNotifyData.taskType);
        jsonObject.put("cid", SharedPrefsHelper.getInstance().getString2("push_cid"));
        jsonObject.put("isOpen", isClick);
        jsonObject.put("isArrival", "1");
        return jsonObject;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        arrivedNotifications = new ArrayList<PushNotifyData>();
        // nextInt(60) yields 0–59, so the extra delay is 1–60 seconds.
        randomDelaySeconds = new Random().nextInt(60) + 1;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has nothing to queue, so the service only checks whether it can stop.
        if (intent == null) {
            stopServiceIfIdle();
        } else {
            Bundle bundle = intent.getExtras();
            // Arrival is checked first, so an intent that carries both extras is treated only as
            // an arrival. A value that is not PushNotifyData is not queued, but it still restarts
            // the flush timer.
            if (bundle != null && bundle.getSerializable("arrivedNotify") != null) {
                if (bundle.getSerializable("arrivedNotify") instanceof PushNotifyData) {
                    arrivedNotifications.add((PushNotifyData) bundle.getSerializable("arrivedNotify"));
                }
                // Debounce: arrivals at t=0 s and t=3 s with a random delay of 10 s cancel the
                // first flush and send both together at t=18 s.
                handler.removeCallbacks(arrivedRunnable);
                handler.postDelayed(arrivedRunnable, 5 * 1000 + randomDelaySeconds * 1000); // 延时5秒+随机延时
            } else {
                // Intents that carry neither extra, such as the one from bindUser, change nothing
                // here and trigger no stop check.
                if (bundle != null && bundle.getSerializable("openedNotify") != null) {
                    Serializable serializable = bundle.getSerializable("openedNotify");
                    if (serializable instanceof PushNotifyData) {
                        openedNotification = (PushNotifyData) serializable;
                        handler.post(openedRunnable);
                    }
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 停service
    private void stopServiceIfIdle() {
        // Leftover arrivals from a capped batch are flushed after the usual delay, and a pending
        // open is flushed next. The service stops only when both are empty, and both callbacks are
        // removed first so that nothing runs afterwards.
        if (arrivedNotifications != null && arrivedNotifications.size() > 0) {
            handler.postDelayed(arrivedRunnable, 5 * 1000 + randomDelaySeconds * 1000);
        } else {
            if (openedNotification != null) {
                handler.post(openedRunnable);
            } else {
                try {
                    handler.removeCallbacks(arrivedRunnable);
                    handler.removeCallbacks(openedRunnable);
                    stopSelf();
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
