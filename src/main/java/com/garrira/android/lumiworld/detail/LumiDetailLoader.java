/*
 * Fetches pages of detail records for one query type from the club API and passes them to a
 * LoadListener. It stores the page it expects next and whether more pages exist; refresh resets
 * this to page 1, and loadNextPage requests the stored page. A response is used only when its
 * current page equals the expected page. Page 1 results are reported as a refresh, so the listener
 * replaces the list rather than appending to it.
 */
package com.garrira.android.lumiworld.detail;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.lumi.LumiDetailListModel;
import com.garrira.android.v2.app.club.api.ClubApi;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LumiDetailLoader {

    private Activity activity;
    private int queryType;
    private LoadListener listener;

    private boolean hasMore = false;
    /**
     * The page number the next accepted response must carry; it moves to the server's next page
     * each time a page is accepted.
     */
    private int currentPage = 1;

    interface LoadListener {
        void onDataLoaded(List<LumiDetailListModel.ItemModel> items, boolean refresh);

        void onLoadFailed(ResponseCallback.ResponseInfo error);

        void onLoadFinished();
    }

    public LumiDetailLoader(Activity activity, int queryType, LoadListener listener) {
        this.activity = activity;
        this.queryType = queryType;
        this.listener = listener;
    }

    public void refresh() {
        currentPage = 1;
        loadPage(1);
    }

    private void loadPage(final int page) {
        JSONObject params = new JSONObject();
        try {
            // Start and end times are sent empty, and the page and query type are sent as strings.
            params.put("startTime", "");
            params.put("endTime", "");
            params.put("requestPage", String.valueOf(page));
            params.put("queryType", String.valueOf(queryType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClubApi.getLumiDetailList(UrlBuilder.buildJsonParams(params), new ResponseCallback(activity) {

            @Override
            public void onMappFailure(JsonModel data, ResponseCallback.ResponseInfo info) {
                handleFailure((LumiDetailListModel) data, info);
            }

            @Override
            public void onMappSuccess(JsonModel data, ResponseCallback.ResponseInfo info) {
                handleSuccess((LumiDetailListModel) data, info);
            }

            public void handleSuccess(LumiDetailListModel data, ResponseCallback.ResponseInfo info) {
                // Late or out-of-order responses are dropped: after a refresh sets this to 1, an
                // earlier page-3 request's response no longer matches.
                if (currentPage == data.getCurrentPage()) {
                    int oldCurrent = data.getCurrentPage();
                    currentPage = data.getNextPage();
                    // Page 2 of 3 gives hasMore true, and page 3 of 3 gives false.
                    hasMore = oldCurrent < data.getTotalPage();
                    listener.onDataLoaded(data.getData(), oldCurrent == 1);
                } else if (data.getTotalPage() == 0) {
                    listener.onDataLoaded(new ArrayList<LumiDetailListModel.ItemModel>(), true);
                }
            }

            public void handleFailure(LumiDetailListModel data, ResponseCallback.ResponseInfo info) {
                listener.onLoadFailed(info);
            }

            @Override
            public void afterResponse() {
                listener.onLoadFinished();
            }
        });
    }

    public void loadNextPage() {
        // After an accepted page, currentPage already holds the next page number, so this requests
        // that page.
        loadPage(currentPage);
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
