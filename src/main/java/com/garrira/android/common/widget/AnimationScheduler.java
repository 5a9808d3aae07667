/*
 * Runs a set of Animation2 objects off one shared frame driver. enqueue adds an animation and
 * starts the driver when the scheduler is idle. Each onFrame call advances every pending animation
 * and moves those whose update returns true into a finished queue, which the next frame hands back
 * to a small object pool. Animations enqueued while pending is being iterated wait in a deferred
 * queue and join pending after the pass. The driver stops once pending and finished are both
 * empty, and the next enqueue restarts it.
 */
package com.garrira.android.common.widget;

import android.support.v4.util.Pools;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

class AnimationScheduler {

    /**
     * Lazily created by getInstance with a double-checked lock on the class object.
     */
    private static AnimationScheduler instance = null;

    public static AnimationScheduler getInstance() {
        if (instance == null) {
            synchronized (AnimationScheduler.class) {
                if (instance == null) {
                    instance = new AnimationScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Holds at most five spare Animation2 instances; obtain takes from it first and onFrame
     * returns finished ones to it.
     */
    private static final Pools.SimplePool<Animation2> animationPool = new Pools.SimplePool<Animation2>(5);


    private FrameDriver timer;
    /**
     * True while the driver is stopped; enqueue uses it to start the driver once rather than on
     * every call.
     */
    private boolean idle = true;
    /**
     * Set only for the update pass in onFrame, so an enqueue made from inside update does not
     * change pending while its iterator is open.
     */
    private boolean updating;

    private final Queue<Animation2> pending = new LinkedList<>();
    private final Queue<Animation2> deferred = new LinkedList<>();
    private final Queue<Animation2> finished = new LinkedList<>();


    private AnimationScheduler() {
        if (instance != null) {
            throw new SecurityException("this is a singleton class,already have a instance of " + this.getClass().getSimpleName());
        }
    }

    protected FrameDriver getTimer() {
        if (timer == null) {
            // Created on first use, so the driver kind is chosen from the API level running at
            // that moment.
            timer = FrameDriver.create();
            timer.setListener(this);
        }
        return timer;
    }


    /**
     * Reuses a pooled instance when one is free, otherwise allocates; only the five fields set
     * here are overwritten, others keep whatever recycle left in them.
     */
    protected static Animation2 obtain(final int mode, final float from, final float to, final int duration, final Object payload) {
        Animation2 animation = animationPool.acquire();
        if (animation == null) {
            animation = new Animation2();
        }
        animation.mode = mode;
        animation.from = from;
        animation.to = to;
        animation.duration = duration;
        animation.payload = payload;
        return animation;
    }

    /**
     * Returns the first match in pending, then in deferred; finished animations are not searched,
     * and null means no match.
     */
    protected Animation2 findByType(final int type) {
        for (Animation2 animation : pending) {
            if (animation.type == type) {
                return animation;
            }
        }

        for (Animation2 animation : deferred) {
            if (animation.type == type) {
                return animation;
            }
        }
        return null;
    }


    /**
     * tag must not be null, since equals is called on it. Every animation with an equal tag is
     * cancelled, not just the first, and with jumpToEnd its remaining value is also set to zero.
     */
    protected void cancelByTag(final String tag, final boolean jumpToEnd) {
        for (Animation2 animation : pending) {
            if (tag.equals(animation.tag)) {
                animation.cancel();
                if (jumpToEnd) {
                    animation.remaining = 0;
                }
            }
        }

        for (Animation2 animation : deferred) {
            if (tag.equals(animation.tag)) {
                animation.cancel();
                if (jumpToEnd) {
                    animation.remaining = 0;
                }
            }
        }
    }

    /**
     * Matches on both mode and tag across pending, then deferred; jumpToEnd cancels and zeroes
     * remaining, otherwise the animation is reversed in place.
     */
    protected void animateTo(final String tag, final int id, final boolean jumpToEnd) {
        for (Queue<Animation2> queue : java.util.Arrays.asList(pending, deferred)) {
            for (Animation2 animation : queue) {
                if (animation.mode == id && tag.equals(animation.tag)) {
                    if (jumpToEnd) {
                        animation.cancel();
                        animation.remaining = 0;
                    } else {
                        animation.reverse();
                    }
                }
            }
        }
    }

    /**
     * While updating, the animation waits in deferred and moves to pending at the end of the same
     * onFrame call.
     */
    protected void enqueue(final Animation2 animation) {
        if (updating) {
            deferred.offer(animation);
        } else {
            pending.offer(animation);
            if (idle) {
                idle = false;
                getTimer().start();
            }
        }
    }


    protected void onFrame(final long interval, final long now) {
        Animation2 animation;
        // Animations reported done in the previous frame are recycled here, one frame after update
        // returned true for them.
        while ((animation = finished.poll()) != null) {
            animationPool.release(animation.recycle());
        }

        updating = true;
        Iterator<Animation2> iterator = pending.iterator();
        while (iterator.hasNext()) {
            animation = iterator.next();
            // update gets the milliseconds since the previous frame and the current uptime; a true
            // result takes the animation out of pending.
            if (animation.update(interval, now)) {
                iterator.remove();
                finished.offer(animation);
            }
        }

        updating = false;
        while ((animation = deferred.poll()) != null) {
            pending.offer(animation);
        }

        // A non-empty finished queue keeps the driver running one more frame, so those animations
        // are recycled at its start.
        idle = pending.isEmpty() && finished.isEmpty();
        if (idle) {
            getTimer().stop();
        }
    }


}
