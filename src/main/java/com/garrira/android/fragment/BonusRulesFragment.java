/*
 * Shows the referral rules: a header with the user's level and validity period, and the rule HTML
 * in the WebView, all filled from one fetchAkList response. The header stub is inflated before the
 * request starts, so its views are ready when the callback fills them.
 */
package com.garrira.android.fragment;

import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.v2.app.myaccount.request.ApiCallRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import garrira.android.fragment.GarriraWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusRulesFragment extends GarriraWebViewFragment {
    /**
     * Both header views are null until the stub inflates; the inflate listener sets them.
     */
    private TextView levelView;
    private TextView validDateView;

    @Override
    public void initTitle() {
        titleBar.setTitle("奖励规则");
        titleBar.setLeftVisible(true);
    }

    @Override
    public void initContent() {
        // The layout and listener must be set before the stub becomes visible, because making a
        // ViewStub visible inflates it and the listener would miss that.
        headerStub.setLayoutResource(R.layout.view_invite_rules);
        headerStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                levelView = (TextView) inflated.findViewById(R.id.level);
                validDateView = (TextView) inflated.findViewById(R.id.valide_date);
            }
        });

        headerStub.setVisibility(View.VISIBLE);

        // The request starts after inflation, so levelView and validDateView are already set when
        // the callback uses them.
        loadBonusRules();

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL stops links in the rule HTML from navigating away.
                return true;
            }
        });
    }

    private void loadBonusRules() {
        startProgress();
        ApiCallRequests.fetchAkList(UrlBuilder.buildParams(""), new ResponseCallback() {
            @Override
            public void callback(String tag, String response, NetResponse res) {
                closeProgress();
                // The result is used only when the shared HTTP error handler accepts the response;
                // otherwise that handler deals with it.
                if (HttpErrorHandler.handleResponseOk(getActivity(), res, true, response)) {
                    try {
                        JSONObject object = NBSJSONObjectInstrumentation.init(response).optJSONObject("result");
                        // The level comparison ignores case, so "super" or "Super" also count; any
                        // other value shows the regular promoter level.
                        if (object.optString("level").equalsIgnoreCase("SUPER")) {
                            levelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_super_level, 0, 0, 0);
                            levelView.setText("超级推广员");
                        } else {
                            levelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_custom_level, 0, 0, 0);
                            levelView.setText("普通推广员");
                        }
                        // The validity text joins startTime and endTime, e.g. 2 and 9 become
                        // "有效期：2至9".
                        validDateView.setText("有效期：" + object.optString("startTime") + "至" + object.optString("endTime"));
                        // The rule field is raw HTML loaded with no base URL and UTF-8 encoding.
                        webView.loadDataWithBaseURL(null, object.optString("rule"), "text/html", "utf-8", null);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onUrlLoading(String url) {

    }
}
