/*
 * Hosts a titled web page for a URL handed in by startWebActivity, and routes back navigation
 * either through the WebView's own history or through a hand-kept list of visited URLs.
 * startWebActivity packs url, title and backgroundColor into the Intent and sets the static
 * customBack flag from the URL. onCreate reads those extras, colors the title bar, builds a
 * KHWebView with the jsObj bridge, and loads the URL. The WebViewClient records started pages in
 * historyUrls when customBack is set, turns closeLoop links into an external app intent, and shows
 * or hides title-bar views per page. The title-bar arrow and the back key both end in goBack or
 * doFinish, and doFinish calls exitApp instead of finish when the title reads 开户结果.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.solvator.app.sdk.R;
import com.pingan.dialog.AlertView;
import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件：CommonWebActivity.java 描述：通用webview，加载传入的url。
 */
public class CommonWebActivity extends BaseWebActivity {
	private View titlebar;
	private TextView titleTextView;
	private ImageView backButton;
	private String url;
	private FrameLayout mFrameLayout;
	private TextView robotXiaoAn;
    private TextView setting;
    private KHJsApi mKHJsApi;
    
    private static String EVENT_ID03 = "03-开户进度查询结果页面";
	private static String EVENT_LABEL0301 = "0301-页面停留";
	private static String EVENT_LABEL0302 = "0302-点击返回按钮";
	
	private String startUrl="";  //当前开始加载的url
	/**
	 * Filled only while customBack is set. Entries are unique under case-insensitive comparison,
	 * and the last entry is the page goBack steps away from.
	 */
	private ArrayList<String> historyUrls = new ArrayList<String>();
	/**
	 * Static, so the value from the most recent startWebActivity call applies to every instance of
	 * this activity.
	 */
	private static boolean customBack = false;
	/**
	 * @param context
	 * @param url
	 */
	public static void startWebActivity(Context context, String url, String title, String backgroundColor) {
		// url must not be null, since contains is called on it here, and onCreate calls it again
		// without a null check.
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		//可控制返回的链接
		if(url.contains("fromArea=WBAPPSDK") || url.contains("http://www.brokerage.example/beta/help/app58/third.shtml") || 
		   url.contains("https://fat.brokerage.example/omm/mobile/openacc_end.html") ||
		   url.contains("https://uat.brokerage.example/omm/phonex/buy.html") || url.contains("https://www.brokerage.example/omm/phonex/login_register.html")
		   || url.contains("https://uat.brokerage.example/omm/phonex/login_register.html")){
			customBack = true;
		}else{
			customBack = false;
		}
		intent.putExtra("backgroundColor", backgroundColor);
		context.startActivity(intent);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * com.jalvirex.mobile.account_pa.activity.BaseWebActivity#onCreate(android
	 * .os.Bundle)
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout_with_titlebar);
		mFrameLayout = (FrameLayout) findViewById(R.id.mainLayout);
		// Read first because both the back-arrow handler and the visibility check further down
		// call contains on it.
		url=getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url) && url.contains("queryStatus.html")){
			CommonUtil.TDOnEvent(this, EVENT_ID03,EVENT_LABEL0301);
		}
		backButton = (ImageView) findViewById(R.id.backbt);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// The keyboard is hidden only when the input method is active and a view has
				// focus, since getCurrentFocus can be null and its window token is needed.
				if(imm.isActive() && getCurrentFocus() != null){  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				}  
				if(!TextUtils.isEmpty(url) && url.contains("queryStatus.html")){
					CommonUtil.TDOnEvent(CommonWebActivity.this, EVENT_ID03,EVENT_LABEL0302);
				}	
				// Only pages under the app58 help path get step-by-step back navigation from the
				// title-bar arrow; anywhere else the arrow goes straight to doFinish, while the
				// hardware back key always uses goBack.
				if(startUrl.contains("http://www.brokerage.example/beta/help/app58")){
					
					goBack();
					
				}else{
					doFinish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		titlebar = findViewById(R.id.titlebar);

		// title显示
		titleTextView = (TextView) findViewById(R.id.title);
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)){
			title = "";
		}
		titleTextView.setText(title);

		String backgroundColor = getIntent().getStringExtra("backgroundColor");
		// A value like ff0000 gains a leading # to become #ff0000, and #ff0000 is passed as is;
		// Color.parseColor throws on a string it cannot parse.
		if (backgroundColor != null && backgroundColor.length() > 0){
			if (!backgroundColor.startsWith("#")){
				titlebar.setBackgroundColor(Color.parseColor("#" + backgroundColor));
			}else{
				titlebar.setBackgroundColor(Color.parseColor(backgroundColor));
			}
		}else{
			String BACKGROUNDCOLOR = "af292e";
			titlebar.setBackgroundColor(Color.parseColor("#" + BACKGROUNDCOLOR));
		}

		// new KHWebView
		mWebView = new KHWebView(this);
		mKHJsApi = new KHJsApi(this, mWebView);
		// Pages reach KHJsApi as window.jsObj; the bridge takes this activity and the WebView, so
		// it is built only after mWebView exists.
		mWebView.addJavascriptInterface(mKHJsApi, "jsObj");

		// 渲染设定
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		//当sdk>8的时候，设置OVER_SCROLL_NEVER属性就不会出现蓝色光效。
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			mWebView.setOverScrollMode(KHWebView.OVER_SCROLL_NEVER);
		}
		// webChromeClient
		mWebView.setWebChromeClient(new CommonChromeClient());
		// webViewClient
		mWebView.setWebViewClient(new WebViewClient() {
			// A URL carrying closeLoop=anelicaiapp is never loaded: it is rewritten into an
			// anelicaiapp scheme link for whatever app resolves it, and true stops the WebView.
			// Any other URL returns false and loads normally.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isContain = false;
				if (url.contains("closeLoop=anelicaiapp")) {
					isContain = true;
					// For page?a=1&title=Hi%20X&closeLoop=anelicaiapp, end is the index of the &
					// before the marker, leaving page?a=1&title=Hi%20X; h then finds &title=,
					// title decodes to Hi X, and url becomes page?a=1.
					int end = url.indexOf("closeLoop=anelicaiapp") - 1;
					url = url.substring(0, end);
					String title = "";
					int h = url.indexOf("&title=");
					if(h > 0){
						int b = url.length();
						title = url.substring(h + "&title=".length(), b);
						try {
							title = URLDecoder.decode(title,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						url = url.substring(0, h);
					}
					StringBuffer sb = new StringBuffer();
					sb.append("anelicaiapp://www.brokerage.example/webv?url=");
					try {
						// Only the remaining URL is percent-encoded into the url parameter; the
						// title is appended after it in decoded form.
						sb.append(URLEncoder.encode(url,"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(h > 0){
						sb.append("&title="+title);
					}
					Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(sb.toString()));
					// If no installed app resolves the link, nothing launches and exitApp is not
					// called, but the page is still not loaded because true is returned.
					if(notificationIntent.resolveActivity(getPackageManager()) != null)
					{
						startActivity(notificationIntent);
						exitApp();
					}
				} 

				return isContain;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// startUrl keeps the decoded form for the marker checks below, while historyUrls
				// stores the raw url so that goBack reloads exactly what was requested.
				startUrl = URLDecoder.decode(url);
				Log.e("webtrace","onPageStarted  url="+startUrl);
				if(customBack){
					boolean isContained=false;
					// The linear scan with equalsIgnoreCase keeps the list free of repeats, so
					// pages that goBack reloads are already present and are not appended again.
					for (int i = 0; i < historyUrls.size(); i++) {
						if((historyUrls.get(i)).equalsIgnoreCase(url)) 
						isContained=true; 
					}
					if(!isContained)
						historyUrls.add(url);
				}
				
				// closeAppPlugin stops loading and calls exitApp. Pages on the IM host hide the
				// title, robot and setting views, and every other page shows them again.
				if (startUrl.contains("closeAppPlugin")){
					mWebView.stopLoading();
					exitApp();
				}else if(startUrl.contains("im.brokerage.example")) {
					titleTextView.setVisibility(View.INVISIBLE);
					robotXiaoAn.setVisibility(View.INVISIBLE);
					setting.setVisibility(View.INVISIBLE);

				}else{
					titleTextView.setVisibility(View.VISIBLE);
					robotXiaoAn.setVisibility(View.VISIBLE);
					setting.setVisibility(View.VISIBLE);

					if(startUrl.contains("KHAPPSDK")){
						startUrl = startUrl.substring(url.indexOf("?"),startUrl.length());
						
						// Splits the query on & and keeps the URL-decoded value of the last title=
						// entry as the new title; with no such entry the title stays unchanged.
						String[] urls = startUrl.split("&");
						String str=null;
						for (int i = 0; i < urls.length; i++) {
							//匹配urls[i]是否以title=开头
							if (urls[i].matches("title=[\\s\\S]*")){
								System.out.println(urls[i]);
								str  = urls[i].substring(urls[i].indexOf("=")+1, urls[i].length());
								System.out.println(str);
								try {
									str = URLDecoder.decode(str);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if(str!=null){
							titleTextView.setText(str);	
						}

					}
				}
			}

			public void onPageFinished(WebView view, String url) {
				URLDecoder.decode(url);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 非生产环境忽略证书错误
				String envFlag = CommonUtil.getSpString(CommonWebActivity.this, "env", "uat_out");
				if(!"pro".equalsIgnoreCase(envFlag)) {
					handler.proceed() ;
				} else {
					handler.cancel();
				}
			}
		});

		mFrameLayout.addView(mWebView);

		// These views must be found before loadUrl below, because onPageStarted dereferences
		// robotXiaoAn and setting as soon as the first page starts.
		robotXiaoAn = (TextView) findViewById(R.id.xian_an_robot);
		setting = (TextView) findViewById(R.id.setting);
		if (url.contains("im.brokerage.example")) {
			titleTextView.setVisibility(View.INVISIBLE);
			robotXiaoAn.setVisibility(View.INVISIBLE);
			setting.setVisibility(View.INVISIBLE);
		}else {
			titleTextView.setVisibility(View.VISIBLE);
			robotXiaoAn.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
			robotXiaoAn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					System.out.println("robotXiaoAn-点击");
					// Builds an IM chat URL carrying the stored phoneNum and the app version, then
					// loads it in this WebView, where onPageStarted hides the title-bar views for
					// that host.
					String url1 = "http://im.brokerage.example:8141/appim/talk?weAppNo=ZQ_APP_09&businessType=ZQ_APP&subBizType=&" +
							"encryptStr="+"clientImNo="+mKHJsApi.getSpString("phoneNum")+"|customerNo=vvvdd|customerName=|nickName=示例券商开户-开户须知|extraInfo=开户须知"+"&appVersion="+CommonUtil.getAppVersionName(CommonWebActivity.this);
					mWebView.loadUrl(url1);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					JSONObject telphoneNumJson =new JSONObject();
					try {
						telphoneNumJson.put("tel","4000000000");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The phone number reaches callPhonePlugin as a JSON string under the key tel,
					// with the first two arguments null.
					mKHJsApi.callPhonePlugin(null,null,NBSJSONObjectInstrumentation.toString(telphoneNumJson));
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		mWebView.loadUrl(url);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * With customBack off, this defers to the WebView history and finishes when none is left. With
	 * it on, a list of one or no entries finishes; otherwise the last entry is dropped, one more
	 * is dropped for a few listed pages, and the new last entry is reloaded.
	 */
	private void goBack() {
		Log.e("webtrace","goBack");
		
		if(customBack){
			if (historyUrls.size()>1) {
				// With [A, B, C] and C unlisted, C is removed and B is reloaded; if C is a listed
				// page, B goes too and A is reloaded.
				String u = historyUrls.get(historyUrls.size() - 1);//历史的url记录中最后一层
				
				// Landing on either campaign page ends the activity without touching the list.
				if(u.contains("https://fat.brokerage.example/omm/mobile/phonex/campaign/wwtyj/gou.html")||u.contains("https://fat.brokerage.example/omm/mobile/phonex/campaign/wwtyj/index.html")){
					doFinish();
				}else{
					
					// Removal by value hits the last entry because historyUrls holds no
					// duplicates.
					if(u.contains("https://www.brokerage.example/omm/phonex/login_register.html")||u.contains("https://www.brokerage.example/huodong/newtask/noLogin.html")||u.contains("http://www.brokerage.example/beta/help/app58/third.shtml")||u.contains("https://fat.brokerage.example/omm/mobile/phonex/campaign/wwtyj/gou.html")){
						//这些页面额外多移除一层历史记录
						historyUrls.remove(historyUrls.get(historyUrls.size() - 1));
					}
					
					//移除历史记录中最后一层操作
					historyUrls.remove(historyUrls.get(historyUrls.size() - 1));
					// Only the extra removal can empty the list, which happens when it held
					// exactly two entries.
					if (historyUrls.isEmpty()) {
						doFinish();
						return;
					}
					//加载移除后剩下的最后一层url
					mWebView.loadUrl(historyUrls.get(historyUrls.size() - 1));
				}
				
			} else {
				doFinish();
			}
		}else{
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				doFinish();
			}
		}
	}
	
	/**
	 * Calls exitApp instead of finishing only this activity when the shown title equals 开户结果,
	 * including a title set from a KHAPPSDK URL in onPageStarted.
	 */
	private void doFinish(){
		if(titleTextView != null && titleTextView.getText().toString().equalsIgnoreCase("开户结果")){
			exitApp();
		}else{
			finish();
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so default handling never closes the activity; goBack decides
		// whether to navigate or finish.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	//摧毁webView前调用
	@Override
	public void onDetachedFromWindow() {
        // webview不为空时destroy
        super.onDetachedFromWindow();
        // The WebView is destroyed once the window detaches and must not be used afterwards.
        if(mWebView != null){
        	mWebView.destroy();
        }
	}

	/**
	 * 描述：CommonChromeClient内部类
	 */
	class CommonChromeClient extends WebChromeClient {
		private AlertView iAlert;

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Replaces the page's alert with a dialog that cannot be cancelled. Returning true
			// tells the WebView the alert is handled, so the page's script stays blocked until the
			// button calls result.confirm.
			AlertDialog.Builder b = new AlertDialog.Builder(CommonWebActivity.this);
			b.setTitle("信息确认");
			b.setMessage(message);
			b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setCancelable(false);
			b.create();

			b.show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
}
