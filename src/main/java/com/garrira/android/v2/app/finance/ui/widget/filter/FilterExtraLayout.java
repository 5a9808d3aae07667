/*
 * A LinearLayout for inflation from XML whose two constructors and inflate callback only forward
 * to the platform class, adding no state or behavior of its own.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FilterExtraLayout extends LinearLayout {

	public FilterExtraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterExtraLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
