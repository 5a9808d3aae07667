package com.garrira.android.v2.app.third.base.webview;

import android.webkit.WebView;

/**
 * Keeps the page from loading URLs of other schemes than http and https (app schemes that carry
 * a result back to the app); the subclass reads them in shouldOverrideUrl.
 */
public class UrlInterceptWebClient extends WebClient {

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        String lower = url == null ? "" : url.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }
}
