/*
 * Animates a view so it expands from a band at a given top offset to fill the whole height. Each
 * frame shrinks both margins linearly toward zero and adds the amount they shrank to the view's
 * height. It edits the view's own MarginLayoutParams in place and notifies a listener when the
 * animation reaches its end.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrira.android.util.helper.DensityUtil;

public class MarginAnimation extends Animation {

	private View targetView;
	private int totalHeight;
	private int topMargin;
	private int bottomMargin;
	private int previousTopMargin;
	private int previousBottomMargin;
	private int initialTopMargin = 0;
	/**
	 * Must equal the block height FreshGuideOverlay uses, since the bottom margin is derived from
	 * it.
	 */
	private int guideHeight = DensityUtil.dpToPx(170.0F);
	private MarginLayoutParams layoutParams;
	private boolean animationEnded = false;

	OnAnimationEndListener listener;

	public MarginAnimation(Context context, int totalHeight, int initialTopMargin, View targetView, OnAnimationEndListener listener) {
		this.listener = listener;

		this.totalHeight = totalHeight;
		this.initialTopMargin = initialTopMargin;
		this.targetView = targetView;

		// The view must already carry MarginLayoutParams, or this cast fails.
		this.layoutParams = (MarginLayoutParams) this.targetView.getLayoutParams();

		this.layoutParams.height = guideHeight;
		this.layoutParams.topMargin = initialTopMargin;
		// Resets the view to the starting layout so every run begins from the same band.
		this.layoutParams.bottomMargin = this.totalHeight - initialTopMargin - guideHeight;
		this.targetView.setLayoutParams(layoutParams);
		this.targetView.requestLayout();

		this.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Both margins fall linearly to 0 at interpolatedTime 1, truncated by the int cast. With
		// initialTopMargin 300 and a bottom span of 190, t = 0.5 gives 150 and 95.
		topMargin = (int) (initialTopMargin * (1.0f - interpolatedTime));
		bottomMargin = (int) ((totalHeight - initialTopMargin - guideHeight) * (1.0f - interpolatedTime));
		this.layoutParams.topMargin = topMargin;
		this.layoutParams.bottomMargin = bottomMargin;

		// Grow the view by the amount the margins shrank since the last frame
		int height = layoutParams.height;
		// A previous margin of 0, as before the first frame, adds nothing. Going from t = 0.4
		// (180, 114) to t = 0.5 (150, 95) grows the height by 30 + 19 = 49.
		int topMarginPx = previousTopMargin == 0 ? 0 : Math.abs(previousTopMargin - topMargin);
		int bottomMarginPx = previousBottomMargin == 0 ? 0 : Math.abs(previousBottomMargin - bottomMargin);
		layoutParams.height = height + topMarginPx + bottomMarginPx;

		targetView.setLayoutParams(layoutParams);
		targetView.requestLayout();
		previousTopMargin = topMargin;
		previousBottomMargin = bottomMargin;
		// The listener fires only when interpolatedTime equals 1.0 exactly. animationEnded is
		// never cleared, so it fires at most once per instance.
		if (listener != null && interpolatedTime == 1.0f && !animationEnded) {
			animationEnded = true;
			listener.onAnimationEnd();
		}
	}
}
