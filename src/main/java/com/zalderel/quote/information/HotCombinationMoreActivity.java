/*
 * Shows a second-level hot-topic page, whose path is passed in the "hot_more_url" extra and
 * appended to hotUrl. It wires the refresh button, loads the page with JavaScript enabled, and
 * exposes a JsInterface under "WebViewHtml" so the page can open another page of this same kind or
 * a market detail screen. onResume and onPause run the page's pg_show and pg_hide scripts on every
 * call, and back walks the WebView history before closing the activity.
 */
package com.zalderel.quote.information;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 热点自选二级页面
 *
 */
public class HotCombinationMoreActivity extends BaseActivity {
	private WebView webView;
	private RefreshTitleBar titleBar;
	/**
	 * Relative path from the "hot_more_url" extra; when it is null no page is loaded at all.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwl_hot_combination);
		this.initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("hot_more_url");
		}
		titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);
		titleBar.setTitleText(R.string.kwl_title_hot);
		// Refresh reloads whatever page the WebView currently shows, not necessarily the first
		// one.
		titleBar.setRefreshLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				titleBar.showProgress();
				webView.reload();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		webView = (WebView) findViewById(R.id.webview_hot_combination);
		webView.setVerticalScrollbarOverlay(true);
		// setLayerType exists only from API 11 (HONEYCOMB), so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		// 使WebView支持js
		webView.getSettings().setJavaScriptEnabled(true);
		// 调用loadUrl方法为WebView加入链接
		if (url != null) {
			// A slash is always inserted, so for example a url of "more.html" loads hotUrl
			// followed by "/more.html".
			webView.loadUrl(Constants2.hotUrl + "/" + url);
		}
		titleBar.showProgress();
		webView.addJavascriptInterface(new JsInterface(this), "WebViewHtml");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					titleBar.hideProgress();
				}
			}
		});
		// Every link stays inside this WebView and is reported as handled, while onReceivedError
		// hides the spinner that onProgressChanged would otherwise hide at 100.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面

				view.loadUrl(url);
				// 相应完成返回true
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				titleBar.hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * Unlike the fragment, there is no state guard here, so each resume and pause sends pg_show or
	 * pg_hide to the page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		runPageVisibleScript(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		runPageVisibleScript(false);
	}

	private void runPageVisibleScript(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			webView.loadUrl("javascript:pg_show()");
		} else {
			webView.loadUrl("javascript:pg_hide()");
		}
	}

	@Override
	protected void setStyle() {

	}

	/**
	 * Compares only scheme, host and port with hotUrl, and a null page URL fails; an absent port
	 * is -1, so it must be absent on both sides to match.
	 */
	private boolean isHotPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri base = Uri.parse(Constants2.hotUrl);
		Uri page = Uri.parse(pageUrl);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * The page calls these methods on a WebView background thread, so each one posts to the UI
	 * thread and, before acting, checks that the view still exists and is showing a hot page.
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context c) {
			mContext = c;
		}

		/**
		 * 点击更多进入二级页面
		 *
		 * @param url
		 */
		@JavascriptInterface
		public void showMore(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null || !isHotPage(webView.getUrl())) {
						return;
					}
					// Starts a new instance of this same activity, so repeated "more" links stack
					// pages, and back unwinds them one at a time.
					Intent intent = new Intent(HotCombinationMoreActivity.this, HotCombinationMoreActivity.class);
					intent.putExtra("hot_more_url", url);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showStockMarket(final String code, final String cname, final String market, final int ilk) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null || !isHotPage(webView.getUrl())) {
						return;
					}
					// The four page-supplied values are forwarded unchanged, with this activity as
					// the Context.
					MarketDetailKLineActivity.launch(mContext, code, cname, market, ilk);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			super.onBackPressed();
		}
	}
}
