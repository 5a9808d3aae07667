/*
 * Full-screen activity that shows one web page taken from the "url" intent extra, with a slide-in
 * entrance, a close button and a no-network panel offering retry and settings buttons. Each page
 * start posts a message to mHandler, which arms a 15-second timeout. onPageFinished cancels that
 * timeout; if it fires first while progress is below 100, loading stops and the panel appears. Bus
 * events and button clicks close the activity or retry the load. The WebView and close button sit
 * in static fields, so the most recently created instance owns them.
 */
package com.pingan.anydoor.hybrid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.plugin.PluginManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ProtocolWebViewActivity extends BaseActivity {

	/**
	 * Load timeout in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds from the latest page start.
	 */
	private long timeoutMillis = 15 * 1000L;
	/**
	 * The timeout handler clears this flag and nothing here sets it back, so only the first
	 * timeout in an instance stops the page and shows the panel.
	 */
	private boolean timeoutPending = true;

	/**
	 * The field is static and shared by every instance, and each onCreate overwrites it. onDestroy
	 * nulls it only when it still holds that instance's own view.
	 */
	static WebView webView;
	private static ImageButton closeButton;
	private FrameLayout mainLayout;

	RelativeLayout noWifiLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If inflation returns null there is nothing to show, and the else branch at the end
		// finishes the activity.
		View view = JarResources.inflate(this, R.layout.rym_prowebview_layout,
				null);
		if (view != null) {
			setContentView(view);
			// 注册eventbus总线
			EventBus.getDefault().register(this);

			Resources res = JarResources.getResources();
			if (res != null) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("Pluginid", PluginManager.getInstance()
						.getSelectedPluginUid());

				TalkingDataTracker.setTalkingData(
						res.getString(R.string.rym_TalkingData_The_plugin_content_page),
						res.getString(R.string.rym_TalkingData_The_protocol_open), data);

			} else {
				// Finishing here does not return early; the rest of the setup below still runs.
				this.finish();
			}
			// 获取intent参数
			try {
				Intent intent = getIntent();
				if (null != intent && null != intent.getExtras()) {
					// url stays null when there are no extras, and the load at the end of onCreate
					// is then skipped.
					url = intent.getExtras().getString("url");
				}

			} catch (Exception e) {
				HFLogger.e("adrWebview", "从intent获取url失败");
			}

			webView = (WebView) this.findViewById(R.id.main_web_view);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// This call must follow the webView assignment, because fixLoopHole dereferences
				// the static field.
				fixLoopHole();
			}

			closeButton = (ImageButton) this.findViewById(R.id.webview_close);
			if (closeButton != null) {
				closeButton.setContentDescription("closeButton");
			}

			mainLayout = (FrameLayout) this.findViewById(R.id.main_layout);

			noWifiLayout = (RelativeLayout) this.findViewById(R.id.rl_nowifi);
			if (null != noWifiLayout) {
				if (CommonTools.isNetworkAvailable(ProtocolWebViewActivity.this)) {
					noWifiLayout.setVisibility(View.GONE);
				} else {
					noWifiLayout.setVisibility(View.VISIBLE);
				}
			}

			View button = this.findViewById(R.id.btn_retry);
			if (button != null) {
				button.setOnClickListener(clickListener);
			}
			button = this.findViewById(R.id.btn_setting);
			if (button != null) {
				button.setOnClickListener(clickListener);
			}

			if (closeButton != null) {
				closeButton.setOnClickListener(clickListener);
			}

			enterAnim();

			if (webView != null) {
				webView.setWebViewClient(webViewClient);
				// With no cache and no app cache, every load goes to the network; DOM storage
				// stays enabled for page scripts.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setAppCacheEnabled(false);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setUseWideViewPort(true);
				if (url != null && !url.startsWith("file://")) {
					webView.loadUrl(url);
				}
			}
		} else {
			this.finish();
		}
	}

	/**
	 * Handles BusEvent posts from the bus registered in onCreate. Type 2 closes the activity, and
	 * type 16 marks a reload as pending and retries the load; other types are ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
		case 2:
			close();
			break;
		case 16:
			reloadPending = true;
			retryLoad();
			break;
		default:
			break;
		}
	}

	private void initView() {
		webView = (WebView) this.findViewById(R.id.main_web_view);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			fixLoopHole();
		}

		closeButton = (ImageButton) this.findViewById(R.id.webview_close);
		if (closeButton != null) {
			closeButton.setContentDescription("closeButton");
		}

		mainLayout = (FrameLayout) this.findViewById(R.id.main_layout);

		noWifiLayout = (RelativeLayout) this.findViewById(R.id.rl_nowifi);
		if (null != noWifiLayout) {
			if (CommonTools.isNetworkAvailable(ProtocolWebViewActivity.this)) {
				noWifiLayout.setVisibility(View.GONE);
			} else {
				noWifiLayout.setVisibility(View.VISIBLE);
			}
		}

		View button = this.findViewById(R.id.btn_retry);
		if (button != null) {
			button.setOnClickListener(clickListener);
		}
		button = this.findViewById(R.id.btn_setting);
		if (button != null) {
			button.setOnClickListener(clickListener);
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(clickListener);
		}

	}

	/**
	 * Hides the layout, drops the WebView's drawing cache and child views, and then finishes. The
	 * WebView itself is destroyed later, in onDestroy.
	 */
	private void closeWebView() {
		HFLogger.i("webview", "start closing webview");

		if (null != mainLayout) {
			mainLayout.setVisibility(View.GONE);
		}

		if (null != ProtocolWebViewActivity.webView) {
			ProtocolWebViewActivity.webView.destroyDrawingCache();
			ProtocolWebViewActivity.webView.removeAllViews();
		}
		this.finish();
		HFLogger.i("adrWebview", "webview closed");
	}

	@Override
	public void onBackPressed() {
		HFLogger.i("webview", "start closing webview");

		if (null != mainLayout) {
			mainLayout.setVisibility(View.GONE);
		}

		if (null != ProtocolWebViewActivity.webView) {
			ProtocolWebViewActivity.webView.destroyDrawingCache();
			ProtocolWebViewActivity.webView.removeAllViews();
		}
		this.finish();
		HFLogger.i("adrWebview", "webview closed");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_retry) {
				retryLoad();
			} else if (id == R.id.btn_setting) {
				// 系统网络设置界面
				Intent intent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			} else if (id == R.id.webview_close) {
				close();
			}
		}
	};

	private void handleLoadTimeout() {
		if (null != webView && webView.getProgress() < 100 && timeoutPending) {
			timeoutPending = false;
			webView.stopLoading();
			if (null != noWifiLayout) {
				noWifiLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Removing first keeps at most one timeout pending, so the 15-second window restarts instead
	 * of stacking.
	 */
	private void resetTimeout() {
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, timeoutMillis);
	}

	private void loadPage() {
		if (webView != null) {
			webView.setWebViewClient(webViewClient);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setUseWideViewPort(true);

			if (!url.startsWith("file://")) {
				webView.loadUrl(url);
			}
		}
	}

	private void close() {
		finish();
	}

	private void destroyAndClose() {
		if (null != ProtocolWebViewActivity.webView) {
			ProtocolWebViewActivity.webView.destroyDrawingCache();
			ProtocolWebViewActivity.webView.removeAllViews();
		}
		this.finish();
		HFLogger.i("adrWebview", "webview closed");
	}

	boolean reloadPending = false;

	/**
	 * With a network, this reloads url and hides the panel; without one, it shows a toast and
	 * leaves the panel as it is. The timeout is armed again by onPageStarted, not here.
	 */
	private void retryLoad() {
		if (CommonTools.isNetworkAvailable(ProtocolWebViewActivity.this)) {
			if (null != webView) {
				webView.loadUrl(url);
			}

			if (null != noWifiLayout) {
				noWifiLayout.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
		}
	}

	private void enterAnim() {
		// X moves from 1.0 to 0.0 of the layout's own width while Y stays at 0, so the layout
		// slides in from the right edge over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);

		if (null != mainLayout) {
			mainLayout.startAnimation(animation);
		}
	}

	@SuppressLint("NewApi")
	private static void fixLoopHole() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			HFLogger.i("webview", "fixLoopHole");

			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

	}

	/**
	 * "y" shows the button and "n" hides it while keeping its space (INVISIBLE, not GONE). Null or
	 * any other value leaves it unchanged.
	 */
	private static void setCloseButtonIsShow(String isShow) {

		if (null != isShow) {
			if ("y".equals(isShow)) {
				// 显示关闭按钮
				closeButton.setVisibility(View.VISIBLE);
			} else if ("n".equals(isShow)) {
				closeButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mHandler != null) {
				mHandler.removeMessages(1);
			}
			if (reloadPending) {
				reloadPending = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The message goes through the handler, which arms the timeout there, so each page
			// start resets the 15-second window.
			Message message = new Message();
			message.what = MSG_WEBVIEW_PAGE_START;
			mHandler.sendMessage(message);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			HFLogger.i("adrWebview", "无Internet服务，显示无网络连接");
			// This runs later on the view's thread and shows the panel only if the network is down
			// at that moment; other load errors leave the page as it is.
			view.post(new Runnable() {

				@Override
				public void run() {
					if (!CommonTools
							.isNetworkAvailable(ProtocolWebViewActivity.this)) {
						noWifiLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The base implementation cancels the handler, so the certificate is not accepted, and
			// stopLoading then halts the page.
			super.onReceivedSslError(view, handler, error);
			// 遇到ssl错误停止加载网页
			webView.stopLoading();
		}
	};

	@Override
	public void onDestroy() {

		// 反注册eventbus总线
		EventBus.getDefault().unregister(this);

		Resources res = JarResources.getResources();
		if (res != null) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("Pluginid", PluginManager.getInstance()
					.getSelectedPluginUid());

			TalkingDataTracker.setTalkingData(
					res.getString(R.string.rym_TalkingData_The_plugin_content_page),
					res.getString(R.string.rym_TalkingData_The_protocol_close), data);

		}

		// This looks up the instance's own view rather than the static field, which a newer
		// instance may have replaced.
		WebView ownView = (WebView) this.findViewById(R.id.main_web_view);
		if (ownView != null) {
			ownView.destroyDrawingCache();
			ownView.removeAllViews();
			ownView.clearFormData();
			ownView.clearHistory();
			ownView.clearCache(true);
		}
		super.onDestroy();
		if (ownView != null) {
			ownView.destroy();
			// The comparison leaves a newer instance's WebView in the static field intact; only
			// this instance's destroyed view is dropped.
			if (webView == ownView) {
				webView = null;
			}
		}

	}

	/**
	 * Created per instance; the page-start and timeout messages it queues take effect only while
	 * the activity is still reachable.
	 */
	Handler mHandler = new ActivityHandler(this);

	/**
	 * Holds the activity weakly so a queued delayed message does not keep a finished activity
	 * reachable; messages that arrive after it is collected are dropped.
	 */
	static final class ActivityHandler extends Handler {
		private final WeakReference<Activity> activityRef;

		public ActivityHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void handleMessage(android.os.Message msg) {
			if (msg != null && activityRef.get() != null) {
				// The cast assumes the handler was built with a ProtocolWebViewActivity, as
				// mHandler is.
				ProtocolWebViewActivity activity = (ProtocolWebViewActivity) activityRef
						.get();
				switch (msg.what) {
				// On timeout, the handler acts only while progress is under 100 and timeoutPending
				// is set. It then clears the flag, stops loading and shows the panel.
				case 1:
					// 加载超时：停止加载并显示无网络页面
					if (null != webView && webView.getProgress() < 100) {
						if (activity.timeoutPending) {
							activity.timeoutPending = false;
							webView.stopLoading();
							if (activity.noWifiLayout != null) {
								activity.noWifiLayout.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
					break;
				case MSG_WEBVIEW_PAGE_START:
					// On page start, any pending timeout is replaced by a fresh one timeoutMillis
					// (15000 ms) later.
					activity.mHandler.removeMessages(1);
					activity.mHandler.sendEmptyMessageDelayed(1,
							activity.timeoutMillis);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The timeout message uses the literal 1.
	 */
	private static final int MSG_WEBVIEW_PAGE_START = 2;

	/**
	 * Read from the "url" intent extra in onCreate; retryLoad and loadPage load it again.
	 */
	private String url;
}
