/*
 * A ScrollView that reports touch-down, touch-up and scroll changes to optional listeners. For one
 * user state it also hides or shows the main-screen plugin view through PAAnydoor. That state
 * holds when the user is logged in and AnyDoorHelper.isFinanceUser is set, or when the user is
 * logged out and AnyDoorHelper.isLoggedIn is set. A finger lift that leaves the content scrolled,
 * and at a new offset, hides the view; scrolling back to the top shows it. Interception also feeds
 * a gesture detector that accepts only mostly vertical drags.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.util.anydoor.AnyDoorHelper;
import com.pingan.anydoor.PAAnydoor;

public class VerticalScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrolled2(int vY, int cVY);
    }

    public interface TouchListener {
        void onTouchDown(MotionEvent event);

        void onTouchUp(MotionEvent event);
    }

    private GestureDetector gestureDetector;
    private ScrollListener scrollListener;
    private TouchListener touchListener;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    /**
     * Scroll offset recorded at the last ACTION_DOWN, compared against the offset at ACTION_UP.
     */
    private float downScrollY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
        if ((GarriraApplication.user.isLogin() && AnyDoorHelper.isFinanceUser)
                || (!GarriraApplication.user.isLogin() && AnyDoorHelper.isLoggedIn)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downScrollY = getScrollY();
                    break;
                case MotionEvent.ACTION_UP:
                    int scrollY = getScrollY();
                    // A down at offset 0 and an up at 120 hides the plugin view. An up at offset
                    // 0, or at the same offset as the down, does nothing.
                    if (scrollY != 0 && downScrollY != scrollY) {
                        PAAnydoor.getInstance().showMainScreenPluginView(-1, false);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the content is scrolled past the top, the parent may no longer intercept this
        // gesture.
        if (getScrollY() > 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Events seen during interception also reach the listeners and the downScrollY capture,
        // including events that a child goes on to consume.
        onTouchEvent(ev);
        // The non-short-circuit & makes the gesture detector see every event. Interception happens
        // only when both the ScrollView and the detector agree.
        return super.onInterceptTouchEvent(ev)
                & gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (((GarriraApplication.user.isLogin() && AnyDoorHelper.isFinanceUser)
                || (!GarriraApplication.user.isLogin() && AnyDoorHelper.isLoggedIn))) {
            // Fires only when the scroll reaches the top from elsewhere; 40 to 0 shows the view,
            // while 0 to 0 does not.
            if (t == 0 && t != oldt) {
                PAAnydoor.getInstance().showMainScreenPluginView(-1, true);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrolled2(t, oldt);
        }
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnKeyUpDownListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Claims the scroll only when it is mostly vertical; dx 3 and dy 10 return true, while
            // dx 10 and dy 3 return false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
