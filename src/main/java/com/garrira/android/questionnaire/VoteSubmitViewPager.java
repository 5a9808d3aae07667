/*
 * A pager whose swipe paging is off by default. While scrollable is false it neither intercepts
 * nor handles touches, so pages change only through code calls, and touches still reach the child
 * views.
 */
package com.garrira.android.questionnaire;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VoteSubmitViewPager extends ViewPager {

    private boolean scrollable = false;

    public VoteSubmitViewPager(Context context) {
        super(context);
    }

    public VoteSubmitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling the superclass leaves the event to the pager's children
        // or parent.
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
}
