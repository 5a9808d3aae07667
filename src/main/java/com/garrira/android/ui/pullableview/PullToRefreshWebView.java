/*
 * Configures a GarriraWebView for pull-to-refresh: createWebView picks an over-scroll-reporting
 * subclass on API 9 and above, and the constructor then applies settings, a download handler and
 * the chrome client to that instance. The chrome client is what ends a refresh, so it has to stay
 * installed, while callers add their own page client and JavaScript bridge through setWebClient
 * and addJsBridge. Readiness to pull compares the scroll offset with the content height scaled to
 * pixels. Saved instance state holds the web view's own state next to the base class state.
 */
package com.garrira.android.ui.pullableview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.Android;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;

/**
 * Pull-to-refresh around a GarriraWebView, where a refresh is ended by full page load progress.
 */
public class PullToRefreshWebView extends PullToRefreshBase<GarriraWebView> {

    private static final String TAG = PullToRefreshWebView.class.getSimpleName();

    /**
     * Shared by every load in this view; a load that never reports 100 never calls
     * onRefreshComplete.
     */
    private final WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                onRefreshComplete();
            }
        }
    };

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    public PullToRefreshWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Runs after super returns and reads mRefreshableView, so the base constructor must
        // already have created the web view.
        configureWebView(context);
    }

    private void configureWebView(final Context context) {

        // An app-private directory, created if absent, holds both the geolocation and the web
        // database files.
        File dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE);
        String dbPath = dir.getPath();

        final GarriraWebView webView = mRefreshableView;
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        // Serves cached resources even when stale and goes to the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dbPath);
        settings.setDatabaseEnabled(true); // 允许DB存储
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(dbPath);
        webView.setBackgroundResource(R.drawable.app_bg);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setInitialScale(100);
        webView.requestFocus();
        // This client is what calls onRefreshComplete; installing another WebChromeClient on this
        // view would stop refreshes from ending.
        webView.setWebChromeClient(mChromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled in the page; the URL goes to IntentUtils.view with the
                // new-task flag.
                IntentUtils.view(context, url, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    public void setWebClient(WebViewClient webClient) {
        mRefreshableView.setWebViewClient(webClient);
    }

    public void addJsBridge(Android android, String common) {
        // The Android object is wrapped in an AndroidBridgeOld and exposed to page scripts under
        // the name passed in common.
        mRefreshableView.addJavascriptInterface(new AndroidBridgeOld(android), common);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    protected GarriraWebView createWebView(final Context context, final AttributeSet attrs) {
        final GarriraWebView webView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView = new OverScrollWebView(context, attrs);
        } else {
            webView = new GarriraWebView(context, attrs);
        }

        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {

        final GarriraWebView refreshableView = mRefreshableView;
        final float exactContentHeight = refreshableView.getContentHeight();
        // Multiplying the content height by the scale and flooring the result gives the content
        // height in view pixels.
        final double webViewContentHeight = Math.floor(exactContentHeight * refreshableView.getScale());

        int webViewScrollY = refreshableView.getScrollY();
        int webViewVisibleHeight = refreshableView.getHeight();

        // Allows 5 px of slack: content height 1000 at scale 1.5 gives 1500, an 800 px view leaves
        // 700, and scrollY 695 already counts as the bottom.
        return (webViewScrollY + 5) >= (webViewContentHeight - webViewVisibleHeight);

    }

    @Override
    protected void onPtrRestoreInstanceState(final Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        // The base state is restored first and then the web view's own state from the same bundle,
        // matching the save order.
        mRefreshableView.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(final Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
        mRefreshableView.saveState(saveState);
    }

    @TargetApi(9)
    final class OverScrollWebView extends GarriraWebView {

        public OverScrollWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {

            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            OverScrollHelper.onOverScroll(PullToRefreshWebView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), 2,
                    1.5F, isTouchEvent);

            return returnValue;
        }

        private int getScrollRange() {
            int result = 0;
            GarriraWebView refreshableView = mRefreshableView;
            float exactContentHeight = refreshableView.getContentHeight();
            double webViewContentHeight = Math.floor(exactContentHeight * refreshableView.getScale());
            // Uses the same pixel content height as isReadyForPullEnd, minus the padded inner
            // height and floored at 0; 1500 px of content in a 780 px inner area gives 720.
            result = (int) Math.max(0, webViewContentHeight - (getHeight() - getPaddingBottom() - getPaddingTop()));

            return result;
        }
    }

}
