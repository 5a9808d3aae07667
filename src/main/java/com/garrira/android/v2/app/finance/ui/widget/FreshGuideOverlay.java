/*
 * Shows a full-screen translucent overlay, added directly to the activity's window manager, that
 * holds one white block. The block starts at a given offset and then grows to fill the area below
 * the 50dp top padding. show() builds the views on first use, adds the overlay, and posts a
 * message that starts a 300 ms MarginAnimation on the block 300 ms later. hide() removes the
 * overlay only while the shown flag is set. The caller's listener is handed to the animation so it
 * hears when the growth ends.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;

public class FreshGuideOverlay {

	/**
	 * Starting height of the block in pixels. MarginAnimation computes the same 170dp value, and
	 * the two must agree for the margins and height to add up to totalHeight.
	 */
	private static final int guideHeight = DensityUtil.dpToPx(170.0F);

	private Activity activity;
	private View guideView;
	private RelativeLayout overlayLayout;
	private WindowManager.LayoutParams overlayParams;
	private int topOffset = 0;
	private int totalHeight;
	private MarginAnimation animation;
	private boolean shown = false;
	private MarginAnimation.OnAnimationEndListener listener;

	/**
	 * Handles messages on the looper of the thread that created the overlay. show() posts to it so
	 * the animation starts 300 ms after the overlay is added rather than at once.
	 */
	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			animation.setDuration(300);
			guideView.startAnimation(animation);
		}
	};

	public FreshGuideOverlay(Activity activity, int totalHeight, int topOffset, View guideView, MarginAnimation.OnAnimationEndListener listener) {
		this.totalHeight = totalHeight;
		this.activity = activity;
		this.topOffset = topOffset;
		this.guideView = guideView;
		this.listener = listener;
	}

	public void show() {
		// On the first call overlayLayout is null, so initViews runs and replaces the view passed
		// to the constructor with a new white block.
		if (guideView == null || overlayLayout == null) {
			initViews();
		}
		activity.getWindowManager().addView(overlayLayout, overlayParams);
		shown = true;
		animationHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void initViews() {
		if (!shown) {
			overlayLayout = new RelativeLayout(activity);
			overlayParams = new WindowManager.LayoutParams();
			overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Not focusable, so key input keeps going to the activity window underneath.
			overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			overlayLayout.setBackgroundColor(activity.getResources().getColor(R.color.fresh_guide_bg));
			overlayLayout.setPadding(0, DensityUtil.dpToPx(50.0F), 0, 0);

			overlayParams.format = PixelFormat.TRANSLUCENT;
			overlayLayout.setLayoutParams(overlayParams);

			guideView = new View(activity);
			ViewGroup.MarginLayoutParams guideViewParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, guideHeight);
			guideViewParams.topMargin = topOffset;
			// Top margin, block height and bottom margin add up to totalHeight. For example,
			// totalHeight 1000, topOffset 300 and a 510 px block give a bottom margin of 190.
			guideViewParams.bottomMargin = totalHeight - topOffset - guideHeight;
			guideView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			guideView.setLayoutParams(guideViewParams);
			guideView.requestLayout();
			overlayLayout.addView(guideView);

			// Created after the block has its MarginLayoutParams, because the animation's
			// constructor reads and casts them.
			animation = new MarginAnimation(activity, totalHeight, topOffset, guideView, listener);
		}
	}

	public void hide() {
		if (shown && overlayLayout != null) {
			activity.getWindowManager().removeView(overlayLayout);
			shown = false;
		}
	}

}
