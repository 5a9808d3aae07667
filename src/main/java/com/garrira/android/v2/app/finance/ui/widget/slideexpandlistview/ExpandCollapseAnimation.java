/*
 * Animates a view sliding open or shut by moving its bottom margin between minus its measured
 * height and zero on every frame. The constructor fixes the start margin and makes the view
 * visible; applyTransformation then moves the margin toward the end value and, when a collapse
 * finishes, hides the view with GONE.
 */
package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrira.android.util.Logger;

public class ExpandCollapseAnimation extends Animation {
	private View view;
	private int viewHeight;
	private ViewGroup.MarginLayoutParams layoutParams;
	private int expandMode;

	/**
	 * The view must already be measured and must carry MarginLayoutParams, or the cast fails. Mode
	 * 0 starts fully hidden, at margin -height; any other mode starts fully shown, at margin 0.
	 */
	public ExpandCollapseAnimation(View view, int expandMode) {
		this.view = view;
		this.viewHeight = this.view.getMeasuredHeight();
		this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		this.expandMode = expandMode;

		if (this.expandMode == 0) {
			this.layoutParams.bottomMargin = -this.viewHeight;
		}
		else {
			this.layoutParams.bottomMargin = 0;
		}

		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		if (interpolatedTime < 1.0f) {

			if (expandMode == 0) {
				// With a height of 200 at time 0.25, expanding gives -200 + 50 = -150 and
				// collapsing gives -50.
				layoutParams.bottomMargin = -viewHeight + (int) (viewHeight * interpolatedTime);
			}
			else {
				layoutParams.bottomMargin = -(int) (viewHeight * interpolatedTime);
			}

			Logger.debug("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin);
			view.requestLayout();
		}
		else {
			if (expandMode == 0) {
				layoutParams.bottomMargin = 0;
				view.requestLayout();
			}
			else {
				layoutParams.bottomMargin = -viewHeight;
				view.setVisibility(View.GONE);
				view.requestLayout();
			}
		}
	}

}
