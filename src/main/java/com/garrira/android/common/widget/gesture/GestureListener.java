/*
 * Gesture listener with empty GestureCallback handlers for scroll, fling and scale, meant to be
 * overridden selectively. onSingleTapUp2 ignores its flag and defers to the base tap handling.
 */
package com.garrira.android.common.widget.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener implements GestureCallback  {

	@Override
	public void onScroll2(float x1, float y1, float x2, float y2) {
		
	}

	@Override
	public void onFling2(float x1, float y1, float velocityX, float velocityY) {
		
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		
	}

	public boolean onSingleTapUp2(MotionEvent e, boolean isSubClk) {
		return super.onSingleTapUp(e); 
	}

}
