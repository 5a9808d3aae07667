/*
 * EditText that, while it is being touched, asks its parent ScrollView not to intercept touch
 * events, so a drag inside the field scrolls the text rather than the page. setParentScrollView
 * must be called before the first touch arrives.
 */
package com.garrira.android.v2.app.consultant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

public class ScrollEditText extends EditText {
	private ScrollView parentScrollView;

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				getParentScrollView().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParentScrollView().requestDisallowInterceptTouchEvent(false);
				break;
		}
		return super.onTouchEvent(event);
	}


	public ScrollView getParentScrollView() {
		return parentScrollView;
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

}
