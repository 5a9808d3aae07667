/*
 * Configures and drives a WebView that a subclass assigns to webView. setWebViewAttrs applies the
 * settings, and setWebClient, setWebViewChromeClient and setJSCallBack install handlers. loadUrl
 * loads a page and records a page event. Every method dereferences webView, so the subclass must
 * set it before calling any of them. Page script reaches the app through the bridge registered as
 * "Android", and SkipInto forwards messages whose task is "track" to H5Tracker.
 */
package com.garrira.android.activity.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.util.Android;
import com.garrira.android.util.QuotaChromeClient;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewFragment extends GarriraBaseFragmentV2 implements Android {

    private static final String TAG = BaseWebViewFragment.class.getSimpleName();
    protected WebView webView;

    protected void setWebViewAttrs() {
        // App-private directory named "database"; the same path serves as both the geolocation
        // store and the database path below.
        String db = getActivity().getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();

        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        // Serves cached content whenever it exists, even if stale, and goes to the network only on
        // a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setNeedInitialFocus(false);

        //WebView对Geolocation API的支持
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(db);

        /* 开启数据库存储,开启缓存机制 */
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //把database的路径告诉它
        webSettings.setDatabasePath(db);

        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(true);// 垂直显示
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setInitialScale(100);

        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.requestFocus();
        // The background can be null, and this check avoids dereferencing it before setting alpha
        // 0, which is fully transparent.
        if(webView.getBackground() != null){
            webView.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255
        }
    }

    protected void setWebClient(WebViewClient webClient) {
        // A null client is ignored, leaving any previously set client in place.
        if (null != webClient) {
            webView.setWebViewClient(webClient);
        }
    }

    protected void setWebViewChromeClient(WebChromeClient webChromeClient) {
        // A null argument falls back to a new QuotaChromeClient, so the WebView always gets a
        // chrome client here.
        if (webChromeClient == null) {
            webChromeClient = new QuotaChromeClient();
        }
        webView.setWebChromeClient(webChromeClient);
    }

    protected void setJSCallBack(Android androidObject) {
        // Page JavaScript sees the wrapper as a global object named Android.
        webView.addJavascriptInterface(new AndroidBridgeOld(androidObject), "Android");
    }

    @Override
    public String getScreenName() {
        return StringUtils.isEmpty(mScreenName) ? "" : mScreenName;
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // A page event is tracked only when H5Tracker finds a non-empty path tail in the URL;
        // otherwise the page loads untracked.
        String tail = H5Tracker.getPathTail(url);
        if (StringUtils.isNotEmpty(tail)) {
            EventTracker.trackPage(tail);
        }
    }

    @Override
    public void SkipInto(String json) {
        try {
            // Messages whose task is anything other than "track" are ignored, and malformed JSON
            // is printed and dropped without rethrowing.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            if (jsonObject != null && "track".equals(jsonObject.optString("task"))) {
                H5Tracker.trackJson(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
