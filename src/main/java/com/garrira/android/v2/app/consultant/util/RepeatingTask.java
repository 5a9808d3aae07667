/*
 * Runs a callback periodically on a Handler. start posts the first tick after one interval, and
 * each tick runs the callback and re-posts itself while running is true. setPaused only removes or
 * re-posts the pending tick, and stop clears the flag.
 */
package com.garrira.android.v2.app.consultant.util;

import android.os.Handler;

public class RepeatingTask {

    private Runnable callback;
    private long   intervalMillis;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so ticks run on that
     * thread.
     */
    private Handler handler    = new Handler();
    private boolean            running    = false;

    private Runnable           tick       = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (callback != null) callback.run();
                // Re-posted after the callback returns, so the real period is the interval plus
                // the callback's run time.
                handler.postDelayed(tick, intervalMillis);
            } else {
                handler.removeCallbacks(tick);
            }
        }
    };

    public void schedule(Runnable onTick, long intervalMillis) {
        start(onTick, intervalMillis);
    }

    public void cancel() {
        stop();
    }

    public void start(Runnable onTick, long intervalMillis) {
        this.callback = onTick;
        this.intervalMillis = intervalMillis;
        running = true;
        // Drops any pending tick so a restart never leaves two tick chains.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMillis);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            handler.removeCallbacks(tick);
        } else {
            handler.removeCallbacks(tick);
            // Resuming after stop posts one tick that sees running false and does nothing.
            handler.postDelayed(tick, intervalMillis);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
