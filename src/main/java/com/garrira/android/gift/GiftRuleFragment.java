/*
 * Fetches the active rule text through a GiftModel and shows it as styled HTML in a WebView, or
 * shows an empty placeholder when there is none. The model is created in onCreate and released and
 * nulled in onDestroy, and loadRule sends no request once it is null. A progress indicator stays
 * up until the callback runs, and the bottom button routes to GiftShareFragment.
 */
package com.garrira.android.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.common.StateCallback;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class GiftRuleFragment extends GarriraBaseFragmentV2 implements View.OnClickListener {

    private WebView ruleWebView;
    private View ruleContent;
    private View bottomBar;
    private View emptyView;
    private TitleView titleView;
    private GiftModel giftManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftManager = new GiftModel(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (giftManager != null) {
            giftManager.release();
            giftManager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift_rule, null);
        titleView = (TitleView) rootView.findViewById(R.id.titleView);
        ruleWebView = (WebView)rootView.findViewById(R.id.content_text);
        // Matches the background the injected stylesheet gives the page, headings and paragraphs,
        // so the view and its content share one colour.
        ruleWebView.setBackgroundColor(0xffefefff);
        ruleContent = rootView.findViewById(R.id.rule);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        emptyView = rootView.findViewById(R.id.rule_empty);
        TextView emptyIcon = (TextView) rootView.findViewById(R.id.empty_icon);
        emptyIcon.setTypeface(GarriraApplication.iconFont);

        TextView btn = (TextView)rootView.findViewById(R.id.bottom_btn);
        btn.setOnClickListener(this);
        loadRule();
        setupTitle();
        return rootView;
    }

    private void loadRule() {
        if (giftManager != null) {
            startProgress();

            giftManager.fetchActiveRule(new StateCallback() {
                @Override
                public void onStateChanged(boolean success) {
                    closeProgress();
                    // The choice rests on activeRule alone, not on the success flag, so an empty
                    // rule after any outcome shows the placeholder.
                    if (StringUtils.isEmpty(giftManager.activeRule)) {
                        updateVisibility(View.VISIBLE);
                    } else {
                        updateVisibility(View.GONE);
                        try {
                            String html = giftManager.activeRule;
                            ruleWebView.getSettings().setJavaScriptEnabled(true);
                            ruleWebView.setHorizontalScrollBarEnabled(false);
                            ruleWebView.setWebViewClient(new RuleWebViewClient());
                            // The rule text goes inside a fixed style and body wrapper, so it is
                            // rendered as HTML markup.
                            ruleWebView.loadDataWithBaseURL("", "<html><style type=\"text/css\">h2{font-size:14px;color:#666666;background-color:#efefff} p,div{font-size:14px;color:#666666;background-color:#efefff} body{background-color:#efefff}</style><body>" + html + "</body></html>", "text/html", "utf-8", "");
                            ruleWebView.setVisibility(View.VISIBLE);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void updateVisibility(int visibility) {
        emptyView.setVisibility(visibility);
        // Placeholder and content never show together: VISIBLE shows the placeholder and makes the
        // bar and rule INVISIBLE, which keeps their space, while GONE reverses both.
        final int contentVisibility = visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        bottomBar.setVisibility(contentVisibility);
        ruleContent.setVisibility(contentVisibility);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        JumpRouter.from(this).toFragment(GiftShareFragment.class);
        NBSEventTraceEngine.onClickEventExit();
    }

    protected void setupTitle() {
        titleView.setTitle("活动规则");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    /**
     * Keeps links clicked in the rule page inside this WebView: the URL is loaded here and true is
     * returned, so the default handling is skipped.
     */
    public static class RuleWebViewClient extends WebViewClient {

        public RuleWebViewClient() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
