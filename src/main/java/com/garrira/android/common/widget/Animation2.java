package com.garrira.android.common.widget;

import android.view.animation.Interpolator;

/**
 * A pooled value animation run frame by frame by AnimationScheduler. It goes from one value to
 * another over a duration and tells its payload (an AnimationListener) on each frame: once with
 * the start state, then running, and once with the end state.
 */
public class Animation2 {

    public interface AnimationListener {
        void onAnimationUpdate(int animId, Animation2 animation);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_START = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_END = 3;

    int mode;
    int type;
    float from;
    float to;
    int duration;
    Object payload;
    String tag;
    long remaining;

    private Interpolator interpolator;
    private long startDelay;
    private long elapsed;
    private int state = STATE_IDLE;
    private boolean queued;
    private boolean canceled;
    private float progress;
    private float current;
    private float previous;

    public static Animation2 obtain(int mode, float from, float to, int duration, Object payload) {
        return AnimationScheduler.obtain(mode, from, to, duration, payload);
    }

    /**
     * Stops the running animations with this tag and id: at their end value when jumpToEnd is set,
     * else they run back to where they began over the time they have run.
     */
    public static void animateTo(String tag, int id, boolean jumpToEnd) {
        AnimationScheduler.getInstance().animateTo(tag, id, jumpToEnd);
    }

    public static void cancelByTag(String tag, boolean jumpToEnd) {
        AnimationScheduler.getInstance().cancelByTag(tag, jumpToEnd);
    }

    public Animation2 setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Animation2 setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Starts the animation after the delay (ms). */
    public Animation2 setStartDelay(int delay) {
        this.startDelay = delay;
        return start();
    }

    /** Queues the animation; an animation already queued is left as it is. */
    public Animation2 start() {
        if (!queued) {
            queued = true;
            type = mode;
            remaining = duration;
            elapsed = 0;
            state = STATE_IDLE;
            current = previous = from;
            AnimationScheduler.getInstance().enqueue(this);
        }
        return this;
    }

    /** Ends the animation on its next frame, at the value it has reached. */
    public void cancel() {
        canceled = true;
    }

    /** Reverses the animation from its current value back to its start over the time it has run. */
    void reverse() {
        float start = from;
        from = current;
        to = start;
        duration = (int) elapsed;
        remaining = duration;
        elapsed = 0;
    }

    /** Advances by interval ms; true once the animation has ended. */
    boolean update(long interval, long now) {
        if (startDelay > 0) {
            startDelay -= interval;
            return false;
        }
        previous = current;
        if (state == STATE_IDLE) {
            state = STATE_START;
            setProgress(0f);
            notifyListener();
            state = STATE_RUNNING;
            return false;
        }
        elapsed += interval;
        remaining = canceled ? Math.min(remaining, Math.max(0, duration - elapsed)) : duration - elapsed;
        boolean end = remaining <= 0 || canceled;
        if (end) {
            state = STATE_END;
            if (remaining <= 0) {
                setProgress(1f);
            }
            queued = false;
        } else {
            setProgress(duration <= 0 ? 1f : (float) elapsed / duration);
        }
        notifyListener();
        return end;
    }

    private void setProgress(float fraction) {
        progress = interpolator == null ? fraction : interpolator.getInterpolation(fraction);
        current = from + (to - from) * progress;
    }

    private void notifyListener() {
        if (payload instanceof AnimationListener) {
            ((AnimationListener) payload).onAnimationUpdate(mode, this);
        }
    }

    /** Clears the animation for the pool. */
    Animation2 recycle() {
        mode = type = duration = 0;
        from = to = progress = current = previous = 0f;
        payload = null;
        tag = null;
        interpolator = null;
        remaining = startDelay = elapsed = 0;
        state = STATE_IDLE;
        queued = canceled = false;
        return this;
    }

    public float getProgress() {
        return progress;
    }

    public float getCurrent() {
        return current;
    }

    public float getValue() {
        return current;
    }

    public float getPrevious() {
        return previous;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isStarting() {
        return state == STATE_START;
    }

    public boolean isStarted() {
        return isStarting();
    }

    /** A moving frame: the curve view applies drags on each one. */
    public boolean isBegin() {
        return isRunning();
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isEnding() {
        return state == STATE_END;
    }

    public boolean isEnded() {
        return isEnding();
    }

    /** The final frame of an interrupted animation: its gesture flags are kept for the next one. */
    public boolean isEnd() {
        return canceled && isEnding();
    }

    /** The one final frame. */
    public boolean isSingle() {
        return isEnding();
    }
}
