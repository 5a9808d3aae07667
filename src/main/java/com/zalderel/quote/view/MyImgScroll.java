/*
 * A ViewPager exposing curIndex through getCurIndex; curIndex, startIndex and endIndex are
 * package-visible and start at 0.
 */
package com.zalderel.quote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyImgScroll extends ViewPager {

	int startIndex = 0;
	int endIndex = 0;
	int curIndex = 0;

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public int getCurIndex() {
		return curIndex;
	}

}
