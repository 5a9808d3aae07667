/*
 * Shows one information article in a WebView, loaded from zxUrl using the "information_type" and
 * "text_id" extras. The title bar's refresh button reloads the page, and the spinner is hidden
 * when loading reaches 100 percent. Links whose URL contains "download" are handed to another app
 * through ACTION_VIEW, and other links are loaded into the same WebView.
 */
package com.zalderel.quote.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 证券资讯二级页面
 *
 */
public class InformationActivity extends BaseActivity {
	private WebView webView;
	private RefreshTitleBar titleBar;
	private String documentId = "";
	private String textId = "";
	private String informationType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwl_information_activity);
		this.initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra keys are read exactly as spelled, including "doucment_id".
			documentId = intent.getStringExtra("doucment_id");
			textId = intent.getStringExtra("text_id");
			informationType = intent.getStringExtra("information_type");
		}
		titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);
		titleBar.setTitleText(R.string.kwl_information);
		titleBar.setRefreshLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				titleBar.showProgress();
				webView.reload();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		webView = (WebView) findViewById(R.id.webview_information);
		webView.getSettings().setJavaScriptEnabled(true);
		// 调用loadUrl方法为WebView加入链接
		webView.loadUrl(Constants2.zxUrl + "/" + informationType + textId);

		// setLayerType exists only from API 11 (HONEYCOMB), so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		titleBar.showProgress();
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					titleBar.hideProgress();
				}
			}
		});
		// No onReceivedError override is set here, so a failed load only clears the spinner if
		// progress still reaches 100.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				
				if(url.contains("download")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else{					
					view.loadUrl(url);
				}
				
				// 相应完成返回false
				return false;
			}
		});

	}

	@Override
	protected void setStyle() {

	}
}
