/*
 * Hosts the app list view with a black shade on top of it, anchored to the top or bottom edge
 * depending on whether the host position is "top". The list shrinks to 0.8 scale while the shade
 * shows at half alpha, and grows back to full size while the shade hides. Its vertical offset
 * switches between a default and an enlarged value. Most of this is driven by BusEvents received
 * after onAttachedToWindow registers the view, and the view reports its own state by posting
 * BusEvents. It also adds and removes an AppIndicateView guide placed from the list's first cell.
 */
package com.pingan.anydoor.nativeui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.Anim.DoraemonGuideManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;

@SuppressLint("ViewConstructor")
public class AppMaskView extends FrameLayout {

	private static final String TAG = "ParentLeftView";

	/**
	 * Scrolling app list, kept pinned to its top edge when mIsTop and to its bottom edge
	 * otherwise, by fullScroll calls after layout, scaling and offset changes.
	 */
	private AppView mUninstallAppView;
	/**
	 * Full-size black shade: alpha 0 hides it and 0.5 shows it, and it only takes clicks while
	 * reduceScale has shown it.
	 */
	private ImageView mShadeLayout;
	private FrameLayout.LayoutParams mShadeLayoutLp;

	/**
	 * Default vertical offset of the list, read from a dimension in init; applied as positive in
	 * top mode and negated in bottom mode.
	 */
	private int mBottomPading;

	/**
	 * Each scale method cancels the other animator if it is running, so only one writes the list's
	 * scale at a time.
	 */
	private ValueAnimator mReduceScale;
	private ValueAnimator mEnlargeScale;

	private Activity mActivity;
	/**
	 * Decides gravity, margin side, offset sign and scroll direction throughout the class.
	 */
	private boolean mIsTop;

	/**
	 * Non-null only while a guide is shown; showDuolaameng refuses to add a second one.
	 */
	private AppIndicateView mAppIndicateView;

	/**
	 * 滚动到边缘，无应用消息时显示多啦A萌，并通知入口状态
	 */
	public void startShuff() {
		if (mIsTop) {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_UP);
		} else {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_DOWN);
		}
		// Sampled once here so both delayed tasks below act on the same message state.
		final boolean hasMsg = hasMsg();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hasMsg) {
					showDuolaameng();
				}
			}
		}, 200);
		// A missing preference key also counts as first install, so event 58 is posted at once;
		// otherwise event 57 carries the sampled flag after 300 ms.
		Context context = getContext();
		// 无法获取上下文时按首次安装处理
		boolean firstInstall = context == null
				|| context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean(
						"sdk_first_install", true);
		if (firstInstall) {
			EventBus.getDefault().post(new BusEvent(58, null));
		} else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new BusEvent(57, hasMsg));
				}
			}, 300);
		}
	}

	public AppMaskView(Activity activity) {
		super(activity);
		init(activity);

	}

	/**
	 * 增大应用视图的偏移
	 */
	private void enlargePading() {
		// The enlarged offset is image height plus enlarged margin, e.g. 60 + 20 = 80, pushed down
		// in top mode and up in bottom mode; reducePading restores plus or minus mBottomPading.
		if (mIsTop) {
			ViewHelper
					.setTranslationY(
							mUninstallAppView,
							JarResources.getResources().getDimension(R.dimen.rym_msgcenter_imgview_height)
									+ JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter_enlarge));
		} else {
			ViewHelper
					.setTranslationY(
							mUninstallAppView,
							-(JarResources.getResources().getDimension(R.dimen.rym_msgcenter_imgview_height)
									+ JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter_enlarge)));
		}
		// Once registered, this view also handles event 40 itself, resizing the shade to the
		// list's new measured height.
		EventBus.getDefault().post(new BusEvent(40, null));
	}

	/**
	 * 放大应用视图，由小变大，并隐藏遮罩
	 */
	private void enlargeScale() {

		if (mIsTop) {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_UP);
		} else {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_DOWN);
		}

		// The shade hides and stops taking clicks immediately, before the scale-up starts.
		mShadeLayout.setClickable(false);
		ViewHelper.setAlpha(mShadeLayout, 0.0f);

		if (mReduceScale != null && mReduceScale.isRunning()) {
			mReduceScale.cancel();
		}

		mEnlargeScale = ValueAnimator.ofFloat(0.8f, 1.0f);
		mEnlargeScale.setDuration(200);

		mEnlargeScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float scaleValue = (Float) animation.getAnimatedValue();
				ViewHelper.setScaleX(mUninstallAppView, scaleValue);
				ViewHelper.setScaleY(mUninstallAppView, scaleValue);
			}

		});

		mEnlargeScale.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The guide appears only if isInScreen passes; event 57 is posted with false
				// either way.
				if (isInScreen()) {
					showDuolaameng();
				}
				EventBus.getDefault().post(new BusEvent(57, false));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// A list already at scale 1.0 gets no animation, so the end listener, the guide and event
		// 57 do not run.
		if (ViewHelper.getScaleX(mUninstallAppView) < 1.0f) {
			mEnlargeScale.start();
		}
	}

	/**
	 * 获取是否有应用消息
	 */
	private boolean hasMsg() {
		int size = MsgDisplayCache.getInstance().getSize();
		return size > 0;
	}

	private void init(Activity activity) {
		mActivity = activity;
		// Without resources nothing is built: the child fields stay null and no child is added.
		if (JarResources.getResources() == null) {
			return;
		}
		mUninstallAppView = new AppView(activity);
		mIsTop = "top".equals(PAAnydoor.getInstance().getPosition());
		mShadeLayout = new ImageView(getContext());
		mShadeLayout.setBackgroundColor(Color.BLACK);
		mShadeLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ViewHelper.setAlpha(mShadeLayout, 0.0f);
		// The default plugin width serves as the edge margin for both the list and the shade,
		// offsetting them from that edge by the same amount.
		int dmHeight = ScreenScale.getInstance().getDefaultPluginWidth();
		mBottomPading = (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int pading = (int) JarResources.getResources().getDimension(R.dimen.rym_layout_margin);
		if (mIsTop) {
			mShadeLayoutLp.topMargin = dmHeight;
			lp.topMargin = dmHeight;
			lp.gravity = Gravity.TOP;
			mShadeLayoutLp.gravity = Gravity.TOP;
			mUninstallAppView.setPadding(0, 0, 0, pading);
			// Top mode shifts the list down by mBottomPading; the bottom branch shifts it up by
			// the same amount.
			ViewHelper.setTranslationY(mUninstallAppView, mBottomPading);
		} else {
			mShadeLayoutLp.bottomMargin = dmHeight;
			lp.bottomMargin = dmHeight;
			mShadeLayoutLp.gravity = Gravity.BOTTOM;
			lp.gravity = Gravity.BOTTOM;
			mUninstallAppView.setPadding(0, pading, 0, 0);
			ViewHelper.setTranslationY(mUninstallAppView, -mBottomPading);
		}

		addView(mUninstallAppView, lp);
		addView(mShadeLayout, mShadeLayoutLp);

		// The shade only receives clicks after reduceScale; a click enlarges the offset and posts
		// event 37.
		mShadeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				enlargePading();
				EventBus.getDefault().post(new BusEvent(37, null));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		mShadeLayout.setClickable(false);
		// The view is made invisible, not gone, when the host reports the app module as hidden;
		// the query's default is true.
		if (!PAAnydoor.getInstance().isModuleViewVisible("appModule", true)) {
			this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 当前View是否在屏幕内
	 */
	private boolean isInScreen() {
		// Requires isShown(), then checks only the window x coordinate, so a view more than 20 px
		// left of the window counts as off screen.
		if (isShown()) {
			int[] location = new int[2];
			getLocationInWindow(location);
			if (location[0] < -20) {
				HFLogger.i(TAG, "isInScreen() : false");
				return false;
			} else {
				HFLogger.i(TAG, "isInScreen() : true");
				return true;
			}
		}
		return false;
	}

	/**
	 * 恢复应用视图的默认偏移
	 */
	private void reducePading() {
		if (mIsTop) {
			ViewHelper.setTranslationY(mUninstallAppView, mBottomPading);
			mUninstallAppView.fullScroll(ScrollView.FOCUS_UP);
		} else {
			ViewHelper.setTranslationY(mUninstallAppView, -mBottomPading);
			mUninstallAppView.fullScroll(ScrollView.FOCUS_DOWN);
		}
		EventBus.getDefault().post(new BusEvent(40, null));
	}

	/**
	 * 缩小应用视图，由大变小，并显示半透明遮罩
	 */
	private void reduceScale() {
		// Unlike enlargeScale, this always starts, even when the list is already at 0.8.
		if (mEnlargeScale != null && mEnlargeScale.isRunning()) {
			mEnlargeScale.cancel();
		}
		ViewHelper.setAlpha(mShadeLayout, 0.5f);
		mShadeLayout.setClickable(true);
		mReduceScale = ValueAnimator.ofFloat(1f, 0.8f);
		mReduceScale.setDuration(200);
		mReduceScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scaleValue = (Float) animation.getAnimatedValue();
				ViewHelper.setScaleX(mUninstallAppView, scaleValue);
				ViewHelper.setScaleY(mUninstallAppView, scaleValue);
			}

		});
		mReduceScale.start();
	}

	/**
	 * 隐藏多啦A萌
	 */
	public void dismissDuolaameng() {
		if (mAppIndicateView != null) {
			mAppIndicateView.dismissAnimation();
		}
	}

	/**
	 * 获取App View 最底部位置
	 */
	public int getAppViewBottom() {
		// A list whose height minus vertical padding is under 10 px counts as empty and reports 0.
		if (mUninstallAppView.getHeight() - mUninstallAppView.getPaddingTop() - mUninstallAppView.getPaddingBottom() < 10) {
			return 0;
		}

		// Top mode subtracts the default offset. With translation equal to mBottomPading this is
		// just getBottom(). After enlargePading, e.g. translation 80 and mBottomPading 40, it is
		// getBottom() + 40.
		if ("top".equals(PAAnydoor.getInstance().getPosition())) {
			// 顶部布局
			return (int) (ViewHelper.getTranslationY(mUninstallAppView) + mUninstallAppView.getBottom() - mBottomPading);
		} else {
			return mUninstallAppView.getBottom();
		}
	}

	/**
	 * 获取App View 最顶部位置
	 */
	public int getAppViewTop() {
		if (mUninstallAppView.getHeight() - mUninstallAppView.getPaddingTop() - mUninstallAppView.getPaddingBottom() < 10) {
			return 0;
		}
		// Bottom mode adds back the default offset and clamps at 0. With getTop() 300, translation
		// -80 and mBottomPading 40, the result is 300 - 80 + 40 = 260.
		if ("bottom".equals(PAAnydoor.getInstance().getPosition())) {
			// 底部布局
			float top = ViewHelper.getTranslationY(mUninstallAppView) + mUninstallAppView.getTop() + mBottomPading;
			if (top < 0) {
				return 0;
			} else {
				return (int) top;
			}
		} else {
			return mUninstallAppView.getTop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Registering starts delivery to onEventMainThread; pending app data is applied without
		// animation.
		EventBus.getDefault().register(this);
		if (mUninstallAppView != null && AppManager.getInstance().isNotifyPending()) {
			mUninstallAppView.setAppData(AppManager.getInstance().getAppData(), false);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Listeners are dropped and both animators cleared, so later scale calls build fresh ones.
		EventBus.getDefault().unregister(this);
		if (mUninstallAppView != null) {
			mUninstallAppView.removeAllSons();
		}
		if (mReduceScale != null) {
			mReduceScale.removeAllListeners();
			mReduceScale = null;
		}
		if (mEnlargeScale != null) {
			mEnlargeScale.removeAllListeners();
			mEnlargeScale = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Handles BusEvents while registered; types not listed are ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
		case 35:
			// Any non-null Boolean, even false, animates the update; only a null param skips the
			// animation.
			Boolean animation = (Boolean) event.getParam();
			if (animation == null) {
				mUninstallAppView.setAppData(AppManager.getInstance().getAppData(), false);
			} else {
				mUninstallAppView.setAppData(AppManager.getInstance().getAppData(), true);
			}
			break;
		case 41:
			// Param codes: 0 shrinks, 1 grows, 2 restores the default offset, 3 applies the
			// enlarged offset; other values do nothing.
			int position = (Integer) event.getParam();
			if (position == 0) {
				reduceScale();
			} else if (position == 1) {
				enlargeScale();
			} else if (position == 2) {
				reducePading();
			} else if (position == 3) {
				enlargePading();
			}
			break;

		case 40:
			mShadeLayoutLp = (FrameLayout.LayoutParams) mShadeLayout.getLayoutParams();
			// measure(0, 0) passes unspecified specs, so the shade height becomes the list's full
			// unconstrained content height.
			mUninstallAppView.measure(0, 0);
			mShadeLayoutLp.height = mUninstallAppView.getMeasuredHeight();
			mShadeLayout.setLayoutParams(mShadeLayoutLp);

			if (mIsTop) {
				mUninstallAppView.fullScroll(ScrollView.FOCUS_UP);
			} else {
				mUninstallAppView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			break;
		case 104:
			// Clearing the field lets showDuolaameng create a new guide later.
			this.removeView(mAppIndicateView);
			mAppIndicateView = null;
			break;
		case 72:
			if (mUninstallAppView != null) {
				dismissDuolaameng();
			}
			break;
		case 64:
			// After 500 ms, reports whether the shade is visible, judged by alpha above 0.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new BusEvent(57, ViewHelper.getAlpha(mShadeLayout) > 0.0f));
				}
			}, 500);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout pass re-pins the list to its edge.
		super.onLayout(changed, left, top, right, bottom);
		if (mIsTop) {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_UP);
		} else {
			mUninstallAppView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	/**
	 * 设置是否显示背景阴影
	 */
	public void setBackgroundVisibility(int visibility) {
		// Skips when there is no shade or the visibility is unchanged.
		if (mShadeLayout == null || visibility == mShadeLayout.getVisibility()) {
			return;
		}
		mShadeLayout.setVisibility(visibility);
	}

	/**
	 * 显示多啦A萌新功能出现动画指引效果
	 */
	public void showDuolaameng() {
		// Returns without adding anything if there is no first cell or a guide is already present.
		if (DoraemonGuideManager.getInstance().canShowDownloadCenter(getContext())) {
			// 获取第一个元素的位置
			final int[] point = mUninstallAppView.getFirstCell();
			if (point == null || mAppIndicateView != null) {
				return;
			}
			mAppIndicateView = new AppIndicateView(mActivity);
			int baseX = point[0];
			int baseY = point[1];
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final int rawHeight = mUninstallAppView.getLastColLeft();
			mAppIndicateView.measure(0, 0);

			params.gravity = Gravity.BOTTOM;
			// For example, baseY 500, baseX 30, plugin width 120 and own translation 0 give a
			// bottom margin of 590.
			params.bottomMargin = (int) (baseY - baseX + ScreenScale.getInstance().getDefaultPluginWidth() - ViewHelper
					.getTranslationY(this));
			// Centres the guide across getmMiddlewidth, then shifts it by getLastColLeft: (200 -
			// 80) / 2 + 40 = 100.
			int offSet = (mUninstallAppView.getmMiddlewidth() - mAppIndicateView.getMeasuredWidth()) / 2 + rawHeight;
			ViewHelper.setTranslationX(mAppIndicateView, offSet);
			this.addView(mAppIndicateView, params);
			mAppIndicateView.showAnimation();
		}

	}

}
