/*
 * A ScrollView for layouts where a child taking focus, such as an input field, must not move the
 * scroll position.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 始终返回0，不自动滚动以显示获得焦点的子视图
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rectangle) {
		return 0;
	}
}
