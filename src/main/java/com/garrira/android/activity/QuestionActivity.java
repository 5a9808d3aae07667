/*
 * Shows a help page from the local web app in a WebView and fills it with the string passed as the
 * "HTML" extra. When the page finishes loading, that string is turned into a script literal and
 * passed to the page's render function. The "Android" bridge lets the page close this activity
 * through SkipInto.
 */
package com.garrira.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Android;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QuestionActivity extends GarriraBaseActivityV2 {
	
	private Intent intent;
	private Bundle extras;
	private WebView webView;
	private String html;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void initViews() {

		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				// Stays null when the intent or its extras are missing, and is then rendered as a
				// null argument.
				html = extras.getString("HTML");
			}
		}

		setContentView(R.layout.activity_question);
		webView = (WebView) findViewById(R.id.wv_qawebview);
		String dbPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setNeedInitialFocus(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabasePath(dbPath);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setInitialScale(100);
		// Consuming every long press suppresses the WebView's default long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.requestFocus();
		if (webView.getBackground() != null) {
			webView.getBackground().setAlpha(0);
		}

		webView.addJavascriptInterface(new AndroidBridgeOld(new Android() {

			@Override
			public void SkipInto(String index) {
				finish();
			}

			@Override
			public void GetJsFuncCallBack(String key) {

			}
		}), "Android");

		webView.setWebChromeClient(null);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page load, so render is called again if the page
				// navigates.
				webView.loadUrl("javascript:render(" + toScriptLiteral(html) + ")");
			}
		});

		webView.loadUrl(HybridUpdateManager.getLocalWebappUrl()
				+ "/app/z/myaccount_certification_help.html");

		GarriraUtils.fixedWebViewInnerBug(webView);

	}

	/**
	 * Converts a string into a JavaScript expression. Null becomes null; JSON objects, arrays,
	 * numbers, booleans and JSON null pass through as written; any other parsed value, or
	 * unparsable text, becomes a quoted string. For example, 42 stays 42, while an unterminated
	 * "{" is quoted whole.
	 */
	private static String toScriptLiteral(String value) {
		if (value == null) {
			return "null";
		}
		String literal;
		try {
			Object parsed = new JSONTokener(value).nextValue();
			if (parsed instanceof JSONObject || parsed instanceof JSONArray
					|| parsed instanceof Number || parsed instanceof Boolean
					|| parsed == JSONObject.NULL) {
				literal = String.valueOf(parsed);
			} else {
				literal = JSONObject.quote(String.valueOf(parsed));
			}
		} catch (JSONException e) {
			literal = JSONObject.quote(value);
		}
		// Percent signs are escaped because a javascript: URL is percent-decoded before it runs.
		// U+2028 and U+2029 are escaped because they act as line terminators that would break a
		// string literal.
		return literal.replace("%", "\\u0025")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}

	@Override
	protected void registerEvents() {
		
	}

}
