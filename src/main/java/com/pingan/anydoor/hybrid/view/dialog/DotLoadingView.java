/*
 * Shows a row of dots that hop one after another as a loading indicator. The dots come from an
 * inflated layout and are gathered once inflation finishes; that step also builds the single
 * shared jump animation. When the animation ends on one dot, its listener clears that dot and
 * restarts the same animation on the next dot, wrapping back to the first. start() and stop() flip
 * isStart, and the listener reads that flag to decide whether the chain goes on.
 */
package com.pingan.anydoor.hybrid.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

import java.util.ArrayList;

/**
 * 小圆点加载View
 */
public class DotLoadingView extends LinearLayout {

	/**
	 * One animation object is reused for every dot; only one dot moves at any moment.
	 */
	private TranslateAnimation mJumpAnim;

	/**
	 * Holds the six dots in layout order; it is empty until onFinishInflate runs.
	 */
	private ArrayList<ImageView> mDots = new ArrayList<ImageView>();

	/**
	 * Index of the dot that is jumping now, from 0 to mDots.size() - 1.
	 */
	private int mIndex = 0;
	private boolean isStart = false;

	private Context mContext;

	private DisplayMetrics mDisplay;

	public DotLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mDisplay = getResources().getDisplayMetrics();
		initView(context);
	}

	public DotLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mDisplay = getResources().getDisplayMetrics();
		initView(context);
	}

	public DotLoadingView(Context context) {
		super(context);
		this.mContext = context;
		mDisplay = getResources().getDisplayMetrics();
		initView(context);
	}

	private void initAnimation() {
		// The vertical offset is -70 divided by the density, so with density 2 the dot rises -34
		// px, since -35 + 0.5 = -34.5 is truncated toward zero.
		mJumpAnim = new TranslateAnimation(0, 0, 0,
				px2dip(mContext, -70));
		mJumpAnim.setDuration(100);
		mJumpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// With one repeat in REVERSE mode, the dot goes up and comes back down, which takes 200 ms
		// per dot.
		mJumpAnim.setRepeatCount(1);
		mJumpAnim.setRepeatMode(Animation.REVERSE);
		mJumpAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once stop() has cleared the flag, the chain ends here and no further dot starts.
				if (isStart) {
					mIndex++;

					ImageView img = null;
					if (mIndex > 0) {
						img = mDots.get(mIndex - 1);
						img.clearAnimation();
					}
					// After the last dot (index 5) ends, mIndex becomes 6, dot 5 is cleared, and
					// the index wraps to 0.
					if (mIndex == mDots.size()) {
						mIndex = 0;
					}
					// Restarting the animation that just finished moves it onto the next dot.
					img = mDots.get(mIndex);
					img.startAnimation(animation);
				}
			}
		});
	}

	private void initView(Context context) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		JarResources.inflate((Activity) mContext, R.layout.layout_dot_loading, this);
	}

	/**
	 * px转dip
	 * @param context
	 * @param pxValue
	 * @return
	 */
	private int px2dip(Context context, float pxValue) {
		// Divides by the screen density and adds 0.5 before the int cast, so results round half-up
		// for positive values and toward zero for negative ones.
		final float scale = mDisplay.density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取加载状态
	 * @return
	 */
	public boolean isStart() {
		return isStart;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The dots and the animation are set up only here, so start() relies on this view having
		// been inflated from XML first.
		ImageView dot1 = (ImageView) findViewById(R.id.dot_1);
		ImageView dot2 = (ImageView) findViewById(R.id.dot_2);
		ImageView dot3 = (ImageView) findViewById(R.id.dot_3);
		ImageView dot4 = (ImageView) findViewById(R.id.dot_4);
		ImageView dot5 = (ImageView) findViewById(R.id.dot_5);
		ImageView dot6 = (ImageView) findViewById(R.id.dot_6);


		mDots.add(dot1);
		mDots.add(dot2);
		mDots.add(dot3);
		mDots.add(dot4);
		mDots.add(dot5);
		mDots.add(dot6);
		initAnimation();
	}

	/**
	 * 开始加载
	 */
	public void start() {
		// Calling start() again while running does nothing; the chain resumes from mIndex, which
		// stop() resets to 0.
		if (!isStart) {
			isStart = true;
			ImageView img = mDots.get(mIndex);
			img.startAnimation(mJumpAnim);
		}
	}

	/**
	 * 结束加载
	 */
	public void stop() {
		if (isStart) {
			// The flag is cleared before the animations are cleared, so the end listener cannot
			// chain on to another dot.
			isStart = false;
			for (ImageView img : mDots) {
				img.clearAnimation();
			}
			mIndex = 0;
		}
	}
}
