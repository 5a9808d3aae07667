/*
 * ExpandableListView for use inside a scrolling parent: it measures to its full content height
 * instead of scrolling itself.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CompatibleScrollviewExpandableListView extends ExpandableListView {
	public CompatibleScrollviewExpandableListView(Context context,
												  AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the MeasureSpec size bits, since the top two bits
		// hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The parent's width spec is passed on with an expanding height spec.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
