package com.garrira.android.v2.app.third.base.webview;

/**
 * The client of the third-party insurance pages; they override its hooks.
 */
public class ThirdWebViewClient extends WebClient {
}
