/*
 * Hosts the hot-topic web page in a fragment and lets that page open native screens. initViews
 * wires the title bar's back and refresh buttons, loads the home page, and exposes JsInterface to
 * the page as "WebViewHtml". The lifecycle and hidden-state callbacks track a three-value
 * loadState and run the page's pg_show or pg_hide script when the fragment becomes visible or
 * leaves view. Before either page callback starts an activity, isHotPage checks that the WebView
 * is still showing a page from the same scheme, host and port as hotUrl.
 */
package com.zalderel.quote.information;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 热点自选
 *
 */
public class HotCombinationFragment extends BaseFragment {
	private WebView webView;
	private RefreshTitleBar titleBar;
	/**
	 * onResume only acts from -1 and onPause only from 1, so they always run as a pair; a state of
	 * 0 set by onHiddenChanged is left alone by both.
	 */
	private int loadState = -1;//页面状态 -1:未显示 0:隐藏 1:显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kwl_hot_combination, container, false);
		this.initViews(view);
		return view;
	}

	private void initViews(View view) {
		titleBar = (RefreshTitleBar) view.findViewById(R.id.kwl_titlebar);
		titleBar.setTitleText(R.string.kwl_title_hot);
		// The left arrow acts like back inside the WebView and finishes the host activity only
		// when there is no page history.
		titleBar.setLeftArrowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					getActivity().finish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleBar.setRefreshLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				titleBar.showProgress();
				// Both the title bar spinner and the shared loadingHelper overlay are shown, and
				// onProgressChanged or onReceivedError clears both.
				loadingHelper.setLoading(getActivity(), true, null);
				webView.reload();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		webView = (WebView) view.findViewById(R.id.webview_hot_combination);
		webView.setVerticalScrollbarOverlay(true);
		// setLayerType exists only from API 11 (HONEYCOMB), so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		// Every link is loaded into this WebView and reported as handled, so navigation never
		// leaves the fragment.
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
				loadingHelper.setLoading(getActivity(), false, null);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

//		 使WebView支持js
		webView.getSettings().setJavaScriptEnabled(true);

		// 调用loadUrl方法为WebView加入链接
		webView.loadUrl(Constants2.hotUrl + "/home.html");
		titleBar.showProgress();
		loadingHelper.setLoading(getActivity(), true, null);
		// The page calls the methods of JsInterface under the name "WebViewHtml".
		webView.addJavascriptInterface(new JsInterface(getActivity()), "WebViewHtml");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					titleBar.hideProgress();
					loadingHelper.setLoading(getActivity(), false,  null);
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void applyStyle() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: on first resume the state is -1, so it becomes 1 and pg_show runs; if the
		// fragment is then hidden (state 0) and paused, onPause skips pg_hide because the state is
		// not 1.
		if (loadState == -1) {
			loadState = 1;
			setPageVisible(true, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadState == 1) {
			loadState = -1;
			setPageVisible(false, true);
		}
	}

	/**
	 * Hidden changes always reach the page, with 0 for hidden and 1 for shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		loadState = hidden ? 0 : 1;
		setPageVisible(loadState == 1, false);
	}

	protected void setPageVisible(boolean isVisibleToUser, boolean force) {
		runPageVisibleScript(isVisibleToUser);
	}

	/**
	 * The page is expected to define pg_show and pg_hide; they are run by loading a javascript:
	 * URL into the current page.
	 */
	private void runPageVisibleScript(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			webView.loadUrl("javascript:pg_show()");
		} else {
			webView.loadUrl("javascript:pg_hide()");
		}
	}

	/**
	 * Only scheme, host and port are compared, case-insensitively for the first two, and the path
	 * is ignored; since Uri.getPort() returns -1 when no port is written, a page with an explicit
	 * port of 443 does not match a base URL with no port.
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

	@Override
	public void onDestroyView() {
		// The reference is cleared after destroy(), and the JsInterface callbacks test for null
		// before touching it.
		super.onDestroyView();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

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
			// Opens HotCombinationMoreActivity with the page's url under "hot_more_url", which
			// that activity appends to hotUrl.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null || !isHotPage(webView.getUrl())) {
						return;
					}
					Intent intent = new Intent(getActivity(), HotCombinationMoreActivity.class);
					intent.putExtra("hot_more_url", url);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showStockMarket(final String code, final String cname, final String market, final int ilk) {
			// Passes the four page-supplied values straight to MarketDetailKLineActivity.launch,
			// after the same destroyed-view and page-origin check.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null || !isHotPage(webView.getUrl())) {
						return;
					}
					MarketDetailKLineActivity.launch(mContext, code, cname, market, ilk);
				}
			});
		}
	}
}
