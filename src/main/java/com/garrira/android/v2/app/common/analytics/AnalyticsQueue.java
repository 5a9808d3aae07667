package com.garrira.android.v2.app.common.analytics;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;

import java.util.List;

/**
 * Takes the events that the flusher hands on into this run's stream: each gets the run id (the
 * process start), the app version and its number in the run, which ReportBuilder groups by. Busy
 * while a hand-over runs, so a flush from another thread waits for the next tick.
 */
public class AnalyticsQueue {
    private static final AnalyticsQueue instance = new AnalyticsQueue();
    private static final long RUN_ID = System.currentTimeMillis();

    private volatile boolean busy;
    private int nextId = 1;

    public static AnalyticsQueue getInstance() {
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    public synchronized void saveStreams(List<StreamEvent> events) {
        busy = true;
        try {
            String version = DeviceUtils2.getAppVersion();
            for (StreamEvent event : events) {
                if (event.getStartTime() == 0) {
                    event.setStartTime(RUN_ID);
                    event.setTag(version);
                    event.setId(nextId++);
                }
            }
        } finally {
            busy = false;
        }
    }
}
