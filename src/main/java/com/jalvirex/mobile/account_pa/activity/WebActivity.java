/*
 * Shows a KHWebView with a loading image that is hidden once a page finishes, and intercepts links
 * containing anelicaiapp. If such a link carries a closeLoop=anelicaiapp marker, it is rewritten
 * into an anelicaiapp scheme link for another app. If it does not, getQueryString reads its method
 * parameter, and gotoOpenAccount starts MainActivity with values from stored settings before
 * calling exitApp. Both startWebActivityff helpers put only the url into the Intent.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h1>WebActivity</h1>
 */
@SuppressLint("NewApi")
public class WebActivity extends BaseWebActivity {
	public static final int REQUEST_IMGAE_CODE = 1;
	public static final int REQUEST_IMGAE_XXX = 2;
	public static final int REQUEST_IMGAE_AAA = 3;
	public static final int OPEN_CAMERA_FAILED = 4;
	public ImageView ivLoading;

	/**
	 * @param context
	 * @param url
	 */
	public static void startWebActivityff(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	/**
	 * @param context
	 * @param url
	 */
	public static void startWebActivityff(Context context, String url,Map<String,String> header) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private int width;
	private int height;

	protected LinearLayout mainLayout = null;

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * com.jalvirex.mobile.account_pa.activity.BaseWebActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pakh_webview_layout);
		ivLoading = (ImageView)findViewById(R.id.pakh_iv_loading) ;
		ivLoading.setVisibility(View.VISIBLE);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mWebView = new KHWebView(this);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		//当sdk>8的时候，设置OVER_SCROLL_NEVER属性就不会出现蓝色光效。
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			mWebView.setOverScrollMode(KHWebView.OVER_SCROLL_NEVER);
		}
		mWebView.setWebViewClient((new WebViewClient() {
			// Every URL containing anelicaiapp returns true and is never loaded, even when neither
			// branch below acts on it; other URLs return false.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isContain = false;
				if (url.contains("anelicaiapp")) {
					// end is -2 when the closeLoop marker is absent and -1 when the marker starts
					// the URL, so both cases take the else branch instead of calling substring
					// with a negative end.
					int end = url.indexOf("closeLoop=anelicaiapp") - 1;
					if(end >=0){
						url = url.substring(0, end);
						String title = "";
						// For page?a=1&title=Hi%20X&closeLoop=anelicaiapp, the title is split off
						// and decoded to Hi X, and page?a=1 is percent-encoded into the url
						// parameter.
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
							sb.append(URLEncoder.encode(url,"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(h > 0){
							sb.append("&title="+title);
						}
						Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(sb.toString()));
						if(notificationIntent.resolveActivity(getPackageManager()) != null)
						{
							startActivity(notificationIntent);
							exitApp();
						}
					}else{
						String method = "";
						// method is null when the parameter is absent; calling equals on the
						// literal keeps that case from throwing.
						method = getQueryString(url, "method");
						if ("gotoOpenAccount".equals(method)) {
							Intent intent = new Intent(WebActivity.this,
									MainActivity.class);
							// Missing stored values fall back to defaults: aid and sid to 0, ouid
							// to android_jy, recommenderNo to empty, and env to uat_out.
							intent.putExtra("aid", CommonUtil.getSpString(WebActivity.this, "aid","0"));
							intent.putExtra("sid", CommonUtil.getSpString(WebActivity.this, "sid","0"));
							intent.putExtra("ouid", CommonUtil.getSpString(WebActivity.this, "ouid","android_jy"));
							intent.putExtra("recommenderNo", CommonUtil.getSpString(WebActivity.this, "recommenderNoOrigin",""));
							intent.putExtra("ownerId", "jykh");
							intent.putExtra("env", CommonUtil
									.getSpString(WebActivity.this, "env",
											"uat_out"));
							intent.putExtra("isSDK", "1");
							intent.putExtra("businessType", 1);
							startActivity(intent);
							exitApp();
						}
					}
					isContain = true;
				} 

				return isContain;
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 非生产环境忽略证书错误
				String envFlag = CommonUtil.getSpString(WebActivity.this, "env", "uat_out");
				if(!"pro".equalsIgnoreCase(envFlag)) {
				    handler.proceed() ;
				} else {
				    handler.cancel();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading image is hidden after the first page finishes and stays hidden for
				// later pages.
				if(ivLoading.getVisibility() == View.VISIBLE){
					ivLoading.setVisibility(View.GONE);
				}
			}
		}));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(lp);
		mainLayout.addView(mWebView);
	}

	/*
	 * 获取String中的URLparamName的值
	 */
	public String getQueryString(String url, String param) {

		String value = null;
		try {
			// The whole URL is decoded before matching; a malformed % escape throws, is logged,
			// and leaves the result null.
			url = URLDecoder.decode(url, "UTF-8");
			// param goes into the pattern unquoted, so it is read as regex. For
			// a?x=1&method=gotoOpenAccount&y=2 with param method, group 2 is gotoOpenAccount, and
			// no match yields null.
			String reg = "(^|[?&])" + param + "=([^&]*)(&|$)";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(url);
			if (m != null) {
				if (m.find()) {
					value = m.group(2);
				}
			}
		} catch (Exception e) {
			Log.e("sh", e.getMessage());
			e.printStackTrace();
		}
		return value;
	}
}
