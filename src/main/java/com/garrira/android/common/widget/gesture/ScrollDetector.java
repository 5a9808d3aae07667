/*
 * Turns a single pointer's touch stream into drag and fling callbacks on a GestureCallback.
 * ACTION_DOWN sets an anchor point and starts a VelocityTracker. ACTION_MOVE starts a drag once
 * the movement passes a threshold, then reports each accepted move as a delta from the anchor and
 * moves the anchor to the new point. ACTION_UP at the end of a drag reports a fling when the
 * velocity is high enough. Nothing happens while inactive, and while active every event is
 * claimed. The listener must be set before events arrive, since it is called without a null check.
 */
package com.garrira.android.common.widget.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScrollDetector {
    /**
     * Extra movement threshold in pixels. A value of 0 or less means every move of an ongoing drag
     * is reported, and a value above touchSlop also raises the threshold for starting a drag.
     */
    float slop;
    /**
     * Anchor for deltas: the down point at first, then the position of the last reported move.
     */
    float downX;

    float downY;
    final float minFlingVelocity;
    final float touchSlop;
    protected GestureCallback listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * 0 measures movement in any direction, 1 only along x, and any other value only along y.
     */
    private int direction = 0;

    /**
     * Not read in this class; GestureDispatcher and ScaleScrollDetector use it.
     */
    protected boolean enabled;
    protected boolean active = true;


    public void setListener(GestureCallback listener) {
        this.listener = listener;
    }

    public ScrollDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    float getPointerX(MotionEvent event) {
        return event.getX();
    }

    float getPointerY(MotionEvent event) {
        return event.getY();
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSlop(float slop) {
        this.slop = slop;
    }

    public boolean isScaling() {
        return false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the change from active to inactive clears tracking, which drops any drag in progress.
     */
    public void setActive(boolean active) {
        if (this.active != active) {
            if (this.active) {
                resetTracking();
            }
            this.active = active;
        }
    }

    protected void resetTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (active) {
            // The raw action is compared, so pointer-down and pointer-up actions of multi-touch
            // events match no case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    downX = getPointerX(event);
                    downY = getPointerY(event);
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetTracking();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float x = getPointerX(event);
                    float y = getPointerY(event);
                    float mx = x - downX;
                    float my = y - downY;
                    if (dragging) {
                        // Moves that fail the slop are neither reported nor used to move the
                        // anchor, so small moves add up until one passes it. With slop 20 and
                        // direction 1, moves of 8 and then 15 pixels to the right report nothing
                        // and then a delta of 23.
                        handled = (slop <= 0) || (
                                direction == 0 ? (Math.max(Math.abs(mx), Math.abs(my)) >= slop) :
                                        ((1 == direction ? Math.abs(mx) : Math.abs(my)) >= slop)
                        );
                    } else {
                        // The start threshold is the larger of touchSlop and slop. With touchSlop
                        // 16 and slop 0, a move of 10 by 12 pixels gives a distance of about 15.6
                        // and no drag, while 12 by 12 gives about 17 and starts one.
                        float dragSlop = touchSlop;
                        {
                            if (dragSlop < slop)
                                dragSlop = slop;
                        }
                        // Slop the initial drag
                        if (direction == 0) {
                            dragging = Math.sqrt(mx * mx + my * my) >= dragSlop;
                        } else {
                            dragging = (1 == direction ? Math.abs(mx) : Math.abs(my)) >= dragSlop;
                        }
                        handled = dragging;
                    }
                    if (handled) {
                        downX = x;
                        downY = y;
                        // Positive deltas mean the pointer moved right or down since the anchor.
                        listener.onScroll2(downX, downY, mx, my);
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (velocityTracker != null) {
                            downX = getPointerX(event);
                            downY = getPointerY(event);
                            // Compute velocity
                            velocityTracker.addMovement(event);
                            // Velocity is computed in pixels per second.
                            velocityTracker.computeCurrentVelocity(1000);
                            float vX = velocityTracker.getXVelocity();
                            float vY = velocityTracker.getYVelocity();
                            float tVX = 1 == direction ? Math.abs(vX) : Math.abs(vY);
                            // Direction 1 uses the x speed and other nonzero directions use the y
                            // speed; direction 0 uses the larger of the two. For vX -300 and vY
                            // 1200 with direction 0, the test value is 1200.
                            float vV = 0 == direction ? Math.max(tVX, Math.abs(vX)) : tVX;
                            if (vV >= minFlingVelocity) {
                                // Velocities are negated on the way out, so a fling to the right
                                // arrives with a negative x velocity.
                                listener.onFling2(downX, downY, -vX, -vY);
                            }
                        }
                    }
                    // Up ends tracking whether or not a fling was reported.
                    resetTracking();
                    break;
            }
            // While active, every event is reported as consumed
            handled = true;
        }
        return handled;
    }
}
