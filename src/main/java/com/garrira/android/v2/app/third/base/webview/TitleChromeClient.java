package com.garrira.android.v2.app.third.base.webview;

import android.webkit.WebView;

/**
 * The title hook of a third-party page; what it leaves goes on to the view's default chrome.
 */
public class TitleChromeClient {

    /** True when the title is taken over here. */
    public boolean onReceivedTitle(WebView view, String title) {
        return false;
    }
}
