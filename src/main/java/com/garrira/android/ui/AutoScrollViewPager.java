/*
 * Advances one page every autoScrollDuration ms by posting scrollRunnable on its handler; the
 * runnable reposts itself before each move. Touch down pauses scrolling and touch up or cancel
 * resumes it. Attaching, detaching and setAdapter start or cancel the runnable, and
 * startAutoScroll removes any pending post first so only one stays queued.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.Map;

public class AutoScrollViewPager extends ViewPager {

	private int autoScrollDuration = 4000;

	private boolean scrollAllowed = true;

	private boolean autoScrollEnabled = true;

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoScrollDuration(int duration) {
		this.autoScrollDuration = duration;
	}

	public void setAutoScroll(boolean enable) {
		if (this.autoScrollEnabled != enable) {
			this.autoScrollEnabled = enable;
			if (autoScrollEnabled) {
				startAutoScroll();
			} else {
				stopAutoScroll();
			}
		}
	}

	public int getCount() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Besides removing the pending post, clearing scrollAllowed makes any runnable that
			// still fires skip its move.
			scrollAllowed = false;
			stopAutoScroll();
		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			scrollAllowed = true;
			startAutoScroll();
		}

		// The event reaches ViewPager only when there is a page or a child and the adapter has
		// pages. Exceptions from it are reported through EventTracker and swallowed, and the
		// method returns false.
		if (getCurrentItem() != 0 || getChildCount() != 0) {
			if (getCount() > 0) {
				try {
					result = super.dispatchTouchEvent(event);
				}catch (Exception e)
				{
					EventTracker.trackEvent("exception", "AutoScrollViewPager_Exception", (Map) null);
				}
			}
		}

		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getHandler() != null && this.getCount() > 0) {
			scheduleScroll(false);
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		if (getHandler() != null) {
			getHandler().removeCallbacks(scrollRunnable);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Scrolling runs only with more than one page.
		if(getCount() > 1){
			startAutoScroll();
		}else{
			stopAutoScroll();
		}
	}

	private void scrollToNext() {
		if (scrollAllowed) {
			// Moves forward one page with animation and never wraps; looping depends on the
			// adapter's large count.
			setCurrentItem(getCurrentItem() + 1);
		}
	}

	// post the next auto scroll, and move to the next page now if execute is set
	private void scheduleScroll(boolean execute) {
		if (getHandler() != null) {
			// Posts the next step before moving, so the chain continues after this page change.
			getHandler().postDelayed(scrollRunnable, autoScrollDuration);
		}
		if (execute) {
			scrollToNext();
		}
	}

	public void startAutoScroll() {
		stopAutoScroll();
		if (getCount() > 1) {
			scheduleScroll(false);
		}
	}

	public void stopAutoScroll() {
		if (getHandler() != null) {
			getHandler().removeCallbacks(scrollRunnable);
		}
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// When paused or disabled nothing is reposted, so the chain stops until
			// startAutoScroll runs again.
			if (scrollAllowed && autoScrollEnabled) {
				scheduleScroll(true);
			}
		}
	};
}
