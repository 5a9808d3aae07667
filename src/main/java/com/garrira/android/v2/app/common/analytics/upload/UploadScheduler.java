/*
 * Drives uploads on a dedicated HandlerThread through a message loop. Message 2 loads buffered
 * points, builds a batch and either uploads it or saves it back to the database; message 1 follows
 * a successful upload and deletes the uploaded points. Every path re-posts message 2 after the
 * configured timeout, directly or from the upload callback, so only one chain of attempts is
 * active. Posting stops once running is false.
 */
package com.garrira.android.v2.app.common.analytics.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.analytics.PointBuffer;
import com.garrira.android.v2.app.common.analytics.ReportBuilder;
import com.garrira.android.v2.app.common.analytics.config.ConfigManager;
import com.garrira.android.v2.app.common.analytics.db.AnalyticsDbManager;
import com.garrira.android.v2.app.common.analytics.model.EventBatch;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.base.net.StringCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadScheduler {
    private static volatile UploadScheduler instance;
    /**
     * Checked by scheduleMessage, so no new messages are posted after stop.
     */
    private boolean running = false;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Reused on each call: cleared, then refilled with the cache IDs of the points just uploaded.
     */
    private List<Integer> pendingIds = new ArrayList<>();

    public static UploadScheduler getInstance() {
        if (instance == null) {
            synchronized(UploadScheduler.class) {
                if (instance == null) {
                    instance = new UploadScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * The first upload attempt runs one second after start. Each call creates a new thread and
     * handler.
     */
    public void start() {
        this.running = true;
        this.thread = new HandlerThread("worker");
        this.thread.start();
        this.handler = new WorkerHandler(this.thread.getLooper());
        this.handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Quitting the looper discards pending messages; the handler must not be null here, which
     * start guarantees.
     */
    public void stop() {
        this.running = false;
        if (this.thread != null) {
            this.handler.getLooper().quit();
            this.thread.interrupt();
        }
    }

    /**
     * Collects the cache ID of every buffered point, empties the buffer, then deletes those IDs
     * from the database, so uploaded points are not sent again. It is synchronized so that two
     * calls cannot interleave on pendingIds.
     */
    public synchronized void archiveAndClear() {
        pendingIds.clear();
        int size = PointBuffer.getInstance().getPoints().size();
        for (int i = 0; i < size; i++) {
            StreamEvent event = PointBuffer.getInstance().getPoints().get(i);
            pendingIds.add(event.getCacheId());
        }
        PointBuffer.getInstance().clearPoints();
        AnalyticsDbManager.getInstance().deletePoints(pendingIds);
    }

    private void scheduleMessage(int what, int delay) {
        if(this.running) {
            this.handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean hasEvents = false;
            // Read from the config on every message, so a changed timeout applies from the next
            // scheduling onward.
            final int nextTime = ConfigManager.getInstance().getTimeout();
            switch(msg.what) {
                // 1: the last upload succeeded, drop the uploaded points
                case 1:
                    UploadScheduler.this.archiveAndClear();
                    UploadScheduler.this.scheduleMessage(2, nextTime);
                    break;
                // 2: try to upload the buffered points
                case 2:
                    // When the network type reads 0, nothing is loaded or sent and another attempt
                    // is queued after the timeout.
                    if(DeviceUtils2.getNetworkType(GlobalApp.getApp()) == 0) {
                        UploadScheduler.this.scheduleMessage(2, nextTime);
                        return;
                    }
                    int limit = ConfigManager.getInstance().getRetryInterval();
                    // The buffer is reloaded from the database only when it is empty. After a
                    // failed upload the points stay in the buffer and are sent again on the next
                    // attempt.
                    if(PointBuffer.getInstance().getPoints().isEmpty()) {
                        AnalyticsDbManager.getInstance().loadPoints(PointBuffer.getInstance().getPoints());
                    }
                    EventBatch batch = ReportBuilder.buildReport(PointBuffer.getInstance().getPoints());
                    if (!batch.isEmpty()) {
                        JSONObject obj = batch.toJson();
                        String json = obj instanceof JSONObject? NBSJSONObjectInstrumentation.toString(obj):obj.toString();
                        // The threshold comes from getRetryInterval. With a limit of 10000, a
                        // 8000-character payload is saved back to the database and waits, while a
                        // 12000-character one is uploaded.
                        if (json.length() < limit) {
                            AnalyticsDbManager.getInstance().savePoints(PointBuffer.getInstance().getPoints());
                        } else {
                            // Setting this flag hands rescheduling to the callback, which keeps a
                            // second attempt chain from starting alongside the first.
                            hasEvents = true;
                            Logger.debug("AnalyticsAPIService", "begin up load");
                            final String body = json;
                            UploadClient.uploadCompressed(json, new StringCallback() {
                                @Override
                                public void onSuccess(Object data, HttpResponse2 response) {
                                    // Message 1 runs archiveAndClear on the worker thread, which
                                    // then queues the next attempt.
                                    UploadScheduler.this.scheduleMessage(1, 0);
                                    Logger.debug("AnalyticsAPIService", "success:\n" + body);
                                }

                                @Override
                                public void onFailure(HttpError error) {
                                    Logger.error("AnalyticsAPIService", "failed\n " + error.getMessage());
                                    // On failure the buffer is left as it is, so the same points
                                    // are retried after the timeout.
                                    UploadScheduler.this.scheduleMessage(2, nextTime);
                                }
                            });
                        }
                    }

                    if(!hasEvents) {
                        UploadScheduler.this.scheduleMessage(2, nextTime);
                    }
                    break;
                default:
                    // An unknown message code just restarts the attempt cycle after the timeout.
                    UploadScheduler.this.scheduleMessage(2, nextTime);
                    break;
            }

        }
    }
}
