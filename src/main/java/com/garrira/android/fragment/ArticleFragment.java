/*
 * Shows one article: a local web page is loaded first, and when it finishes the article detail is
 * fetched by id and passed to the page's render function. Each response is also saved in the local
 * news cache under the article id.
 */
package com.garrira.android.fragment;

import android.database.Cursor;

import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.NoticeApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import garrira.android.fragment.GarriraWebViewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ArticleFragment extends GarriraWebViewFragment {
    /**
     * Read from the "ArticleId" argument; it is sent as the request id and, parsed as an int, used
     * as the cache key.
     */
    private String articleId = "";

    @Override
    public void initTitle() {
        titleBar.setTitle("详细内容");
        titleBar.setLeftVisible(true);
    }

    @Override
    public void initContent() {
        articleId = getArguments().getString("ArticleId");
        // The progress indicator stays until the detail response arrives, not just until this page
        // loads.
        webView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/r4.html");
        startProgress();
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public void onPageLoaded() {
        // The request waits for page load so that the page's render function exists when the
        // javascript: URL runs.
        loadArticleDetail();
    }

    protected void loadArticleDetail() {
        ApiClient.requestAt(UrlBuilder.apiBase, NoticeApi.class).fetchNoticeDetail(articleId, new ResponseCallback() {
            @Override
            public void callback(String tag, String response, NetResponse res) {
                // The response is cached before the error code is checked, so a failed request is
                // saved as well.
                CacheDbManager.getInstance().saveNews(Integer.parseInt(articleId), response);
                closeProgress();
                // Error code -101 is treated as no network: only a toast is shown and the page is
                // not rendered.
                if (res.getErrorCode() == -101) {
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("[");
                    Cursor cursor = CacheDbManager.getInstance().queryNews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            sb.append("'");
                            sb.append(cursor.getInt(0));
                            sb.append("'");
                            sb.append(",");
                        }
                        if (sb.length() > 1)
                            sb.deleteCharAt(sb.length() - 1);
                        cursor.close();
                    }
                    sb.append("]");
                    // Only a JSON object or array is injected; anything else yields null and
                    // render is never called.
                    String json = toJsonLiteral(response);
                    if (json != null) {
                        webView.loadUrl("javascript:render(" + json + ",[],\"GetJsFuncCallBack\")");
                    }
                }

            }
        });
    }

    /**
     * Returns the re-serialized text when the response parses as a JSONObject or JSONArray, and
     * null otherwise. For example {"id":5} comes back as {"id":5}, while "abc", 42 or malformed
     * text all return null.
     */
    private static String toJsonLiteral(String response) {
        if (response == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(response).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public void onUrlLoading(String url) {

    }

    @Override
    public String getScreenName() {
        return "more_news_detail";
    }
}
