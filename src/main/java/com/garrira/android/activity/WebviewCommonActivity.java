/*
 * Shows a page in a WebView under a title bar, with title, URL and background colour taken from
 * intent extras when present and otherwise from the field defaults. initViews reads the extras,
 * inflates the layout, configures the WebView, loads the page and sets the title, so the fields
 * are final by the time loadPage and setupTitleBar run. loadPage also records a page-view event
 * keyed by the URL's path tail.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

import extra.view.TitleView;

public class WebviewCommonActivity extends GarriraBaseActivityV2 {

    /**
     * Defaults used when the launching intent lacks the matching extra; a present extra replaces
     * its field with whatever string it holds.
     */
    private String title = "示例金融";
    private String url = "http://www.finance.example";
    private String backgroundColor = "#FFFFFF";
    private WebView webView;
    private TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("WebviewCommonActivity.TITLE.KEY")) {
                title = intent.getStringExtra("WebviewCommonActivity.TITLE.KEY");
            }
            if (intent.hasExtra("WebviewCommonActivity.EXTERNAL.LINK.URL")) {
                url = intent.getStringExtra("WebviewCommonActivity.EXTERNAL.LINK.URL");
            }
            if (intent.hasExtra("WebviewCommonActivity.BACKGROUND.KEY")) {
                backgroundColor = intent.getStringExtra("WebviewCommonActivity.BACKGROUND.KEY");
            }
        }
        setContentView(R.layout.activity_register_claim);
        webView = (WebView) findViewById(R.id.wv_rigister_claim);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // colour name it does not know or a hex value without the leading #.
        webView.setBackgroundColor(Color.parseColor(backgroundColor));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        loadPage();
        setupTitleBar();
        GarriraUtils.fixedWebViewInnerBug(webView);
    }

    @Override
    protected void registerEvents() {

    }

    protected void loadPage() {
        webView.loadUrl(url);
        String urlTail = H5Tracker.getPathTail(url);
        // Pages whose path tail is empty are loaded but not tracked.
        if (StringUtils.isNotEmpty(urlTail)) {
            EventTracker.trackPage(urlTail);
        }
    }

    private void setupTitleBar() {
        int paddinng_h = (int) getResources().getDimension(R.dimen.titlebar_padding_h);
        int paddinng_v = (int) getResources().getDimension(R.dimen.titlebar_padding_v);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(title);
        titleView.setLeftVisible(true);
    }

}
