/*
 * Loops a loading animation: a card rotates, grows and falls by innerHeight minus 10 pixels, then
 * two bag views pulse and the cards inside them bounce while the next fall starts. Each cycle is
 * driven by the rotate set's end listener, which rebuilds all three animator sets and starts them
 * again. The paused flag gates every restart, and onDetachedFromWindow pauses, cancels and drops
 * the view references to end the loop.
 */
package com.garrira.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;

import com.garrira.android.R;

public class ProgressViewInner extends FrameLayout {

	private View rotateCard;
	private View bagTop;
	private View bagBottom;
	private View cardInBagTop;
	private View cardInBagBottom;

	private AnimatorSet scaleAnimator;

	private AnimatorSet translateAnimator;

	private AnimatorSet rotateAnimator;
	/**
	 * Fall distance base in pixels, read from the progress_inner_height dimension.
	 */
	private int innerHeight;

	public ProgressViewInner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressViewInner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The layout is inflated without a parent, so the views stay detached until addView below.
		View root = LayoutInflater.from(context).inflate(R.layout.progress_view_inner, null);
		rotateCard = root.findViewById(R.id.rotate_card);
		bagTop = root.findViewById(R.id.bag_top);
		bagBottom = root.findViewById(R.id.bag_bottom);
		cardInBagTop = root.findViewById(R.id.card_in_bag_top);
		cardInBagBottom = root.findViewById(R.id.card_in_bag_bottom);
		innerHeight = context.getResources().getDimensionPixelOffset(R.dimen.progress_inner_height);
		// Clears paused so the first check in startRotate lets the first cycle run.
		resume();
		this.addView(root);
		startAnimations();
		startRotate();
	}

	/**
	 * Rebuilds the rotate, scale and translate animator sets.
	 */
	private void startAnimations() {
		buildRotateAnimator();
		buildScaleAnimator();
		buildTranslateAnimator();
	}

	private void buildTranslateAnimator() {
		// With one cycle the value follows a full sine, so translationY goes 0 to -8, back through
		// 0 to +8 and returns to 0, a bounce that ends where it began.
		CycleInterpolator interpolator = new CycleInterpolator(1);
		translateAnimator = new AnimatorSet();
		ObjectAnimator animator = ObjectAnimator.ofFloat(cardInBagTop, "translationY", 0,
		        -8);
		animator.setDuration(200);
		animator.setInterpolator(interpolator);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(cardInBagBottom, "translationY",
		        0, -10);
		animator2.setDuration(250);
		animator2.setInterpolator(interpolator);
		translateAnimator.playTogether(animator, animator2);
	}

	private void buildScaleAnimator() {
		scaleAnimator = new AnimatorSet();
		// Values 1, 1.1, 1 make a 400 ms pulse that returns each bag to its normal size.
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(bagBottom, "scaleX", 1, 1.1f, 1);
		animator2.setDuration(400);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(bagBottom, "scaleY", 1, 1.1f, 1);
		animator3.setDuration(400);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(bagTop, "scaleX", 1, 1.1f, 1);
		animator4.setDuration(400);
		ObjectAnimator animator5 = ObjectAnimator.ofFloat(bagTop, "scaleY", 1, 1.1f, 1);
		animator5.setDuration(400);
		scaleAnimator.playTogether(animator2, animator3, animator4, animator5);
	}

	private void buildRotateAnimator() {
		rotateAnimator = new AnimatorSet();
		ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(rotateCard, "rotation", 0,
		        90);
		rotateAnimator1.setDuration(1000);
		// The card ends innerHeight - 10 pixels below its start, e.g. 80 px for a 90 px dimension.
		ObjectAnimator translate = ObjectAnimator.ofFloat(rotateCard, "translationY", 0,
		        innerHeight - 10);
		translate.setDuration(1000);
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rotateCard, "scaleX", 0.5f,
		        1f);
		scaleXAnimator.setDuration(500);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rotateCard, "scaleY", 0.5f,
		        1f);
		scaleYAnimator.setDuration(500);
		// Keyframes 0.25, 0.25, 1 hold the card faint for about the first half of the 333 ms, then
		// fade it in fully.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rotateCard, "alpha", 0.25f,
		        0.25f, 1f);
		alphaAnimator.setDuration(333);
		rotateAnimator.playTogether(rotateAnimator1, translate, scaleXAnimator,
		        scaleYAnimator, alphaAnimator);
		// Set on the AnimatorSet, this interpolator is applied to every child animator, so the
		// whole fall speeds up.
		rotateAnimator.setInterpolator(new AccelerateInterpolator());
		rotateAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				startAnimations();
				startRotate();
				startBagAnimations();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Gates every restart; set by pause and cleared by resume.
	 */
	private boolean paused;

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void startRotate() {
		if (paused == true) {
			return;
		}
		// References are nulled on detach, so this stops a start after that.
		if (rotateCard == null) {
			return;
		}
		rotateAnimator.start();
	}

	private void startBagAnimations() {
		if (paused == true) {
			return;
		}
		// Returns quietly once detach has cleared the view references.
		if (bagTop == null || bagBottom == null || cardInBagTop == null
		        || cardInBagBottom == null) {
			return;
		}
		scaleAnimator.start();
		translateAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Must precede the cancels: cancelling a running rotate set fires onAnimationEnd, which
		// would otherwise start another cycle.
		pause();
		scaleAnimator.cancel();
		translateAnimator.cancel();
		rotateAnimator.cancel();
		// Dropping the views makes the null checks in the start methods skip any later start.
		rotateCard = null;
		bagTop = null;
		bagBottom = null;
		cardInBagTop = null;
		cardInBagBottom = null;
	}
}
