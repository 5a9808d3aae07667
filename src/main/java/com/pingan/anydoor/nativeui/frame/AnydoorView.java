/*
 * Stacks a full-size frame view and, above it, a mask view, and forwards the frame's left-screen
 * scroll, center scroll and screen-switch callbacks to the mask. Vertical content scrolls enter
 * onContentScrolled, which clamps the offset, compares it with a threshold and calls
 * showMainScreenPluginView. That method acts only on screen 2 while the frame is idle, and then
 * shows or hides the center screen with two opposite scale animations. Attaching to a window
 * clears downloads, registers the download observer and requests messages; detaching unregisters
 * the observer.
 */
package com.pingan.anydoor.nativeui.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.module.app.AppDownloadManager;
import com.pingan.anydoor.module.banner.BannerManager;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenu;

import java.util.HashMap;

public final class AnydoorView extends FrameLayout {
	//日志标签
	private static final String TAG = "AnydoorViewNew";
	
	// 上下布局
	private boolean topPosition;
	
	// 框架视图
	private ADFrameView frameView;
	// 遮罩视图
	private ADMaskView maskView;
	
	// 中间屏动画
	private Animation fadeAnimation;
	
	/**
	 * Last clamped offset that triggered a toggle; starting at -1 means the first in-range offset
	 * differs from it, and a repeated offset is ignored.
	 */
	private int lastPosition = -1;
	
	/**
	 * True from the start to the end of showAnimation; onContentScrolled ignores offsets while it
	 * is set.
	 */
	boolean animating = false;
	/**
	 * Home icon scale animation, cancelled and rebuilt on each toggle; fadeAnimation runs the
	 * opposite direction on the center screen.
	 */
	Animation showAnimation;


	public AnydoorView(Context context) {
		super(context);

		initView(context);
	}

	private AnydoorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private AnydoorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	/**
	 * 初始化动画场景View
	 * 
	 */
	private void initView(Context context) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Read once here; in top layout, scale pivots use the top edge and the toggle directions
		// in onContentScrolled are swapped.
		topPosition = "top".equalsIgnoreCase(PAAnydoor.getInstance()
				.getPosition());

		// 1.框架视图
		if (frameView == null) {
			frameView = new ADFrameView(context);
		}
		// 添加进本容器中
		addView(frameView, lp);

		// 2.遮罩View（图标、遮罩绘制视图）
		if (maskView == null) {
			maskView = new ADMaskView(context);
		}
		// 添加进本容器中
		addView(maskView, lp);

		// 3.监听器设置 来监听3种屏变化
		final ADFrameView.FrameListener frameListener = new ADFrameView.FrameListener() {
			@Override
			public void onLeftScroll(int scrollX, int screenWidth) {
				if (maskView != null) {
					maskView.updateLeftScreenScroll2(scrollX, screenWidth);
				}
			}

			@Override
			public void onCenterScroll(int scrollX) {
				if (maskView != null) {
					maskView.updatePluginScrollX(scrollX);
				}
			}

			@Override
			public void onScreenSwitched(int screen) {
				if (maskView != null) {
					maskView.setCurrentScreen(screen);
				}
			}
		};
		if (frameView != null) {
			frameView.setFrameListener(frameListener);
		}

		// 4.上报初始化统计
		final HashMap<String, String> modelHashMap = new HashMap<String, String>();
		// The reported Model attribute is line in single-line mode and square otherwise.
		if (PAAnydoor.getInstance().getSingleLine()) {
			modelHashMap.put("Model", "line");
		} else {
			modelHashMap.put("Model", "square");
		}
		
		
		TalkingDataTracker.setTalkingData("主页面", "初始化", modelHashMap);
	}

	// 构建中间屏的纵向缩放动画
	private Animation createScaleAnimation(boolean open) {
		// The x scale stays at 1, so only height changes: open grows from 0 to 1 and closed
		// shrinks from 1 to 0, pivoting on the bottom edge, or the top edge in top layout. The 700
		// ms duration is kept when callers pass a negative duration.
		final float Cx = 1.0f;

		float Sx, Sy, px, py;
		// 开和不开的状态，不开状态的中间屏的动画值数据
		if (open) {
			Sx = 0.0f;
			Sy = Cx;
			px = 0.5f;
			py = !topPosition ? 1.0f : 0.0f;
		} else {
			Sx = Cx;
			Sy = 0.0f;
			px = 1.0f;
			py = !topPosition ? 1.0f : 0.0f;
		}

		Animation anim = new ScaleAnimation(Cx, Cx, Sx, Sy,
				Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
		anim.setDuration(700);

		return anim;
	}
	

	/**
	 * @param duration 动画时长，小于0时使用默认时长
	 * @param rotate 是否显示中间屏
	 */
	public final void showMainScreenPluginView(final int duration, final boolean rotate) {
		// Nothing happens unless the frame shows screen 2 with scroll state 0; the scale
		// animations start before the other animations are stopped or started.
		if (frameView.getCurrentScreen() == 2 && frameView.getScrollState() == 0) {
			animateMainScreen(duration, rotate);
		
			ControlAnimaManager.getInstance().setVisible(rotate);
			if (!rotate){
				maskView.stopCenterAnim();
				maskView.stopPluginAnim();
				maskView.stopBallAnim();
				frameView.stopCenterAnimation();
			}else{
				// When showing, a center that is already ready only rechecks the mask animations;
				// otherwise the frame animates its current screen.
				if (frameView.isCenterReady()){
					maskView.checkCenterAnim();
				}else{
					frameView.animateCurrentScreen();
				}
			}
		}
	}

	private void animateMainScreen(final int duration, final boolean rotate) {
		if (this.frameView == null || this.maskView == null) return;
		if (BannerManager.getInstance().isShowing()) return;

		final int screenVisibility = frameView.getCenterVisibility();
		final int targetVisibility = rotate ? VISIBLE : INVISIBLE;
		// Returns early when the center already has the target visibility, so repeated calls with
		// the same flag start no new animation.
		if (screenVisibility == targetVisibility) return;
		
		maskView.setHomeIconVisible(!rotate);
		
		this.frameView.setCenterVisible(rotate);
		if (showAnimation != null) showAnimation.cancel();
		// Built with the opposite flag from the center: showing the center shrinks the home icon
		// from full height to 0 while the center grows from 0.
		showAnimation = createScaleAnimation(!rotate);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showAnimation.setAnimationListener(null);
				animating = false;
			}
		});
		// A negative duration keeps the 700 ms default.
		showAnimation.setDuration(duration >= 0 ? duration : showAnimation.getDuration());
		
		if (fadeAnimation != null) fadeAnimation.cancel();
		fadeAnimation = createScaleAnimation(rotate);
		fadeAnimation.setDuration(duration >= 0 ? duration : fadeAnimation.getDuration());
		if (this.maskView != null) this.maskView.startHomeIconAnimation(showAnimation);
		
		if (this.frameView != null) {
			this.frameView.startCenterAnimation(fadeAnimation);
			this.frameView.setLeftScreenEnabled(rotate);
		}
		
		this.maskView.setMsgIconEnabled(rotate);
		this.maskView.setPluginEnabled(rotate);
	}

	public final boolean onContentScrolled(int duration, int offsetX,
			int maxOffset, int offset, int threshold) {
		boolean handled = false;
		
		// An open second menu is only dismissed, and the call returns false without toggling.
		if (SecondMenu.getInstance().isShowing()) {
			SecondMenu.getInstance().dismiss();
		} else if (frameView.getCurrentScreen() == 2 && !animating) {
			if (offset < 0) {
				offset = 0;
			}
			
			if (offset > maxOffset) {
				offset = maxOffset;
			}
			
			// Example with threshold 50 in bottom layout: offset 80 passes false and hides the
			// center, offset 20 passes true and shows it. An offset equal to 50, or equal to
			// lastPosition, toggles nothing.
			if (offset > threshold && this.lastPosition != offset) {
				lastPosition = offset;
				showMainScreenPluginView(duration, topPosition);
			} else if (offset < threshold && this.lastPosition != offset) {
				this.lastPosition = offset;
				showMainScreenPluginView(duration, !topPosition);
			}
			// Screen 2 with no running animation counts as handled even when nothing toggled.
			handled = true;
		}
		
		return handled;
	}

	// 返回主屏 [现在滚回主屏动画一定是false]
	public final boolean returnToMain() {
		if (this.frameView != null && this.frameView.getCurrentScreen() != 2) {
			// Switches back to screen 2 with -1 and false and returns the frame's result; when
			// already on screen 2 it returns false.
			return frameView.switchScreen(2, -1, false);
		}
		return false;
	}

	
	public final View getFrameView() {
    	return frameView;
    }

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		AppDownloadManager.getInstance().clearDownloads();
		AppDownloadManager.getInstance().registerDownloadObserver();
		MsgCenterManager.getInstance().isPullTimeout();
		MsgCenterManager.getInstance().requestMessage(null, "2");
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		AppDownloadManager.getInstance().unregisterDownloadObserver();
	}
	
}
