/*
 * Produces a repeating per-frame callback into an AnimationScheduler. create picks a
 * Choreographer-based driver on API 16 and up and a Handler-based one below. Both reschedule
 * themselves after each call while running is true, and each tick passes the milliseconds since
 * the previous tick and the current uptime to onFrame. start does nothing while already running,
 * and stop clears the flag and drops the queued callback.
 */
package com.garrira.android.common.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

abstract class FrameDriver {
    AnimationScheduler listener = null;

    public void setListener(AnimationScheduler listener) {
        this.listener = listener;
    }


    /**
     * Uptime in milliseconds of the last tick, or of start before the first one, so the first
     * interval counts from start.
     */
    protected long lastFrameTime;
    protected boolean running;

    protected abstract void start();
    protected abstract void stop();

    public static FrameDriver create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ChoreographerFrameDriver.newInstance();
        } else {
            return HandlerFrameDriver.newInstance();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class ChoreographerFrameDriver extends FrameDriver {
        public static ChoreographerFrameDriver newInstance() {
            return new ChoreographerFrameDriver(Choreographer.getInstance());
        }

        private final Choreographer.FrameCallback frameCallback;
        private final Choreographer choreographer;

        public ChoreographerFrameDriver(final Choreographer choreographer) {
            this.choreographer = choreographer;
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long l) {
                    // The nanosecond frame time passed in is not used; both drivers measure in
                    // uptime milliseconds.
                    if (running && listener != null) {
                        long now = SystemClock.uptimeMillis();
                        listener.onFrame(now - lastFrameTime, now);
                        lastFrameTime = now;
                        // The repost happens after onFrame even if onFrame called stop, but the
                        // next callback then sees running false and the loop ends.
                        choreographer.postFrameCallback(frameCallback);
                    }
                }
            };
        }

        @Override
        public void start() {
            if (!running) {
                running = true;
                lastFrameTime = SystemClock.uptimeMillis();
                // Removing first leaves a single queued callback if one was still pending from an
                // earlier run.
                choreographer.removeFrameCallback(frameCallback);
                choreographer.postFrameCallback(frameCallback);
            }
        }

        @Override
        public void stop() {
            running = false;
            choreographer.removeFrameCallback(frameCallback);
        }
    }

    private static class HandlerFrameDriver extends FrameDriver {
        public static FrameDriver newInstance() {
            // new Handler() binds to the calling thread's Looper, so create must run on a thread
            // that has one.
            return new HandlerFrameDriver(new Handler());
        }

        private final Handler handler;

        private final Runnable tickTask;

        public HandlerFrameDriver(final Handler handler) {
            this.handler = handler;
            this.tickTask = new Runnable() {
                @Override
                public void run() {
                    if (running && listener != null) {
                        long now = SystemClock.uptimeMillis();
                        listener.onFrame(now - lastFrameTime, now);
                        lastFrameTime = now;
                        // Posting with no delay reruns the task as soon as the message queue
                        // reaches it, not in step with display refresh.
                        handler.post(tickTask);
                    }
                }
            };
        }

        @Override
        public void start() {
            if (!running) {
                running = true;
                lastFrameTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(tickTask);
                handler.post(tickTask);
            }
        }

        @Override
        public void stop() {
            running = false;
            handler.removeCallbacks(tickTask);
        }
    }
}
