/*
 * Hosts a WebView that loads the url from the launching intent and shows the intent's title in a
 * RefreshTitleBar. The title bar's refresh button reloads the page and shows a progress indicator.
 * The chrome client hides that indicator at 100 percent, and the view client hides it on a load
 * error. Back presses walk the page history before closing, and links containing "download" are
 * handed to another app.
 */
package com.zalderel.quote.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class WebActivity extends BaseActivity {
    private String title;
    private String url;
    private RefreshTitleBar titleBar;
    private RelativeLayout webContainer;
    private WebView webView;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_activity_web);
        // Stored before initView, which reads title and url from it.
        intent = getIntent();
        initView();
    }


    @Override
    protected void setStyle() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // Steps back through WebView history first; the activity only finishes once no earlier
        // page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    private void initView() {
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);
            titleBar.setTitleText(title);
        }
        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                titleBar.showProgress();
                webView.reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        webContainer = (RelativeLayout) findViewById(R.id.rl_web);
        // Created in code with the application context and added to the rl_web container at the
        // end of initView, so the layout holds only the container.
        webView = new WebView(getApplicationContext());
        webView.loadUrl(url);
        titleBar.showProgress();
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing "download" open through an ACTION_VIEW intent and return false;
                // any other URL is loaded into this same view, and returning true marks the load
                // as handled.
                if (url.contains("download")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                titleBar.hideProgress();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    titleBar.hideProgress();
                }
            }

        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView,params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before it is destroyed, and the field is then
        // cleared.
        webContainer.removeView(webView);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
