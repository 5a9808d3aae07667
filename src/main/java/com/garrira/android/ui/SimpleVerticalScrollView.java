/*
 * A ScrollView that stops its parent from intercepting touches once it has been scrolled. It
 * intercepts a touch only when the normal ScrollView check agrees and the movement is mostly
 * vertical.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SimpleVerticalScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public SimpleVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once scrolled below the top, the parent is told not to intercept, so this view keeps the
        // gesture.
        if (getScrollY() > 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Because of the && operator, the gesture detector only sees events that ScrollView
        // already wants to intercept.
        return (super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev));
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical wins only when it is strictly larger. For example, distances of 10 down and
            // 4 across give true, and 5 and 5 give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
