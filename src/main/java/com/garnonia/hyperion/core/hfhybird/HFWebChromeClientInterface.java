package com.garnonia.hyperion.core.hfhybird;

import android.webkit.WebView;

/**
 * Told the page title and loading progress of an HFWebView.
 */
public interface HFWebChromeClientInterface {

    void receiveTitle(String title);

    void onProgressChanged(WebView view, int newProgress);
}
