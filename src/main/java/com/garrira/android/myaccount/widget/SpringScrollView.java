/*
 * Adds a pull-down spring on top of a vertical scroll view. While the content is at its top, a
 * mostly vertical downward drag becomes scrollOffset, capped at maxDragDistance and reported to
 * the listener as progress from 0 to 1. The two touch handlers share the dragging, overscrolled
 * and touchDown state. On release, springBack starts the Scroller, and computeScroll feeds its
 * value back until the offset reaches 0.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.garrira.android.ui.SimpleVerticalScrollView;

public class SpringScrollView extends SimpleVerticalScrollView {

    /**
     * This is the platform paging touch slop, scaled for the screen; a vertical move must exceed
     * it to start a drag.
     */
    int touchSlop;

    /**
     * Stays 0 until setDragMaxDistance is called. While it is 0, the guards in both touch handlers
     * hand every non-dragging event to the base class.
     */
    int maxDragDistance = 0;
    int scrollOffset = 0;
    float progress = 0.0f;

    float moveSpeed = 0.6f;

    boolean trackEnabled = true;
    boolean dragging = false;
    boolean overscrolled = false;

    PointF touchDown = new PointF();

    Scroller scroller = null;
    OnSpringScrollListener listener = null;

    public interface OnSpringScrollListener {
        void onProgressChanged(View sourceView, float progress);

        void onScrolled(View sourceView, int left, int top, int oldLeft, int oldTop);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSpringMoveSpeed(float moveSpeed) {
        // Values outside the range 0 to 2, both ends excluded, are ignored.
        if (moveSpeed > 0 && moveSpeed < 2) {
            this.moveSpeed = moveSpeed;
        }
    }

    public void setDragMaxDistance(int dragMaxDistance) {
        this.maxDragDistance = dragMaxDistance;
    }

    public void setSpringTrackEnable(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    private void init(Context context) {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // spring tracking disabled, use default behaviour
        if (!trackEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int currentScrollY = getScrollY();
        // Falls back to the base class on release or cancel, once the content has scrolled at all,
        // or when not dragging and maxDragDistance is 0 or less at the top. A pending offset is
        // sprung back first.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || currentScrollY > 0
                || (!dragging && currentScrollY >= maxDragDistance)) {
            dragging = false;

            // if were scrolled down, animate to original position
            if (scrollOffset > 0) {
                springBack();
            }

            return super.onInterceptTouchEvent(ev);
        }

        // pull mode
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown.set(ev.getX(), ev.getY());

            // computeScrollOffset refreshes the finished flag, so a touch landing mid-spring stops
            // the spring and resumes dragging from here.
            scroller.computeScrollOffset();

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                dragging = true;
                overscrolled = false;
                // From here on, touchDown.x holds the raw Y where the drag is anchored, and
                // onTouchEvent keeps the latest raw Y in touchDown.y; their difference is the drag
                // distance.
                touchDown.x = touchDown.y = ev.getRawY();
            } else {
                scrollOffset = 0;
            }
        } else if (!dragging && action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - touchDown.x;
            float dy = ev.getY() - touchDown.y;

            float adx = Math.abs(dx);
            float ady = Math.abs(dy);

            // were a bit more restrictive regarding horizontal drags
            if (ady > touchSlop && (0.5f * ady) > adx) {
                ViewParent vp = getParent();
                if (vp != null) {
                    vp.requestDisallowInterceptTouchEvent(true);
                }

                // were potentially starting to drag
                dragging = true;
                overscrolled = false;
                scrollOffset = 0;
                touchDown.x = touchDown.y = ev.getRawY();
            }
        }

        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // allow vertical scroll view to do the right thing
        if (!trackEnabled) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int currentScrollY = getScrollY();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || currentScrollY > 0
                || (!dragging && currentScrollY >= maxDragDistance)) {
            dragging = false;

            if (scrollOffset > 0) {
                springBack();
            }

            return super.onTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            touchDown.set(ev.getX(), ev.getY());

            scroller.computeScrollOffset();

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                dragging = true;
                overscrolled = false;
                touchDown.x = ev.getY();
            } else {
                scrollOffset = 0;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                touchDown.y = ev.getRawY();
                // The distance is positive while the finger is below the anchor.
                applyDrag(touchDown.y - touchDown.x);
            } else {
                float dx = ev.getX() - touchDown.x;
                float dy = ev.getY() - touchDown.y;

                float adx = Math.abs(dx);
                float ady = Math.abs(dy);

                // overscrolled is set when the finger went back above the anchor, so the next move
                // restarts a drag at once without passing the slop.
                if (overscrolled || (ady > touchSlop && (0.5f * ady) > adx)) {
                    ViewParent vp = getParent();
                    if (vp != null) {
                        vp.requestDisallowInterceptTouchEvent(true);
                    }

                    // were potentially starting to drag
                    dragging = true;
                    overscrolled = false;
                    scrollOffset = 0;
                    touchDown.x = touchDown.y = ev.getRawY();
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;

            // snap back while scrolling is allowed
            if (scrollOffset > 0) {
                springBack();
            }
        }

        // Events are consumed here only while dragging at the top; otherwise the base class
        // scrolls as usual.
        return (dragging && currentScrollY <= 0) || super.onTouchEvent(ev);
    }

    private void applyDrag(float distance) {

        float scrolldist = distance * moveSpeed;
        // Moving above the anchor ends the drag and flags overscrolled, and the offset clamps to
        // 0.
        if (scrolldist < 0) {
            overscrolled = true;
            dragging = false;
        } else if (scrolldist > maxDragDistance) {
            // Past the cap, the anchor follows the finger, so pulling back reacts at once. With
            // maxDragDistance 50 and speed 0.6, the anchor stays about 83px above the finger and
            // the offset stays at 50.
            touchDown.x = touchDown.y - maxDragDistance / moveSpeed;
        }

        scrollOffset = Math.min(Math.max(Math.round(scrolldist), 0), maxDragDistance);
        notifyProgress(scrollOffset);
    }

    private void springBack() {
        // linear approximation
        int duration = Math.min((int) ((float) (scrollOffset * 800) / maxDragDistance), 120);
        scroller.startScroll(0, scrollOffset, 0, -scrollOffset, duration);
        invalidate();
    }

    private void notifyProgress(int _scrollOffset) {
        // Progress is the offset over maxDragDistance, so it runs from 0 to 1, and the listener
        // hears only actual changes.
        float nbp = (float) _scrollOffset / (float) maxDragDistance;
        if (nbp != progress) {
            progress = nbp;

            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setOnSpringScrollListener(OnSpringScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Each frame of the spring-back updates scrollOffset from the scroller, reports progress
        // and asks for the next frame, down to 0.
        if (trackEnabled && scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            notifyProgress(scrollOffset);
            invalidate();
        }
    }

}
