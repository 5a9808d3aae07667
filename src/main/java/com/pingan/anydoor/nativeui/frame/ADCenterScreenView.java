/*
 * Hosts the common-function plugin strip: a CenterPluginViewHolder container wrapping a
 * CenterPluginView, pinned to the top or bottom by the configured position. Scroll and fold
 * requests clamp their offsets and pass them to the plugin view and container. snapTo2 starts
 * mScroller, and computeScroll turns each frame into a fold2 call. After several moves a
 * VisiblePluginsReporter is posted to report visible plugins, with isUpdating preventing
 * re-posting from inside a report. Event-bus events registered in init and unregistered on detach
 * update red-dot offsets, send tracking data and add or remove a snapshot image.
 */
package com.pingan.anydoor.nativeui.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.nativeui.home.CenterPluginView;
import com.pingan.anydoor.nativeui.home.CenterPluginViewHolder;
import com.pingan.anydoor.nativeui.plugin.Anima.PluginStatusAnimator;
import com.pingan.anydoor.nativeui.plugin.PluginItem;

import java.util.HashMap;
import java.util.List;

public class ADCenterScreenView extends FrameLayout {
	private static final String TAG = "ADCenterScreenView";
	private static final String CIRCULAR_TYPE = "Circular";
	
	// measured width minus the pcenter width
	private int foldWidth = 0; 

	/** （常用功能区域）插件布局. */
	CenterPluginView pluginView;

	/** （常用功能区域）插件层布局容 间距设备. */
	private CenterPluginViewHolder homeContainer;
	/**
	 * Null whenever no snapshot is shown; because showSnapshot only builds one while this is null,
	 * repeated snapshot events add at most one image until removeSnapshot clears it.
	 */
	private ImageView snapshotImage;

	/**
	 * Created in init and started by snapTo2; computeScroll reads it each frame, and it is also
	 * handed to PluginStatusAnimator and exposed through getScroller.
	 */
	private Scroller mScroller;

	private int pendingScroll;
	/**
	 * True only while a VisiblePluginsReporter is running on the UI thread; every poster checks it
	 * so a report does not schedule another report.
	 */
	boolean isUpdating = false;

	private static final int INITIAL_OFFSET = 0;

	/** 灰色背景. */
	private int shadeColor;
	/**
	 * Replaced by the configured shade color in init and by setShadeColor; setBackgroundShaded
	 * will not restore it while it is still white.
	 */
	private int backgroundColor = Color.WHITE;

	/**
	 * Default plugin width from ScreenScale, passed as both margin arguments to animateNewStatus.
	 */
	private int centerMargin = 0;
	/**
	 * Chosen in init from a device-model-specific dimension resource; onMeasure subtracts it from
	 * the measured width to get foldWidth.
	 */
	private int pcenterWidth = 0;


	/**
	 * Event and label names loaded from resources in init, sent to TalkingDataTracker when a
	 * red-dot event arrives while messages are cached.
	 */
	private String talkingDataNotifyName;

	private String messageReceiveNotifyName;

	/**
	 * Animates the fold offset of the plugin view towards finalScroll.
	 */
	public final void snapTo2(int finalScroll, int duration, boolean shouldSave, boolean hasSuperElements) {
		if (pluginView == null) {
			return;
		}

		// Stopping and zeroing the plugin view's own scroll first means only the fold offset is
		// animated afterwards.
		if (shouldSave) {
			pluginView.stopScroller();
			pluginView.scrollTo(0, 0);
		}
		HFLogger.d(TAG, "after snapTo, mPluginView.getScrollX() = " + pluginView.getScrollX());
		// The start is the negated fold offset because computeScroll passes -currX back to fold2;
		// e.g. fold offset 120 and finalScroll 0 give start -120 and deltaX 120, so fold2 receives
		// 120 down to 0.
		int startScroll = -pluginView.getFoldOffset();
		int deltaX = finalScroll - startScroll;
		if (deltaX == 0) {
			HFLogger.d(TAG, "No need to snapTo()!");
		} else {
			int realDuration = duration;
			// Any negative duration falls back to a 300 ms animation.
			if (duration < 0) {
				realDuration = 300;
			}
			if (mScroller != null) {
				mScroller.startScroll(startScroll, 0, deltaX, 0, realDuration);
			}
			// Invalidating makes the framework call computeScroll, which drives the scroller frame
			// by frame.
			invalidate();
			// isUpdating is true only while a VisiblePluginsReporter runs, so a call made from
			// inside that report does not queue another one.
			if (hasSuperElements && !isUpdating) {
				post(new VisiblePluginsReporter(this, 1));
			}
		}
	}

	/**
	 * Goes through the overridden scrollTo, so the children are refolded at offset 0, which lies
	 * inside the bounds in both line modes.
	 */
	public final void resetScroll() {
		scrollTo(0, 0);
		invalidate();
		if (!isUpdating) {
			post(new VisiblePluginsReporter(this, 1));
		}
	}

	public final void setChildClickEnabled(boolean enable) {
		CenterPluginView pView = null;
		if (homeContainer != null) {
			// The plugin view is looked up as the container's first child, which init guarantees
			// by adding pluginView to an empty container.
			pView = (CenterPluginView) homeContainer.getChildAt(0);
		}
		if (pView == null) {
			return;
		}

		CenterPluginView pluginView = null;
		if (homeContainer != null) {
			pluginView = (CenterPluginView) homeContainer.getChildAt(0);
		}
		int childCount = pluginView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			pluginView = null;
			if (homeContainer != null) {
				pluginView = (CenterPluginView) homeContainer.getChildAt(0);
			}
			// Each plugin child gets the shared PluginManager2 click listener when enabled, or
			// loses its listener when disabled.
			View child = pluginView.getChildAt(i);
			if (enable) {
				child.setOnClickListener(PluginManager2.getInstance().itemClickListener);
			} else {
				child.setOnClickListener(null);
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Clamps x to getScrollBounds; e.g. width 1080 in single-line mode gives [-1080, 0], so x
		// = 300 becomes 0.
		int[] bounds = getScrollBounds();
		if (x < bounds[0]) {
			x = bounds[0];
		}
		if (x > bounds[1]) {
			x = bounds[1];
		}
		HFLogger.d(TAG, "scrollTo(), x = " + x + ", y = " + y);
		HFLogger.d(TAG, "before scrollTo(): getScrollX() = " + getScrollX() + ", getScrollY() = " + getScrollY());
		super.scrollTo(x, y);
		HFLogger.d(TAG, "after scrollTo(): getScrollX() = " + getScrollX() + ", getScrollY() = " + getScrollY());
		if (pluginView == null) {
			return;
		}
		if (!PluginManager.getInstance().getSingleLine() || getScrollX() <= 0) {
			// Children are folded by the negated clamped x, so scrolling this view to -200 folds
			// the plugins by 200.
			pluginView.foldChildren(-x, y);
		}
	}

	/**
	 * scroll the center plugin view and sync the container offset.
	 */
	public final void scrollPluginBy(int deltaX, int deltaY) {
		if (pluginView == null) {
			return;
		}
		pluginView.scrollBy(deltaX, deltaY);
		// The container receives the plugin view's resulting absolute scroll, not the delta, so
		// its offset matches the new position.
		int pluginViewScrollX = pluginView.getScrollX();
		HFLogger.d(TAG, "pluginViewScrollX = " + pluginViewScrollX);
		if (homeContainer != null) {
			homeContainer.scrollByOffset(pluginViewScrollX);
		}
		if (!isUpdating) {
			post(new VisiblePluginsReporter(this, 1));
		}
	}

	/**
	 * 移动子view
	 */
	public final void fold2(int x, int y) {
		HFLogger.d(TAG, "fold(), x = " + x + ", y = " + y);
		// Clamps x into [-width, width - foldWidth]; with width 1080 and pcenterWidth 200,
		// foldWidth is 880, so the range is [-1080, 200] and x = 500 becomes 200.
		int centerValue = getWidth() - foldWidth;
		int negativeCenterValue = -getWidth();
		int[] bounds = new int[] { centerValue, negativeCenterValue };
		if (x > bounds[0]) {
			x = bounds[0];
		} else if (x < bounds[1]) {
			x = bounds[1];
		}
		HFLogger.d(TAG, "fold(), confine, x = " + x + ", y = " + y);
		pluginView.foldChildren(x, y);
		if (homeContainer != null) {
			homeContainer.scrollByOffset(x);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in init, so a detached view stops receiving bus events.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * event call back.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
		// 设置小红点数字
		case 70: {
			if (homeContainer != null) {
				if (PAAnydoor.getInstance().getmCurrentScreen() != 2) {
					break;
				}
				// 同步小红点位置
				homeContainer.updateRedMsgOffset();
			}

			if (MsgDisplayCache.getInstance().getSize() > 0) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				TalkingDataTracker.setTalkingData(talkingDataNotifyName, messageReceiveNotifyName, hashMap);
			}
			break;
		}
		case 83: {
			// 快照
			HFLogger.i(TAG, "打开webview －－－－");
			showSnapshot();
			break;
		}
		case 84: {
			// 移除快照
			HFLogger.i(TAG, "关闭webview －－－－");
			removeSnapshot();
			break;
		}
		default:
			break;
		}
	}

	private void showSnapshot() {
		if (snapshotImage == null) {
			snapshotImage = new ImageView(getContext());

			// Display width plus the current scroll so the bitmap also covers content shifted by
			// scrolling; a zero width or height leaves the image without a bitmap.
			int width = CommonTools.getDisplayWidth(getContext()) + getScrollX();
			int height = getHeight();
			Bitmap bitmap = null;
			if (this != null && width != 0 && height != 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.translate(-0, -0);
				this.draw(c);
			}
			snapshotImage.setImageBitmap(bitmap);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			snapshotImage.setLayoutParams(layoutParams);
			addView(snapshotImage);
		}
	}

	private void removeSnapshot() {
		if (snapshotImage != null) {
			removeView(snapshotImage);
			snapshotImage = null;
		}
	}

	public ADCenterScreenView(Context context) {
		super(context);
		init();
	}

	private ADCenterScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private ADCenterScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Without a context nothing is built, leaving pluginView, homeContainer and mScroller
		// null, which is why most methods null-check them.
		if (getContext() == null) {
			return;
		}
		mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
		centerMargin = ScreenScale.getInstance().getDefaultPluginWidth();
		ScreenScale.getInstance().getDefaultPluginWidth();

		String model = Build.MODEL;
		if (model.equals("MI NOTE Pro")) {// 小米note需要处理
		    pcenterWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_pcenter_width_for_xiaomi);
		} else {
		    pcenterWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_pcenter_width);
		}

		// 位置处理
		boolean positionAtTop = "top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = positionAtTop ? Gravity.TOP : Gravity.BOTTOM;

		if (pluginView == null) {
			pluginView = new CenterPluginView(getContext());
		}
		pluginView.setClipToPadding(false);
		pluginView.setClipChildren(false);
		if (homeContainer == null) {
			homeContainer = new CenterPluginViewHolder(getContext());
		}
		homeContainer.setClipToPadding(false);
		homeContainer.setClipChildren(false);
		// pluginView must be the container's first child because getPluginView and
		// setChildClickEnabled read child 0.
		homeContainer.addView(pluginView);
		this.addView(homeContainer, params);
		shadeColor = InitialConfig.getInstance().getShadeColor();

		backgroundColor = shadeColor;
		homeContainer.setBackgroundColor(shadeColor);

		talkingDataNotifyName = JarResources.getResources().getString(R.string.rym_talkingdata_the_notifycation);

		messageReceiveNotifyName = JarResources.getResources().getString(R.string.rym_main_interface_message_receive_notify);
		// Registration has to pair with the unregister in onDetachedFromWindow.
		EventBus.getDefault().register(this);
		homeContainer.updateRedMsgOffset();
	}

	/**
	 * 
	 * @param delay
	 *            不用
	 */
	private void scheduleUpdate(int delay) {
		// The delay argument is ignored; the report is posted to run as soon as the UI thread is
		// free.
		if (!isUpdating) {
			post(new VisiblePluginsReporter(this, 1));
		}
	}

	/**
	 * fling the plugin view and sync the container offset.
	 */
	public final void settleAt(float velocityX, float velocityY) {
		// Only overflowing content is flung; the predicted final X is handed to the container so
		// it settles in step.
		if (pluginView != null && pluginView.isOverflowing()) {
			int finalX = pluginView.flingWithVelocity(velocityX, velocityY);
			HFLogger.d(TAG, "finalX = " + finalX);
			if (homeContainer != null) {
				homeContainer.scrollByOffset(finalX);
			}
		}
	}

	/**
	 * add a callback to pluginview.
	 */
	public final void setPluginListener(RightScreenView.ScrollListener callback) {
		if (pluginView == null) {
			return;
		}
		pluginView.setScrollCallback(callback);
	}

	/**
	 * add a callback to the container.
	 */
	public final void setHomeListener(CenterPluginViewHolder.OnScrollEndListener listener) {
		if (homeContainer != null) {
			homeContainer.setCallback(listener);
		}
	}

	/**
	 * 更新常用功能区
	 * 
	 * @param fastPayPlugin
	 *            置顶的插件
	 * @param businessList
	 *            其他的插件
	 */
	public final void updatePluginView2(List<PluginItem> fastPayPlugin, List<PluginItem> businessList) {
		HFLogger.d(TAG, "updatePluginView()");
		if (fastPayPlugin != null) {
			HFLogger.d(TAG, "The size of operation plugin to display in center layout is " + fastPayPlugin.size());
		}
		if (businessList != null) {
			HFLogger.d(TAG, "The size of bussiness plugin to display in center layout is " + businessList.size());
		}
		addPluginItems(fastPayPlugin);
		addPluginItems(businessList);
	}

	private void addPluginItems(List<PluginItem> items) {
		if (items == null || items.size() == 0) {
			HFLogger.d(TAG, "No pluginItem to add!");
			return;
		}
		if (pluginView == null) {
			HFLogger.d(TAG, "mPluginView is null. Cann't add any view!");
			return;
		}
		for (PluginItem item : items) {
			pluginView.addView(item);
		}
	}

	/**
	 * Both arguments are ignored; the plugin view's own scroll always returns to the origin.
	 */
	public final void resetPluginScroll(int scrollX, int y) {
		if (pluginView == null) {
			return;
		}
		pluginView.scrollTo(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Recomputed on every measure, e.g. 1080 measured minus a 200 pcenter width gives 880.
		foldWidth = getMeasuredWidth() - pcenterWidth;
	}

	/**
	 * 判断手指停在的点是否在常用功能区
	 */
	public final boolean hitTestContainer(float x, float y) {
		boolean hit = false;
		// Only y is shifted by this view's top, so y is expected in the parent's coordinates while
		// x is compared directly against the container's left and right.
		int top = getTop();
		if (getVisibility() == View.VISIBLE && homeContainer != null) {
			if (homeContainer != null && homeContainer.getVisibility() == View.VISIBLE) {
				if (x <= homeContainer.getRight() && x >= homeContainer.getLeft()) {
					if (y <= (top + homeContainer.getBottom()) && y >= (top + homeContainer.getTop())) {
						hit = true;
					}
				}
			}
		}
		return hit;
	}

	@Override
	public void computeScroll() {
		// Each frame while the scroller runs, the negated current X is sent to fold2 and another
		// frame is requested.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			fold2(-mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public final int getFoldWidth() {
		return foldWidth;
	}

	public final boolean isPluginIdle() {
		if (pluginView != null) {
			// Returns the plugin view's abortScroller result; with no plugin view the strip counts
			// as idle.
			return pluginView.abortScroller();
		}
		return true;
	}

	public final void scrollPluginLeft() {
		// The spring is paused or resumed only when the plugin content is wider than the view.
		if (pluginView != null && pluginView.isOverflowing()) {
			pluginView.pauseSpring();
		}
	}

	public final void scrollPluginRight() {
		if (pluginView != null && pluginView.isOverflowing()) {
			pluginView.resumeSpring();
		}
	}

	public final void clearPlugins() {
		// Turns off the new-status animation flag before removing every plugin item.
		NewStatusAnimManager.getInstance().setAnimFlag(false);
		if (pluginView != null) {
			pluginView.removeAllViews();
		}
	}

	/**
	 * @return 如果((CenterPluginView)homeContainer.getChildAt(0)).getScrollX()
	 *         为不为0则表示常用功能区里的内容正在被拖动
	 */
	public final boolean isScrolling() {
		int scroll = pluginView.getScrollX();
		HFLogger.d(TAG, "isScrolling, scrollX = " + scroll);
		// Any nonzero offset, left or right, counts as scrolling.
		return scroll != 0;
	}

	public final void refreshContainer() {
		if (homeContainer != null) {
			homeContainer.shakeRedMsgGap();
		}
	}

	public final CenterPluginView getPluginView() {
		CenterPluginView pluginView = null;
		if (homeContainer != null) {
			// Reads the container's first child rather than the field; after init both refer to
			// the same view.
			pluginView = (CenterPluginView) homeContainer.getChildAt(0);
		}
		return pluginView;
	}

	public final void startAnimation() {
		PluginStatusAnimator.animateNewStatus(0, homeContainer, pluginView, mScroller, centerMargin, centerMargin, backgroundColor);
	}

	public final void startSimpleAnimation() {
		PluginStatusAnimator.clearStatusAnimation(0, homeContainer, pluginView, backgroundColor);
	}

	/**
	 * 判断ADCenterScreenView是否接近首页
	 */
	public final boolean isNearHome() {
		if (pluginView != null) {
			int scrollX = pluginView.getScrollX();
			HFLogger.d(TAG, "mPluginView.getScrollX() = " + scrollX);
			// Near home means a plugin scroll of 0 through 10; e.g. 10 gives true, 11 and -1 give
			// false, and no plugin view gives false.
			return (scrollX < 11 && scrollX >= 0);
		}
		return false;
	}

	public final void setBackgroundShaded(boolean hasAlpha) {
		// When shading is on, the stored color is restored only if it is not white; when off, the
		// container becomes transparent.
		if (hasAlpha) {
			if (homeContainer != null && this.backgroundColor != Color.WHITE) {
				homeContainer.setBackgroundColor(backgroundColor);
			}
		} else {
			if (homeContainer != null) {
				homeContainer.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public final void setShadeColor(int color) {
		if (homeContainer != null) {
			// The color is stored only when a container exists, so later shading cannot restore a
			// color that was never applied.
			homeContainer.setBackgroundColor(color);
			this.backgroundColor = color;
		}
	}
	
	private int[] getScrollBounds() {
		int[] bounds = new int[2];
		// Single-line mode stops positive scrolling at 0; otherwise scrolling runs one full width
		// in either direction.
		if (PluginManager.getInstance().getSingleLine()) {
			bounds[0] = -getWidth();
			bounds[1] = 0;
		} else {
			bounds[0] = -getWidth();
			bounds[1] = getWidth();
		}
		return bounds;
	}

	public final Scroller getScroller() {
		return mScroller;
	}

	/**
	 * Posted to the UI thread by the scroll methods; it raises the owner's isUpdating flag for the
	 * length of the report so anything called from inside the report does not post another one.
	 */
	static final class VisiblePluginsReporter implements Runnable {
		private ADCenterScreenView owner;
		private int state;

		VisiblePluginsReporter(ADCenterScreenView v, int i) {
			this.owner = v;
			this.state = i;
		}

		@Override
		public final void run() {
			owner.isUpdating = true;
			if (owner.pluginView != null) {
				owner.pluginView.reportVisiblePlugins(state);
			}
			owner.isUpdating = false;
		}
	}
}
