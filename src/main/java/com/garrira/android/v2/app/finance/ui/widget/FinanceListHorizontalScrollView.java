/*
 * A horizontal scroller that tracks whether it sits at its left or right end, and while it does,
 * lets the parent take over the touch stream. onScrollChanged updates the two edge flags from the
 * scroll position and passes the positions to an optional scroll listener. dispatchTouchEvent
 * reads those flags on every event. onTouchEvent reports presses and releases to an optional touch
 * listener.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FinanceListHorizontalScrollView extends HorizontalScrollView {

    private TouchListener touchListener;
    private boolean atEnd = false;
    /**
     * atStart starts false, so until the first scroll dispatchTouchEvent does not hand the touch
     * stream back to the parent.
     */
    private boolean atStart;
    private ScrollListener scrollListener;

    public FinanceListHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceListHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP are reported. Moves and cancels reach the superclass with
        // no callback, and every event is passed on to the superclass.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (touchListener != null) {
                touchListener.onTouchDown(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchListener != null) {
                touchListener.onTouchUp(ev);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The largest scroll offset is the first child's width minus this view's width: a 1500 px
        // child in a 1080 px view is at the end when scrollX is 420. This line needs a child at
        // index 0.
        int delta = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
        if (getScrollX() == 0) {
            atStart = true;
            atEnd = false;
        } else if (getScrollX() == delta) {
            atStart = false;
            atEnd = true;
        } else {
            atStart = false;
            atEnd = false;
        }
        
        if (this.scrollListener != null) {
            this.scrollListener.onScrolled(l, oldl);
        }
    }
    
    // At either edge, let the parent intercept touch events again
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((atStart || atEnd) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public interface TouchListener {
        void onTouchDown(MotionEvent ev);
        void onTouchUp(MotionEvent ev);
    }
    
    public interface ScrollListener {
        void onScrolled(int l, int oldl);
    }
    
    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    
    public void setOnKeyUpDownListener(TouchListener listener) {
        this.touchListener = listener;
    }
}
