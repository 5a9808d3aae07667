/*
 * Catches touches on an empty area so that a press there hides the soft keyboard, while every
 * other motion goes through normal LinearLayout handling.
 */
package com.pingan.anydoor.nativeui.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * 空白区域: 点击该区域键盘收起，不做其他操作
 */
public final class BlankView extends LinearLayout
{
	/**
	 * Fetched from the context on the first press and reused for later presses.
	 */
	private InputMethodManager inputMethodManager;
	private static final String TAG = "BlankView";
	
	public BlankView(Context context)
	{
		super(context);
	}
	
	private BlankView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}
	// 点击该区域，键盘收起来
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		boolean result = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
				// Returning false leaves the press unconsumed, so the rest of this gesture is not
				// delivered here and no click fires on this view.
				result = false;
			} break;
			default: {
				result = super.onTouchEvent(ev);
			}
		}
		return result;
	}
}
