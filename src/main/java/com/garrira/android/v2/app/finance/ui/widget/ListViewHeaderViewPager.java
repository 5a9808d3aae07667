/*
 * A ViewPager meant to sit inside a scrolling parent such as a list header. After setParent has
 * been given that parent, every dispatch, intercept and touch call asks it not to intercept, so
 * horizontal swipes stay with the pager. Without setParent it behaves as a plain ViewPager.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ListViewHeaderViewPager extends ViewPager {

    private ViewGroup parentView;
    
    public ListViewHeaderViewPager(Context context) {
        super(context);
    }
    
    public ListViewHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setParent(ViewGroup parent) {
        parentView = parent;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is repeated on each event because the parent clears it whenever a new
        // gesture begins.
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}
