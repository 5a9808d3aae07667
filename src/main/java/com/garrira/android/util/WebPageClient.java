/*
 * Forwards WebView page-load events to one optional OnPageReadyListener. Page start and finish are
 * logged, and each finished load calls onReady when a listener was supplied.
 */
package com.garrira.android.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient {

    public static interface OnPageReadyListener {
        public void onReady();
    }

    private static final String TAG = WebPageClient.class.getSimpleName();
    private OnPageReadyListener listener;

    public WebPageClient(OnPageReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the app has handled the URL, so the view does not load
        // it. Nothing else is done with the URL here.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(TAG, "onPageStarted");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log(TAG, "onPageFinished");
        // The listener may be null; in that case a finished load is only logged.
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
