/*
 * Holds a WebView and gives subclasses helpers to configure it, attach clients, expose the
 * JavaScript bridge and load URLs. Every helper uses the webView field, so a subclass must assign
 * it before calling any of them.
 */
package com.garrira.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.util.Android;
import com.garrira.android.util.QuotaChromeClient;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;

import garrira.android.fragment.GarriraBaseFragmentV2;

public abstract class BaseWebViewFragment extends GarriraBaseFragmentV2 implements Android {
    private static final String TAG = BaseWebViewFragment.class.getSimpleName();
    protected WebView webView;

    protected void configureWebView() {
        // One app-private directory named "database" serves as both the geolocation database path
        // and the web database path.
        String databasePath = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        // Cached content is used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(databasePath);
        webView.setBackgroundColor(0x0000000);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // An initial scale of 100 percent shows the page unscaled.
        webView.setInitialScale(100);
        // disable long touch click
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });
        webView.requestFocus();
        // Some WebViews have no background drawable, so the alpha is only cleared when one exists.
        if (webView.getBackground() != null)
            webView.getBackground().setAlpha(0);
    }

    protected void initWebView() {
        configureWebView();
    }

    /**
     * A null client is ignored and the current WebViewClient stays in place.
     */
    protected void applyWebViewClient(WebViewClient webViewClient) {
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
    }

    protected void applyWebChromeClient(WebChromeClient webChromeClient) {
        // A null argument is replaced by a QuotaChromeClient, so a chrome client is installed on
        // every call.
        if (webChromeClient == null) {
            webChromeClient = new QuotaChromeClient();
        }
        webView.setWebChromeClient(webChromeClient);
    }

    protected void addJavascriptBridge(Android androidBridge) {
        // The bridge is wrapped in AndroidBridgeOld and exposed to page scripts under the global
        // name "Android".
        webView.addJavascriptInterface(new AndroidBridgeOld(androidBridge), "Android");
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
        // The background is made transparent after loadUrl is called.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
