/*
 * Inflates a layout of title bar, header stub and pull-to-refresh web view, wires the refresh and
 * page-load callbacks to abstract hooks, and only then calls initTitle and initContent. A pull
 * from the end goes to onPullUpToRefresh and any other pull to onPullDownToRefresh. Each finished
 * page ends the refresh animation before onPageLoaded runs.
 */
package garrira.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.v2.app.common.h5.GarriraWebView;

import extra.view.TitleView;

/**
 * A page of one web view under a title bar, with an optional header (headerStub) above the page
 * and pull to refresh. Subclasses fill the title and content; pulls, a loaded page and a link
 * the page opens are handed to them.
 */
public abstract class GarriraWebViewFragment extends GarriraBaseFragmentV2 {

    protected TitleView titleBar;
    protected PullToRefreshWebView refreshView;
    protected GarriraWebView webView;
    protected ViewStub headerStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_garrira_webview, container, false);
        titleBar = (TitleView) root.findViewById(R.id.titleBar);
        refreshView = (PullToRefreshWebView) root.findViewById(R.id.refreshView);
        headerStub = (ViewStub) root.findViewById(R.id.headerStub);
        // The web view is the one inside the refresh wrapper, so webView and refreshView work on
        // the same page.
        webView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GarriraWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GarriraWebView> view) {
                if (view.getCurrentMode() == PullToRefreshBase.PullFrom.PULL_FROM_END) {
                    onPullUpToRefresh();
                } else {
                    onPullDownToRefresh();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onUrlLoading(url);
                // Returning false lets the web view load the url itself; onUrlLoading is only told
                // of it.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every finished page, so a load that no pull started still calls
                // onRefreshComplete.
                refreshView.onRefreshComplete();
                onPageLoaded();
            }
        });
        // These run after every field is set, so subclasses can use titleBar, webView, refreshView
        // and headerStub in them.
        initTitle();
        initContent();
        return root;
    }

    public abstract void initTitle();

    public abstract void initContent();

    public abstract void onPullDownToRefresh();

    public abstract void onPullUpToRefresh();

    public abstract void onPageLoaded();

    public abstract void onUrlLoading(String url);
}
