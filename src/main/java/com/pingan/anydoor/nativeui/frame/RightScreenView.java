/*
 * Slides a full-size plugin container horizontally between -width and 0 with a Scroller, and draws
 * a black mask whose opacity and left edge follow that position. snapTo4 starts an animated
 * scroll, and computeScroll steps it through scrollTo on each draw. scrollTo clamps the offset,
 * updates the mask and notifies the listener. Plugin scrolls, flings and snaps post a report of
 * visible plugins to the view's queue, skipped while runningPost is set. The container is anchored
 * to the top or the bottom according to the configured position.
 */
package com.pingan.anydoor.nativeui.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.nativeui.plugin.Anima.PluginStatusAnimator;
import com.pingan.anydoor.nativeui.plugin.PluginItem;
import com.pingan.anydoor.nativeui.plugin.RightPluginView;

import java.util.List;

public final class RightScreenView extends FrameLayout  {
	
	//日志控件
	private static final String TAG = "ADRightScreenView";
	
	/**
	 * Action code passed to reportVisiblePlugins after scrolls and snaps; scalePlugin passes 2
	 * instead.
	 */
	private static final int SCROLL_ACTION_DEFAULT = 0x01;
	
	/**
	 * 27 px; when the shade is not full-screen, it starts this far below the plugin container's
	 * top.
	 */
	private static final int SHADOW_OFFSET = (int) (9 * 3f);
	
	/**
	 * Set from the default plugin width and passed twice to animateNewStatus in
	 * animatePluginFling.
	 */
	private int defaultDuration = 0;
	
	public interface ScrollListener {
		void onScrolled(int scrollX);
	}
	
	private Paint mPaint;
	
	private RectF shadeRect;
	
	/**
	 * Recomputed on each onDraw from either the full view height or the plugin container bounds.
	 */
	private int shadeTop, shadeBottom;
	
	/**
	 * Set by scrollTo to a value from 0 to 2/3, to 1 when the width is 0, or to any value through
	 * resetMaskAlpha.
	 */
	private float maskAlpha;
	
	RightPluginView pluginView;
	
	private Scroller mScroller;
	
	/**
	 * Equals the last clamped scroll x, so the mask starts at the left edge of the visible area.
	 */
	private int maskLeft;
	
	// 上报可见插件期间为true，期间不再投递新的上报
	boolean runningPost = false;

	private ScrollListener scrollListener = null;

	/**
	 * True while computeScroll finds the Scroller still running; isMoving reads it.
	 */
	private boolean scrolling = false;
	
	
	/**
	 * 右屏视图构造
	 * @param context
	 */
	public RightScreenView(Context context) {
		super(context);
		
		initView(context);
	}
	
	
	/**
	 * 右屏视图构造
	 * @param context
	 */
	private RightScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        initView(context);
    }
	
	
	/**
	 * 右屏视图构造
	 * @param context
	 */
    private RightScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView(context);
    }
    
    /**
     * Requires pluginView; null entries in the list are logged and skipped.
     */
    private void addPluginItems(List<PluginItem> pluginItems) {
		if (pluginItems == null) {
			HFLogger.d(TAG, "There is no pluginItem!");
			return;
		}
		if (pluginView == null) {
			HFLogger.d(TAG, "mPluginView is null. Cann't add any view!");
			return;
		}
		
		
		for (PluginItem pluginItem: pluginItems) {
			if (pluginItem == null) {
				HFLogger.d(TAG, "pluginItem is null!");
				continue;
			}
			pluginView.addView(pluginItem); 
		}
    }
	
	 private void initView(Context context) {
	        // Turns drawing back on so onDraw paints the mask, and disables clipping so children
	        // can draw outside their bounds.
	        this.setWillNotDraw(false);
	        this.setClipToPadding(false);
	        this.setClipChildren(false);
	        
	     // 准备绘制遮罩效果的抗锯齿画笔
	     		mPaint = new Paint();
	     		
	     		// 准备一个滑动动画类Scroller
	     		mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
	     		
	     setChildrenDrawingOrderEnabled(true);
	         
	         // 插件容器上下的边距
	     	final int margin = (int) JarResources.getResources().getDimension(R.dimen.rym_layout_margin);
	     	
	     	defaultDuration = ScreenScale.getInstance().getDefaultPluginWidth();
	     	
	     	final boolean topPos = "top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition());
	     	
	     	// 插件容器
	     	if (pluginView == null){
	     		pluginView = new RightPluginView(context, null, 0);
	     	}
	     	
	     	final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	     	// In top layout the container hugs the top with margin below; otherwise it hugs the
	     	// bottom with margin above.
	     	lp.gravity = (topPos) ? Gravity.TOP : Gravity.BOTTOM;
	     	
	     	if (topPos){
	     		pluginView.setPadding(0, 0, 0, margin);
	     	}else{
	     		pluginView.setPadding(0, margin, 0, 0);
	     	}
	     	
	     	this.addView(pluginView, lp);
	   
			
	    }
	 
	 /**
	  * Skips posting while a report is running; the report itself runs later from the view's
	  * message queue.
	  */
	 private void postRunnable(final int action){
	     	if (!runningPost)
	     	post(new Runnable() {
				@Override
				public void run() {
					runningPost = true;
					if (pluginView != null)
						pluginView.reportVisiblePlugins(action);
					runningPost = false;
				}
			});
	     }


	public final void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Returns true in full-screen shade mode or without a container. Otherwise y is shifted by
	 * this view's top and x is not; for example, with top 100 and a container spanning 0 to 200, y
	 * 250 hits and y 350 misses.
	 */
	public final boolean isTouchInPlugin(float x, float y) {
		boolean result = true;
		
		if (!PAAnydoor.getInstance().isFullScreenShade() && pluginView != null) {
			int top = this.getTop();
			result = x <= pluginView.getRight() && x >= pluginView.getLeft()
				&& y <= (pluginView.getBottom() + top)
				&& y >= (pluginView.getTop() + top);
		}
		
		return result;
	}
	
	/**
	 * 绘制时调用，Scroller未结束时按其当前位置继续滑动
	 */
	@Override
    public final void computeScroll() {
		if (mScroller != null){
			// 综合判断动画是否结束
	        if (mScroller.computeScrollOffset()) {
	        	// 动画未结束时
	        	// 设置滑动中状标记
	        	scrolling = true;
	        	// 在computeScroll内部调用scrollTo()不会导致递归
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
	        	// Requests another draw so computeScroll is called again until the Scroller
	        	// finishes.
	        	postInvalidate();
	        } else {
	        	scrolling = false;
	        }
		}
    }
	
	/**
	 * 重置背景透明度
	 * @param alpha
	 */
	public final void resetMaskAlpha(float alpha) {
		maskAlpha = alpha;
		invalidate();
	}

	public final void updatePluginView3(List<PluginItem> pluginItems) {
		HFLogger.d(TAG, "updatePluginView()");
		
		// A null or empty list returns here and keeps the current plugins; otherwise every plugin
		// is removed before the new ones are added.
		if (pluginItems == null || pluginItems.size() == 0) {
			HFLogger.d(TAG, "pluginItems is null!");
			return;
		}
		
		NewStatusAnimManager.getInstance().setAnimFlag(false);
	  
		if (pluginView != null){
			pluginView.removeAllViews();
		}
		
		HFLogger.d(TAG, "pluginItems size = " + pluginItems.size());
		addPluginItems(pluginItems);
	}

	public final void clearPlugins(){
     	NewStatusAnimManager.getInstance().setAnimFlag(false);
     	if (pluginView != null){
     		pluginView.removeAllViews();
     	}
     }
	
	public final boolean isPartiallyOpen() {
		int x = this.getScrollX();
		int width = this.getWidth();
		HFLogger.d(TAG, "isScrolling(): scrollX = " + x + ", width = " + width);
		// Strictly between fully hidden and home; with width 400, scrollX -200 is true while 0 and
		// -400 are false.
		return x > -width && x < 0;
	}


	public final void scrollPluginBy(int x, int y) {
		if (pluginView != null) {
			pluginView.scrollBy(x, y);
			
			postRunnable(SCROLL_ACTION_DEFAULT);		
		}
	}
	
	
	public final void animatePluginFling() {
		PluginStatusAnimator.animateNewStatus(1, null, pluginView, mScroller, defaultDuration, defaultDuration, 0);
	}

	public final void animatePluginReset() {
		PluginStatusAnimator.clearStatusAnimation(1, null, pluginView, 0);
	}

	public final boolean isAtHome() {
		return getScrollX() == 0;
	}

	public final boolean isPastHalf() {
		// With width 400, true for scrollX above -200, which includes home at 0.
		return getScrollX() > -(getWidth() / 2);
	}

	public final boolean isPluginScrolled() {
		return pluginView != null && pluginView.getScrollX() != 0;
	}

	public final boolean isFullyHidden() {
		return getScrollX() <= -getWidth();
	}

	public final int getPluginHeight() {
		return pluginView != null ? pluginView.getHeight() : 0;
	}


	public final boolean isMoving() {
		return ((pluginView != null && pluginView.isAnimating()) || scrolling);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Each direct child loses its animation, focus and click listener when this view leaves
		// the window.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.clearAnimation();
			view.clearFocus();
			view.setOnClickListener(null);
			view.removeCallbacks(null);
		}
	}


	@Override
	protected final void onDraw(Canvas canvas) {
		// Full-screen shade covers the whole height; otherwise the shade spans from SHADOW_OFFSET
		// below the container top down to its bottom.
		if (PAAnydoor.getInstance().isFullScreenShade()) {
			shadeBottom = getHeight();
			shadeTop = 0;
		} else if (pluginView != null) {
			shadeBottom = pluginView.getBottom();
			shadeTop = pluginView.getTop() + SHADOW_OFFSET;
		}
		
		if (shadeRect == null) {
			shadeRect = new RectF(maskLeft, shadeTop, getRight(), shadeBottom);
		} else {
			shadeRect.set(maskLeft, shadeTop, getRight(), shadeBottom);
		}
		// Alpha is mapped to 0 to 255; the maximum 2/3 from scrollTo gives 170.
		mPaint.setColor(Color.argb(Math.round(maskAlpha * 0xFF), 0x00, 0x00, 0x00));
		mPaint.setAntiAlias(true);
		canvas.drawRect(shadeRect, mPaint);
	}
	
	public final void setPluginEnabled(boolean enable) {
		if (pluginView != null){
			pluginView.animateRotate(enable);
		}
	}

	
	/**
	 * 将x限制在[-getWidth(), 0]之内，
	 * 按位置更新遮罩的透明度和左边界，
	 * 滑动后通知监听器
	 */
	@Override
	public final void scrollTo(int x, int y) {
		
		int bound[] = new int[2];
		bound[0] = -getWidth();
		bound[1] = 0;
		
		// The x offset is clamped to [-getWidth(), 0] before anything uses it.
		if (x < bound[0]) {
			x = bound[0];
		}
		if (x > bound[1]) {
			x = bound[1];
		}
		
		// 遮罩动画设置
		final int width = getWidth();
		if (width > 0) {
			// Opacity rises linearly toward home: with width 400, x -400 gives 0, x -100 gives
			// 0.75 * 2/3 = 0.5, and x 0 gives 2/3.
			float alpha = Math.max(0, Math.min(1f, x / (float)width + 1));
			maskAlpha = 2/3f * alpha;
		} else {
			maskAlpha = 1f;
		}
		maskLeft = x;
		
		HFLogger.d(TAG, "before scrollTo(): getScrollX() = " + getScrollX() + ", x = " + x);
		super.scrollTo(x, y);
		HFLogger.d(TAG, "after scrollTo(): getScrollX() = " + getScrollX());
		
		if (scrollListener != null) {
			scrollListener.onScrolled(x);
		}
	}
	
	public final void snapTo4(int newX, int animTime, boolean useDefaultPos, boolean scrollPlugin){
     	if (mScroller != null){
     		// Stops any running snap and plugin scroll first, so the new scroll starts from the
     		// current position.
     		mScroller.forceFinished(true);
     	}
     	
     	if (pluginView != null){
     		pluginView.stopScroll();
     		if (useDefaultPos) {
     			pluginView.scrollTo(0, 0);
     			pluginView.stopScroll();
     		}
     	}
     	
     	final int x = getScrollX();
     	int delta = newX - x;
     	
     	// No movement means no animation and no report.
     	if (delta == 0) {
			HFLogger.d(TAG, "new x = " + newX + ", current x = " + x + ", no need to snapTo()!");
			return;
		} else {
			// A negative animTime falls back to 300 ms; for example, current -400 and newX 0
			// scroll by +400.
			int duration = 300;
			if (animTime >= 0) {
				duration = animTime;
			}
			
			HFLogger.d(TAG, "x = " + x + ", newX = " + newX + ", delta = " + delta);
			if (mScroller != null){
				mScroller.startScroll(x, 0, delta, 0, duration);
			}
			invalidate();
			
			// A report is posted only when scrollPlugin is true and none is running.
			if (scrollPlugin && !runningPost){
	        	post(new Runnable() {
					@Override
					public void run() {
						runningPost = true;
						if (pluginView != null) {
							pluginView.reportVisiblePlugins(SCROLL_ACTION_DEFAULT);	
						}
						
						runningPost = false;
					}
				});
	        }
		}
     }
	
	/**
	 * Jumps at once, with no animation and no report, and always puts the plugin container back at
	 * 0.
	 */
	public final void scrollToImmediately(int x) {
		if (mScroller != null) {
			mScroller.forceFinished(true);
		}
		if (pluginView != null) {
			pluginView.stopScroll();
			pluginView.scrollTo(0, 0);
			pluginView.stopScroll();
		}
		scrollTo(x, 0);
		invalidate();
	}


	/**
	 * Flings the plugin container by the factor, then posts a report with action 2.
	 */
	public final void scalePlugin(float factor) {
		if (pluginView != null) {
			pluginView.fling(factor);
			postRunnable(2);
		}
	}

}
