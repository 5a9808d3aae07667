/*
 * Routes every WebView callback through one fixed WebViewClient and one WebChromeClient set in the
 * constructor. For URL loading, page start and request interception, the page's webClient hooks
 * run first, and the replaceable defaultClient runs only when they do not claim the event. Page
 * finish, errors and SSL errors go to defaultClient alone. Titles go to titleChrome first, while
 * progress and console messages go only to defaultChrome. Hooks and defaults are read at each
 * callback, so the setters take effect on the next event whenever they are called.
 */
package com.garrira.android.v2.app.third.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of ThirdH5Fragment. A page's WebClient and TitleChromeClient are asked first; the
 * default client and chrome that the host plugin sets (loading, errors) get every callback too,
 * unless the page's hook took it.
 */
public class ThirdWebView extends WebView {

    /**
     * The page's hooks; while null, every callback goes straight to the defaults.
     */
    private WebClient webClient;
    private TitleChromeClient titleChrome;
    /**
     * Plain platform clients until the host sets its own, so the delegating calls never meet null.
     */
    private WebViewClient defaultClient = new WebViewClient();
    private WebChromeClient defaultChrome = new WebChromeClient();

    public ThirdWebView(Context context) {
        this(context, null);
    }

    public ThirdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A setWebViewClient from outside would replace this router; setWebClient and
        // setDefaultWebClient change what it delegates to instead.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hook that returns true ends it here; otherwise the default client decides.
                if (webClient != null && webClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return defaultClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A hook that claims the page start stops the load, and the default client is not
                // told of that start.
                if (webClient != null && webClient.onPageStarted(view, url, favicon)) {
                    view.stopLoading();
                    return;
                }
                defaultClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                defaultClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                defaultClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                defaultClient.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A response from the hook wins; null falls through to the default client.
                WebResourceResponse response = webClient == null ? null : webClient.shouldInterceptRequest(view, url);
                return response != null ? response : defaultClient.shouldInterceptRequest(view, url);
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The default chrome gets the title only when no title hook is set or the hook
                // returns false.
                if (titleChrome == null || !titleChrome.onReceivedTitle(view, title)) {
                    defaultChrome.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                defaultChrome.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return defaultChrome.onConsoleMessage(consoleMessage);
            }
        });
    }

    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    public void setWebChrome(TitleChromeClient titleChrome) {
        this.titleChrome = titleChrome;
    }

    public void setDefaultWebClient(WebViewClient client) {
        // Null puts back a plain client, so the delegating calls never meet null.
        this.defaultClient = client != null ? client : new WebViewClient();
    }

    public void setDefaultWebChrome(WebChromeClient chrome) {
        this.defaultChrome = chrome != null ? chrome : new WebChromeClient();
    }
}
