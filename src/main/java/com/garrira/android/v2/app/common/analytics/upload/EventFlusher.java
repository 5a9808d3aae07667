/*
 * Collects events in a shared in-memory list and moves them periodically to the queue and the
 * database on a background Timer. start schedules FlushTask, which first trims the database when
 * it is too large and then flushes the list. stop runs one last flush before cancelling the timer.
 */
package com.garrira.android.v2.app.common.analytics.upload;

import com.garrira.android.v2.app.common.analytics.AnalyticsQueue;
import com.garrira.android.v2.app.common.analytics.config.ConfigManager;
import com.garrira.android.v2.app.common.analytics.db.AnalyticsDbManager;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EventFlusher {
    private static volatile EventFlusher instance;
    private boolean started = false;
    private Timer timer;
    /**
     * Shared with writers on other threads; every access that clears it must hold the list's own
     * monitor.
     */
    private List<StreamEvent> cache = new ArrayList<>();

    private EventFlusher() {
    }

    public static EventFlusher getInstance() {
        if (instance == null) {
            synchronized (EventFlusher.class) {
                if (instance == null) {
                    instance = new EventFlusher();
                }
            }
        }
        return instance;
    }

    public List<StreamEvent> getCache() {
        return this.cache;
    }

    public void start() {
        this.started = true;
        this.timer = new Timer();
        // The first run comes after one second, then repeats at the configured upload delay.
        // Calling start twice creates a second Timer and leaves the first one running.
        this.timer.schedule(new FlushTask(), 1000, ConfigManager.getInstance().getUploadDelay());
    }

    public void flushCache() {
        // While the queue reports busy the flush is skipped entirely, and events keep piling up in
        // the cache until a later tick.
        if(!AnalyticsQueue.getInstance().isBusy()) {
            List<StreamEvent> cached = EventFlusher.getInstance().getCache();
            // EventTracker adds to the cache from other threads under the same lock.
            synchronized (cached) {
                // Saving to the queue and then the database happen before clearing, inside the
                // lock, so no event can be added between the copy and the clear.
                AnalyticsQueue.getInstance().saveStreams(cached);
                AnalyticsDbManager.getInstance().insertPoints(cached);
                cached.clear();
            }
        }
    }

    public void stop() {
        this.started = false;
        if(this.timer != null) {
            // A final flush runs only if a timer exists, so calling stop without start does
            // nothing.
            flushCache();
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void trimIfFull() {
        if(AnalyticsDbManager.getInstance().getDatabaseSize() >= ConfigManager.getInstance().getMaxDbSize()) {
            AnalyticsDbManager.getInstance().cleanByStrategy2();
        }
    }

    public class FlushTask extends TimerTask {
        @Override
        public void run() {
            // Trimming first keeps the database at or below the configured maximum before the next
            // batch of points is inserted.
            EventFlusher.this.trimIfFull();
            EventFlusher.getInstance().flushCache();
        }
    }
}
