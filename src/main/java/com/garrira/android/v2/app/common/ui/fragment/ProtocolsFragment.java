/*
 * Shows agreement or contract pages in a JVWebView, loaded from a web URL, from a path on the app
 * host, or from inline content. The static forward methods open PDFs directly through
 * PdfDownloadUtil. For anything else they build launch extras with getExtra and route to this
 * fragment through JumpRouter. Once shown, the fragment enables zoom, turns non-JSON request
 * results into JSON where it can before passing them to the parent controller, and sends any link
 * ending in ".pdf" to PdfDownloadUtil instead of the web view.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import jv.framework.model.JVRequestModel;
import jv.framework.view.JVWebView;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class ProtocolsFragment extends GarriraRootViewController {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zoom settings are applied only when the inherited web view exists.
        JVWebView webView = getJvWebView();
        if (webView != null) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            GarriraUtils.fixedWebViewInnerBug(webView);
        }
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    @Override
    public void requestDidFinished(String tag, Object obj, int code, String errorMsg, JVRequestModel requestModel) {
        // A null result becomes an empty string, which then fails JSON parsing.
        String strResult = (obj != null) ? obj.toString() : "";
        if (!(obj instanceof JSONObject)) {
            try {
                // A result that is not already a JSONObject is parsed from its text; on success
                // the parsed object replaces obj before it reaches the parent.
                obj = NBSJSONObjectInstrumentation.init(strResult);
            } catch (JSONException e) {
                try {
                    if (strResult.contains("")) {
                        callJs(requestModel.callback + "(" + JSONObject.quote(strResult) + ")");
                    } else {
                        obj = new JSONObject().put("contract", strResult);
                    }
                } catch (JSONException e2) {
                }
            }
        }
        // The parent receives either the original object or the one produced by the branches
        // above.
        super.requestDidFinished(tag, obj, code, errorMsg, requestModel);
    }

    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        // The suffix test is case-insensitive, so "a.PDF" also matches. Returning true keeps the
        // web view from loading the link itself; false lets it load normally.
        if (StringUtils.isNotEmpty(url) && url.toLowerCase().endsWith(".pdf")) {
            result = true;
            PdfDownloadUtil.openPdf(getActivity(), url);
        }
        return result;
    }

    /**
     * 此方法与 {@link ProtocolsFragment#getExtra(String, String, String)} 耦合
     *
     * @param baseFragment starting fragment.
     * @param title        页面标题.
     */
    public static void forwardToProtocolsFragmentWithContent(Fragment baseFragment,
                                                             String title, String content) {
        // A null or empty title is normalised to "" before the extras are built; content may be
        // null, and getExtra turns it into an empty string.
        title = StringUtils.isEmpty(title) ? "" : title;
        JumpRouter.from(baseFragment).withExtras(getExtra(null, title, content))
                .to(ProtocolsFragment.class);
    }

    /**
     * @param baseFragment starting fragment.
     * @param title        页面标题
     * @param url          协议展示的url 地址.
     */
    public static void forwardToProtocolsFragmentWithUrl(Fragment baseFragment,
                                                         String title, String url) {
        // An empty URL or a null fragment makes this a no-op.
        if (StringUtils.isEmpty(url) || baseFragment == null) {
            return;
        }
        // PDF URLs skip this fragment and open through PdfDownloadUtil with the fragment's
        // activity.
        if (url.toLowerCase().endsWith(".pdf")) {
            PdfDownloadUtil.openPdf(baseFragment.getActivity(), url);
        } else {
            title = StringUtils.isEmpty(title) ? "" : title;
            JumpRouter.from(baseFragment).withExtras(getExtra(url, title, null)).to(
                    ProtocolsFragment.class);
        }
    }


    /**
     * @param activity starting context.
     * @param title    页面标题.
     * @param url      协议展示的url 地址.
     */
    public static void forwardToProtocolsFragmentWithUrl(Activity activity,
                                                         String title, String url) {
        // Delegates to the four-argument overload with whiteStyle false.
        forwardToProtocolsFragmentWithUrl(activity, title, url, false);
    }

    public static void forwardToProtocolsFragmentWithUrl(Activity activity,
                                                         String title, String url, boolean whiteStyle) {
        // Also returns when the activity is finishing, so no screen is opened from a closing
        // activity.
        if (StringUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }
        if (url.toLowerCase().endsWith(".pdf")) {
            PdfDownloadUtil.openPdf(activity, url);
        } else {
            title = StringUtils.isEmpty(title) ? "" : title;
            Bundle extra = getExtra(url, title, null);
            // The white-title flag is written whether it is true or false.
            extra.putBoolean("title_style_white", whiteStyle);
            JumpRouter.from(activity).withExtras(extra).to(
                    ProtocolsFragment.class);
        }
    }

    /**
     * Builds a JSON page description stored under "LAST_PAGE_DATA", plus this class name under
     * "fragment_instace". refreshType is "0" in all three cases, and title, URL and content pass
     * through JSONObject.quote so that quotes inside them are escaped.
     */
    private static Bundle getExtra(String url, String title, String content) {
        String pageData;
        if (StringUtils.isEmpty(url)) {
            // With no URL, the page loads a blank hybrid page and receives the title and content
            // through lastPageData.
            pageData = String.format(
                    "{\"webUrl\":\"http:\\/\\/jv.com:8080\\/hybrid\\/blank.html\",\"naviBarTitle\":%s,\"refreshType\":\"0\",\"lastPageData\":{\"contract_title\":%s,\"contract_content\":%s}}",
                    JSONObject.quote(title), JSONObject.quote(title), JSONObject.quote(StringUtils.nullToEmpty(content)));
        } else if (url.startsWith("http")) {
            // A URL starting with "http" is loaded directly with webViewLoadType "1". The alias is
            // inserted unquoted because it is this class's simple name.
            pageData = String.format("{\"webViewLoadType\":\"1\",\"refreshType\":\"0\",\"webUrl\":%s,\"alias\":\"%s\" ,\"naviBarTitle\":%s }", JSONObject.quote(url), ProtocolsFragment.class.getSimpleName(), JSONObject.quote(title));
        } else {
            // Any other URL is treated as a path fetched by GET from the app host, so "terms.html"
            // becomes UrlBuilder.hostUrl + "/mobile/terms.html".
            pageData = String.format(
                    "{\"webUrl\":\"http:\\/\\/jv.com:8080\\/hybrid\\/blank.html\",\"naviBarTitle\":%s,\"refreshType\":\"0\",\"lastPageData\":{\"contract_title\":%s} , \"requestModel\":{\"url\":%s,\"method\":\"get\",\"task\":\"http_request\"}}",
                    JSONObject.quote(title), JSONObject.quote(title), JSONObject.quote(UrlBuilder.hostUrl + "/mobile/" + url));
        }
        Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", pageData);
        bundle.putString("fragment_instace", ProtocolsFragment.class.getName());
        return bundle;
    }
}
