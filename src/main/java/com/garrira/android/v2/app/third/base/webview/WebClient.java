package com.garrira.android.v2.app.third.base.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The page hooks a third-party H5 page puts on its ThirdWebView. The view's own WebViewClient asks
 * these first; what they leave goes on to the view's default client.
 */
public class WebClient {

    /** True when the URL is taken over by this client and not loaded. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldHandleUrl(view, url) || shouldOverrideUrl(view, url);
    }

    /** True when this client handles the URL itself. */
    public boolean shouldHandleUrl(WebView view, String url) {
        return false;
    }

    /** True when the URL is intercepted. */
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    /** True intercepts the page: its loading stops. */
    public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
