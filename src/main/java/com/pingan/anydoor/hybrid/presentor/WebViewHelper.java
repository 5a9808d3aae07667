/*
 * Configures one WebView for hybrid pages, decides how the back key walks its history, and later
 * tears the view down. initWebView creates the client and download listener that stopDownloads and
 * destroy use, so it must run first. The web cache from WebCacheManager is shared by the view and
 * its RymWebViewClient. Mixed content and third-party cookies are relaxed only when the
 * "environment" config is set and is not "prd". After destroy the view reference is null, so
 * handleBack returns false.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewManager;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;

import com.garnonia.hyperion.core.hfcache.HFCache;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.WebCacheManager;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.hybrid.i.WebPageCallback;
import com.pingan.anydoor.hybrid.view.RYMManifestWebView;
import com.pingan.anydoor.module.voice.ADVoiceManager;

public final class WebViewHelper {
	private static final String TAG = "WebViewHelper";
	private static boolean initialized = false;

	private Context mContext;
	private RYMManifestWebView mWebview;
	private DownloadHelper downloadListener;
	private RymWebViewClient webClient;

	public WebViewHelper(RYMManifestWebView webView, Context context) {
		mWebview = webView;
		mContext = context;
	}

	public final void initWebView() {
		mWebview.getSettings().setDatabaseEnabled(true);
		// An app-private directory named "database" holds the geolocation permission database.
		String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mWebview.getSettings().setGeolocationEnabled(true);
		mWebview.getSettings().setGeolocationDatabasePath(dir);
		mWebview.getSettings().setDomStorageEnabled(true);
		String key = ADConfigManager.getInstance().getConfig("environment");
		HFCache wCache = WebCacheManager.getInstance().getCache();
		mWebview.setHFCache(wCache);
		mWebview.getSettings().setUseWideViewPort(true);
		// The string passed is "/anyDoor_V" followed by the configured version.
		mWebview.setHFWebViewUserAgent("/" + "anyDoor_V" + ADConfigManager.getInstance().getConfig("version"));
		// 系统大于LOLLIPOP时，webview默认不允许混合模式，https当中不能加载http资源，适配之
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(key) && !"prd".equals(key)) {
			mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// 适配WebView跨域访问（5.0以上）
		if (!TextUtils.isEmpty(key) && !"prd".equals(key)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
			}
		}
		if (!TextUtils.isEmpty(key) && !"prd".equals(key)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			}
		}
		// The client gets the same cache and context as the view; destroy later clears both.
		webClient = new RymWebViewClient();
		webClient.setHFCache(wCache);
		webClient.setContext(mContext);
		mWebview.setWebViewClient(webClient);
		downloadListener = new DownloadHelper();
		mWebview.setDownloadListener(downloadListener);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		// The "returnUrl" preference is reset to empty each time a view is initialised.
		PreferencesUtils.putString(mContext, "returnUrl", "");
	}

	public final void stopDownloads() {
		downloadListener.deleteDownloadedFile();
	}

	/**
	 * Returns true when it stepped the WebView back and the caller should swallow the key. Returns
	 * false when there is no history, or when the walk stops at an about:blank entry sitting at
	 * index 1. Each pass looks only at the entry directly behind the current one.
	 */
	public final boolean handleBack(WebPageCallback webPageCallback) {
		boolean isConsumeBackKey = false;
		while (mWebview != null && mWebview.canGoBack()) {
			WebBackForwardList mWebBackForwardList = mWebview
					.copyBackForwardList();
			String currentUrl = mWebview.getUrl();
			String url = "";
			if (null != currentUrl) {
				String[] src = currentUrl.split("[?]");
				if (null != src && src.length > 0) {
					url = src[0];
				}
			}
			if (null != mWebBackForwardList) {
				int currentIndex = mWebBackForwardList.getCurrentIndex();
				if (currentIndex > 0) {
					WebHistoryItem item = mWebBackForwardList.getItemAtIndex(currentIndex - 1);
					if (null != item) {
						String backUrl = item.getUrl();
						String loginUrl = ADConfigManager.getInstance().getConfigUrl("URL_H5_LOGIN");
						// Going back to the configured H5 login page tells the caller to finish
						// its activity, except from the two registration and reset pages; the back
						// step below still runs.
						if (null != backUrl && backUrl.startsWith(loginUrl) && !url.endsWith("pinganone/pa/fiveKeyRegisterEntry.view") && !url.endsWith("pinganone/pa/paResetIndexMobileAndPc.screen")) {
							webPageCallback.finishActivty();
						}
						// Blank entries are skipped by going back and checking again; when the
						// blank entry is at index 1 (current index 2), the key is left to the
						// caller.
						if ("about:blank".equals(backUrl)) {
							if (currentIndex == 2) {
								isConsumeBackKey = false;
								break;
							}
							mWebview.goBack();
							continue;
						}
					}
				}
			}
			mWebview.goBack();
			isConsumeBackKey = true;
			break;
		}
		return isConsumeBackKey;
	}

	/**
	 * Listeners, clients and pending handler messages are dropped before the view is blanked,
	 * detached from its parent and destroyed.
	 */
	public final void destroy() {
		if (mWebview != null) {
			HFLogger.d(TAG, "onDestroy() mWebView != null");
			Object tag = mWebview.getTag();
			// Views tagged "voice" also clear the shared voice manager.
			if (tag != null && "voice".equals(tag)) {
				ADVoiceManager.getInstance().clear();
			}
			mWebview.setHFCache(null);
			mWebview.setHFCache(null);
			if (WebCacheManager.getInstance().getCache() != null) WebCacheManager.getInstance().getCache().clearWebview();
			mWebview.setDownloadListener(null);
			mWebview.setWebChromeClient(null);
			mWebview.setWebViewClient(null);
			if (mWebview.getHandler() != null) mWebview.getHandler().removeCallbacksAndMessages(null);
			mWebview.loadData("", "text/html", "utf-8");
			mWebview.removeAllViews();
			ViewParent parent = mWebview.getParent();
			// The view is removed from its parent before destroy() so the layout no longer holds
			// it.
			if (parent != null && parent instanceof ViewManager) {
				ViewManager group = (ViewManager) parent;
				group.removeView(mWebview);
			}
			mWebview.destroy();
			// Nulling the reference makes later destroy and handleBack calls skip the view.
			mWebview = null;
		}
		// Drops the client's cache and context references, since the client object itself stays
		// reachable from this helper.
		if (webClient != null) {
			webClient.setHFCache(null);
			webClient.setContext(null);
		}

	}

}
