/*
 * Builds the same hand-laid-out plugin tile as the default item, plus an optional non-touch
 * WebView that shows index.html from an extracted zip under the app's external files directory.
 * initViews creates the icon, badge, dot and text children, loads the web page if PluginFileUtils
 * reports the zip as extracted, and then marks the plugin ready. loadWebContent can be called
 * again later: it reloads the page into the existing WebView, or removes that WebView once the zip
 * is no longer reported as extracted. The WebView stays invisible until its page finishes loading.
 * While the zip is extracted, each layout pass stretches it over the whole tile.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.PluginFileUtils;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

/**
 * @ClassName: PluginDynamicItem
 * @Description: plugin dynamic item
 * 
 */
public final class PluginDynamicItem extends PluginItem {
	private int titleLeft = 0;
	private int titleTop = 0;
	private int detailTop = 0;
	private int messageBottom = 0;
	private int messageRight = 0;
	private int pointWidth = 0;
	/**
	 * Null until loadWebContent finds the zip, and set back to null when it removes the view
	 * because the zip is gone.
	 */
	private NoTouchWebView webView = null;

	public PluginDynamicItem(Context context, final float scale) {
		super(context);
		initViews();
	}

	@Override
	@SuppressLint("NewApi")
	public void initViews() {
		ScreenScale screenScale=ScreenScale.getInstance();
		Context context = this.getContext();
		// 间距
        titleLeft =screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_to_left);
        // Unlike the default item, these steps run without checking the context for null.
        titleTop =screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_to_top);
        detailTop =screenScale.getScaledDimension( R.dimen.rym_plugindefault_detail_to_top);

        messageBottom =screenScale.getScaledDimension(R.dimen.rym_plugindefault_message_to_bottom);
        messageRight =screenScale.getScaledDimension(R.dimen.rym_plugindefault_message_to_right);
        

		pointWidth = (int) JarResources.getResources().getDimension(
				R.dimen.rym_red_point_width);
		int textColor = JarResources.getResources().getColor(R.color.rym_white);
		packageName = R.class.getPackage().getName();
		circleMargin = (int) JarResources.getResources().getDimension(
				R.dimen.rym_circleplugin_margin);
		// pointView
		pointView = new View(context);
		int stroke_size = (int) JarResources.getResources().getDimension(
				R.dimen.rym_mMessagePointView_stroke_size);
		int stroke_color = JarResources.getResources().getColor(
				R.color.rym_white);
		int solid_color = JarResources.getResources().getColor(
				R.color.rym_mMessagePointView_solid);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(solid_color);
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// Rounded solid fill with a white stroke. Any exception from setStroke here propagates out
		// of the constructor.
		gradientDrawable.setCornerRadius(15);
		gradientDrawable.setStroke(stroke_size, stroke_color);
		pointView.setBackgroundDrawable(gradientDrawable);
		// messageView
		messageView = new TextView(context);
		messageView.setTextColor(textColor);
		// 描述
		detailView = new TextView(context);
		// 描述text
		detailView.setTextColor(textColor);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				screenScale.getScaledDimension(R.dimen.rym_plugindefault_detail_size));

		float titleTextSize=screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_size);
		int screenPx=CommonTools.getScreenWidth(context);
		float screenDp=CommonTools.px2dp(context, screenPx);
		// A screen 480 px wide whose dp value is 360 falls in this window, so its title gets a
		// fixed 26 px size.
		if(screenPx<600&&screenPx>450&&screenDp>358&&screenDp<370){
			titleTextSize=26;
		}
		titleView = new TextView(context);
		titleView.setTextColor(textColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				titleTextSize);
		ScaledGifImageView iconView = new ScaledGifImageView(context);
		iconView.setScaleType(ImageView.ScaleType.MATRIX);
		this.cornerIcon = new ImageView(context);
		// Child indices: icon 0, badge 1, dot 2, message 3, detail 4, title 5. A WebView, when
		// added, becomes index 6 and draws above everything else.
		this.addView(iconView);
		this.addView(cornerIcon);
		this.addView(pointView);

		ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(messageView, txtParams);
		this.addView(detailView, txtParams);
		this.addView(titleView, txtParams);
		// The web content is loaded only after all the other children exist, so the WebView lands
		// last in the child order.
		if (PluginFileUtils.getInstance().isZipExtracted()) {
			loadWebContent();
		}
		// The plugin is marked ready whether or not any web content was loaded.
		PluginFileUtils.getInstance().markPluginReady(true);
	}

	/**
	 * 加载动态插件zip包中的内容
	 */
	@Override
	public void loadWebContent() {
		// The zip state is checked again here because this method can also be called after
		// construction, when that state may have changed.
		if (PluginFileUtils.getInstance().isZipExtracted()) {
			// zip包存在
			File item = PAAnydoor.getInstance().getContext()
					.getExternalFilesDir(null);
			String contentPath = item
					+ "/OutPutLoad/operateZip/index.html";
			// 启动webview加载zip中内容
			if (null == this.webView) {
				// The WebView is created with the PAAnydoor context, not this view's context, and
				// only on the first call while the zip is present.
				this.webView = new NoTouchWebView(PAAnydoor.getInstance()
						.getContext());
				this.addView(this.webView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// On API 11 and above the WebView renders in a software layer.
					this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				// Scripts are off, and the wide viewport with overview mode zooms the page out to
				// fit the tile width.
				this.webView.getSettings().setJavaScriptEnabled(false);
				this.webView.getSettings().setUseWideViewPort(true);
				this.webView.getSettings().setLoadWithOverviewMode(true);
				WebView webView = this.webView;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Removes the built-in JavaScript bridge objects with these names. The
					// page-start callback below removes them again on every load.
					webView.removeJavascriptInterface("accessibility");
					webView.removeJavascriptInterface("accessibilityTraversal");
					webView.removeJavascriptInterface("searchBoxJavaBridge_");
				}
				// Lets the anonymous client reach the current webView field, which may have been
				// cleared by the time a callback runs.
				final PluginDynamicItem dynamicItem = this;
				this.webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// Any exception in this callback is logged and swallowed so page loading
						// continues.
						try {
							super.onPageStarted(view, url, favicon);
							if (dynamicItem.webView != null) {
								WebView webView = dynamicItem.webView;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									webView.removeJavascriptInterface("accessibility");
									webView.removeJavascriptInterface("accessibilityTraversal");
									webView.removeJavascriptInterface("searchBoxJavaBridge_");
								}
							}
						} catch (Exception e) {
							HFLogger.e("PluginDynamicItem", e);
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Reveals the WebView only once its page has finished, which pairs with
						// the INVISIBLE set right after the first loadUrl.
						if (dynamicItem.webView != null) {
							dynamicItem.webView.setVisibility(View.VISIBLE);
						}
					}

				});

				// loadUrl returns before the page loads, so hiding the view on the next line takes
				// effect before onPageFinished shows it.
				this.webView.loadUrl("file://" + contentPath);
				this.webView.setVisibility(View.INVISIBLE);
			} else {
				// Later calls reload the same file into the existing WebView without changing its
				// visibility.
				this.webView.loadUrl("file://" + contentPath);
			}
		} else {
			// 不存在
			if (this.webView != null) {
				// Dropping the reference lets a later call with the zip present build a fresh
				// WebView.
				this.removeView(this.webView);
				this.webView = null;
			}
		}
	}

	@Override
	public final void bind(PluginInfo info) {
		// A null info does nothing. Otherwise the base binding runs first, and then the icon at
		// index 0 gets a transparent background.
		if (info != null) {
			super.bind(info);
			if ((ImageView) this.getChildAt(0) != null) {
				((ImageView) this.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
			}

		}
	}

	/**
	 * Reads the badge dimensions on every pass instead of caching them in fields the way the
	 * default item does.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		int layoutWidth = this.getMeasuredWidth();
		int layoutHeight = this.getMeasuredHeight();
		ImageView iconView = (ImageView) this.getChildAt(0);
		iconView.layout(0, 0, layoutWidth, layoutHeight);
		// The WebView is laid out only while the zip is reported extracted. It then covers the
		// full tile, above the icon and text.
		if (PluginFileUtils.getInstance().isZipExtracted()) {
			// zip包存在
			if (null != this.webView) {
				this.webView.layout(0, 0, layoutWidth, layoutHeight);
			}
		}
		int iconWidth = (int) JarResources.getResources().getDimension(
				R.dimen.rym_plugin_icon_width);
		int iconMargin = (int) JarResources.getResources().getDimension(
				R.dimen.rym_plugin_default_icon_margin);
		// Example: tile 200x200, icon width 40, margin 10 puts the badge at (150,150)-(190,190).
		cornerIcon.layout(layoutWidth - iconWidth - iconMargin, layoutHeight
				- iconWidth - iconMargin, layoutWidth - iconMargin,
				layoutHeight - iconMargin);
		// 设置标题
		int textWidth = titleView.getMeasuredWidth();
		int textHeight = titleView.getMeasuredHeight();
		titleView.layout(titleLeft, titleTop, titleLeft + textWidth, titleTop
				+ textHeight);
		// 更多文字
		if (this.bannerView != null) {
			int extraTextWidth = this.bannerView.getMeasuredWidth();
			int extraTextHeight = this.bannerView.getMeasuredHeight();
			this.bannerView.layout(0, layoutHeight - extraTextHeight,
					extraTextWidth, layoutHeight);
		}
		// 描述
		int textViewWidth = detailView.getMeasuredWidth();
		int textViewHeight = detailView.getMeasuredHeight();
		// The detail line sits detailTop pixels under the title and shares its left edge.
		detailView.layout(titleLeft, titleTop + textHeight + detailTop,
				titleLeft + textViewWidth, titleTop + textHeight + detailTop
						+ textViewHeight);
		// 消息数
		int messageTextWidth = messageView.getMeasuredWidth();
		int messageTextHeight = messageView.getMeasuredHeight();
		// The count is anchored bottom-right, inset by messageRight and messageBottom.
		int messageLeft = layoutWidth - messageRight - messageTextWidth;
		int messageTop = layoutHeight - messageBottom - messageTextHeight;
		messageView.layout(messageLeft, messageTop, messageLeft
				+ messageTextWidth, messageTop + messageTextHeight);
		// 消息点
		int pointViewTop = layoutHeight - messageBottom
				- Math.abs(messageTextHeight - pointWidth) / 2 - pointWidth;
		// With text height 30 and pointWidth 10, the dot is inset 10 px from the text's top and
		// bottom, so it sits centred and flush left of the count.
		int pointViewBottom = layoutHeight - messageBottom
				- Math.abs(messageTextHeight - pointWidth) / 2;
		pointView.layout(messageLeft - pointWidth, pointViewTop, messageLeft,
				pointViewBottom);
	}

	@Override
	public final void setLayoutParams(ViewGroup.LayoutParams params) {
		// Null params are ignored. Otherwise the icon at index 0 is resized to the new height.
		if (params != null) {
			super.setLayoutParams(params);
			ImageView actionView = (ImageView) this.getChildAt(0);
			if (actionView instanceof ScaledGifImageView) {
				((ScaledGifImageView) actionView).setTargetSize(params.height);
			}
		}
	}
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
