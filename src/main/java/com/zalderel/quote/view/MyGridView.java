/*
 * Makes a GridView measure tall enough for all its rows and ignore drags, so it can sit inside a
 * scrolling parent without scrolling itself.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the bits MeasureSpec leaves beside its two mode
		// bits.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming MOVE blocks the grid's own scrolling while down and up still arrive, so taps
		// keep working.
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
