/*
 * Shows and hides a target view with a pair of animations, driven by touches and by movement of
 * the root view. onTouch records whether a finger is down and, on release or cancel, requests the
 * show animation, marking it pending if it cannot start. onRootViewLayout requests the hide
 * animation while touching and the movement passes touchSlop; otherwise it posts a delayed retry
 * of a pending show. The state field, updated by the animation listener, makes playAnimation
 * refuse to interrupt a running animation unless forced.
 */
package com.garrira.android.v2.fund;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.garrira.android.util.Logger;

import service.garrira.controller.GarriraRootViewController;

public class TouchAnimationHelper implements View.OnTouchListener, FundRootViewCallback {

	/**
	 * The codes are ordered 1 to 4, and the checks state < STATE_HIDING and state > STATE_SHOWN
	 * depend on that order.
	 */
	private static int STATE_SHOWING = 1;
	private static int STATE_SHOWN = 2;
	private static int STATE_HIDING = 3;
	private static int STATE_HIDDEN = 4;

	Animation showAnimation;
	Animation hideAnimation;
	int state = 0;
	int touchSlop = 0;
	boolean touching = false;
	boolean postPending = false;
	/**
	 * Set when a requested show could not start; retried on a later layout pass or animation end.
	 */
	boolean pendingShow = false;
	View target = null;

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (TouchAnimationHelper.this.showAnimation == animation) {
				state = STATE_HIDING;
			} else {
				state = STATE_SHOWING;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (TouchAnimationHelper.this.showAnimation == animation) {
				state = STATE_HIDDEN;
			} else {
				state = STATE_SHOWN;
				if (pendingShow) {
					pendingShow = false;
					Logger.debug("FundTouch", "wait show started " + (!touching));
					if (!touching) {
						playAnimation(true, false);
					}
				}
			}
		}
	};

	public TouchAnimationHelper(View target, boolean initHidden) {
		this.target = target;
		state = initHidden ? STATE_HIDDEN : STATE_SHOWN;
	}

	/**
	 * Rebinds to a new target and resets the touch and pending flags; the animations, listener and
	 * touchSlop are kept.
	 */
	public void attach(View target, boolean initHidden) {
		this.target = target;
		state = initHidden ? STATE_HIDDEN : STATE_SHOWN;

		touching = false;
		postPending = false;
		pendingShow = false;

	}

	public View getTarget() {
		return this.target;
	}

	public void setAnimations(Animation show, Animation hide) {
		showAnimation = show;
		hideAnimation = hide;

		if (hideAnimation != null) {
			hideAnimation.setDuration(350);
		}
		if (showAnimation != null) {
			showAnimation.setDuration(350);
		}
	}

	public boolean hasAnimations() {
		return showAnimation != null && hideAnimation != null;
	}

	/**
	 * Returns true only when an animation actually started; fillAfter keeps its final frame on the
	 * view. While state is STATE_SHOWING or STATE_HIDING the request is refused unless forceCancle
	 * is true, in which case the running animation is cleared first.
	 */
	public boolean playAnimation(boolean show, boolean forceCancle) {
		if (target != null) {
			Animation animation = show ? showAnimation : hideAnimation;
			if (animation != null) {
				if (animationListener != null) {
					animation.setAnimationListener(animationListener);
				}
				animation.setFillAfter(true);

				boolean pending = (state == STATE_SHOWING || state == STATE_HIDING);
				if (forceCancle || !pending) {
					target.clearAnimation();
					target.startAnimation(animation);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onRootViewLayout(GarriraRootViewController controller, int l, int t, int oldl, int oldt) {
		final float dy = Math.abs(t - oldt);
		final float dx = Math.abs(l - oldl);

		if (touching) {
			if (dy > touchSlop) {
				Logger.debug("FundTouch", "web scroll dy=" + dy + ",dx=" + dx);
				if (state > STATE_SHOWN) {
					playAnimation(false, false);
				}
			}
		} else if (state < STATE_HIDING && !postPending && (pendingShow)) {
			postPending = true;
			pendingShow = false;
			// Delay grows with movement: with density 3, touchSlop is 6, so dy 30 gives 30/6*10 =
			// 50 ms and dy 150 gives 250, capped at 200.
			final int delay = Math.min(200, (int) (((dy) / touchSlop) * 10));
			if (target != null) {
				Logger.debug("FundTouch", "dy=" + dy + ", beyond shrelod=" + (dy > touchSlop)
						+ ",scrolling post show in " + delay);
				target.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!touching) {
							// If the show still cannot start, pendingShow is set again so a later
							// layout pass or animation end retries it.
							pendingShow = !playAnimation(true, false);
							Logger.debug("FundTouch", "post show result=" + (!pendingShow));
						} else {
							Logger.debug("FundTouch", "post show failed for touch keeper is true");
						}
						postPending = false;
					}
				}, delay);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			if (touchSlop == 0 && target != null) {
				// Computed once, on the first down, as 2 dp in pixels; density 3 gives 6.
				touchSlop = (int) (2 * target.getResources().getDisplayMetrics().density);
			}
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			touching = false;
			if (state < STATE_HIDING) {
				pendingShow = !playAnimation(true, false);
				if (pendingShow) {
					Logger.debug("FundTouch", "action cancle ,state=" + state + " wait for show");
				}
			}
		}
		return false;
	}
}
