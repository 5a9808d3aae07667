/*
 * ViewPager that ignores touch paging until setScanScroll(true) is called.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanSetScrollViewPager extends ViewPager {

	private boolean scanScroll = false;

	public CanSetScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否允许滑动
	 */
	public void setScanScroll(boolean isScan) {
		this.scanScroll = isScan;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While scrolling is disabled, both handlers return false, so touches pass through to the
		// pages and parent views untouched.
		return scanScroll ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scanScroll ? super.onInterceptTouchEvent(event) : false;
	}

}
