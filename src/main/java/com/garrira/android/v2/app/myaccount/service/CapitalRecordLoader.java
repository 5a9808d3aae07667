/*
 * Pages through one of three record lists, chosen by recordType 0, 1 or 2, by posting a JSON page
 * request through ApiClient and handing each accepted page to a RecordCallback. refresh starts
 * again at page 1, and loadMore asks for currentPage, which only a matching reply advances to the
 * server's next page. hasMore reports whether the last accepted page was below the total page
 * count. For type 0, the filter JSON given to setParams is sent with each request, and after each
 * reply the right-hand text color of the hosting activity is set, so that activity must be a
 * CapitalRecordActivityV2.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.CapitalRecordApi;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordChargeJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordWithdrawJsonModelV2;
import com.garrira.android.v2.app.myaccount.ui.fragment.CapitalRecordActivityV2;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalRecordLoader {
    private Activity activity;
    private boolean hasNextPage = false;
    /**
     * Page number the next request asks for, and the only page number a reply is accepted for; it
     * starts at 1, refresh resets it, and an accepted reply moves it to the reply's next page.
     */
    private int currentPage = 1;
    /**
     * 0 selects capital records, 1 charge records and 2 withdraw records; any other value makes
     * refresh and loadMore send nothing.
     */
    private int recordType;
    /**
     * Filter for type 0 only; while it is null, buildDefaultParams supplies an unfiltered request
     * instead. It is kept by reference and sent again on every page request.
     */
    private JSONObject filterParams;
    private RecordCallback callback;
    private boolean filterEnabled = false;//刷新是否显示标题颜色

    public CapitalRecordLoader(Activity activity, int recordType, RecordCallback callback) {
        this.activity = activity;
        this.recordType = recordType;
        this.callback = callback;
    }

    /**
     * Resetting currentPage before the request is what lets the page-1 reply pass the page check
     * in handleSuccess.
     */
    public void refresh() {
        currentPage = 1;
        switch (recordType) {
            case 0:
                loadCapitalRecords(filterParams, 1);
                break;
            case 1:
                loadChargeRecords(1);
                break;
            case 2:
                loadWithdrawRecords(1);
                break;
            default:
                break;
        }
    }

    /**
     * Sends page pageCount of capital records, using params when given or the default unfiltered
     * request otherwise, and routes the reply to the callback and the activity's text color.
     */
    public void loadCapitalRecords(final JSONObject params, int pageCount) {
        JSONObject jsonObject;
        if (params == null) {
            jsonObject = buildDefaultParams(pageCount);
        } else {
            // pageNum is overwritten with the requested page, so a refresh after paging sends
            // page 1 again. The caller's params object is modified in place, with an int
            // pageNum, while the default params use a string.
            try {
                params.put("pageNum", pageCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject = params;
        }

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        loadingOptions.setEnabled(true);

        ApiClient.requestAs(CapitalRecordApi.class, ApiClient.ResponseType.Json).getCapitalRecords(
                UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleFailure((CapitalRecordJsonModelV2) orJsonModel, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleSuccess((CapitalRecordJsonModelV2) orJsonModel, responseInfo);
                    }

                    public void handleSuccess(CapitalRecordJsonModelV2 response, ResponseInfo resultJson) {
                        // A reply counts only when its page equals currentPage, so a late reply
                        // for an older page is dropped. Example: currentPage 1, reply page 1, next
                        // page 2, total 3 gives currentPage 2, hasNextPage true (1 < 3) and
                        // isFirstPage true.
                        if (currentPage == response.getCurrentPage()) {

                            int loadedPageCount = response.getCurrentPage();
                            currentPage = response.getNextPage();
                            hasNextPage = loadedPageCount < response.getTotalPage();
                            callback.onRecordLoaded(response.getData(), response.getDataSection(),response.getAccount(), (loadedPageCount == 1));
                        } else {
                            // A mismatched reply with zero total pages still clears the screen by
                            // reporting empty lists and a new AccountBean as a first page, which
                            // covers a filter that matches nothing.
                            if (response.getTotalPage() == 0) {
                                //如果是一个无数据的筛选条件
                                callback.onRecordLoaded(new ArrayList<CapitalRecordJsonModelV2.DataBean>(), new ArrayList<CapitalRecordJsonModelV2.DataSectionBean>(), new CapitalRecordJsonModelV2.AccountBean(), true);
                            }
                        }
                        // The color comes from the params captured for this request, not from any
                        // later setParams call; with filtering off, the default color_strong_3 is
                        // applied. Both paths cast the activity.
                        if (filterEnabled) {
                            updateTitleColor(params);
                            return;
                        }
                        ((CapitalRecordActivityV2) activity).setRightTextColor(R.color.color_strong_3);
                    }


                    // Passes the failure info to onLoadFailed.
                    public void handleFailure(CapitalRecordJsonModelV2 orJsonModel, ResponseInfo responseInfo) {
                        callback.onLoadFailed(responseInfo);
                    }

                    @Override
                    public void afterResponse() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * Uses color_strong_3 only when both times are empty and the type is ALL, which matches what
     * buildDefaultParams sends; any other filter gets color_strong_1. Null params, or a missing
     * key that makes getString throw, leave the color unchanged.
     */
    private void updateTitleColor(JSONObject params) {
        try {
            if (params == null) return;
            String start = params.getString("stTime");
            String end = params.getString("edTime");
            String tyep = params.getString("type");
            if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end) && "ALL".equals(tyep)) {
                ((CapitalRecordActivityV2) activity).setRightTextColor(R.color.color_strong_3);
            } else {
                ((CapitalRecordActivityV2) activity).setRightTextColor(R.color.color_strong_1);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the unfiltered request: empty start and end times, type ALL, and the page number as a
     * string.
     */
    private JSONObject buildDefaultParams(int pageCount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stTime", "");
            jsonObject.put("edTime", "");
            if (!TextUtils.isEmpty(String.valueOf(pageCount))) {
                jsonObject.put("pageNum", String.valueOf(pageCount));
            } else {
                jsonObject.put("pageNum", "1");
            }
            jsonObject.put("type", "ALL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Charge records take only a string page number; no filter applies and the title color is
     * never touched.
     */
    public void loadChargeRecords(final int pageNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNum", String.valueOf(pageNum));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        loadingOptions.setEnabled(true);

        ApiClient.requestAs(CapitalRecordApi.class, ApiClient.ResponseType.Json).getChargeRecords(
                UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleFailure((CapitalRecordChargeJsonModelV2) orJsonModel, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleSuccess((CapitalRecordChargeJsonModelV2) orJsonModel, responseInfo);
                    }

                    public void handleSuccess(CapitalRecordChargeJsonModelV2 response, ResponseInfo resultJson) {
                        // Page fields arrive as strings here and go through Integer.parseInt,
                        // which throws NumberFormatException on null or non-numeric text;
                        // otherwise the same page check and advance as for capital records
                        // applies.
                        if (currentPage == Integer.parseInt(response.getCurrentPage())) {
                            int loadedPageCount = Integer.parseInt(response.getCurrentPage());
                            currentPage = Integer.parseInt(response.getNextPage());
                            hasNextPage = loadedPageCount < Integer.parseInt(response.getTotalPage());
                            callback.onChargeLoaded(response.getData(), (loadedPageCount == 1));
                        } else {
                            // Zero total pages reports an empty first page, which clears the
                            // charge list.
                            if (Integer.parseInt(response.getTotalPage()) == 0) {
                                callback.onChargeLoaded(new ArrayList<CapitalRecordChargeJsonModelV2.DataBean>(), true);
                            }
                        }
                    }

                    public void handleFailure(CapitalRecordChargeJsonModelV2 errorJson, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void afterResponse() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * Same flow as loadChargeRecords, but with the withdraw endpoint and onWithdrawLoaded.
     */
    public void loadWithdrawRecords(final int pageNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNum", String.valueOf(pageNum));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        loadingOptions.setEnabled(true);

        ApiClient.requestAs(CapitalRecordApi.class, ApiClient.ResponseType.Json).getWithdrawRecords(
                UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleFailure((CapitalRecordWithdrawJsonModelV2) orJsonModel, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel orJsonModel, ResponseInfo responseInfo) {
                        handleSuccess((CapitalRecordWithdrawJsonModelV2) orJsonModel, responseInfo);
                    }


                    public void handleSuccess(CapitalRecordWithdrawJsonModelV2 response, ResponseInfo resultJson) {
                        if (currentPage == Integer.parseInt(response.getCurrentPage())) {
                            int loadedPageCount = Integer.parseInt(response.getCurrentPage());
                            currentPage = Integer.parseInt(response.getNextPage());
                            hasNextPage = loadedPageCount < Integer.parseInt(response.getTotalPage());
                            callback.onWithdrawLoaded(response.getData(), (loadedPageCount == 1));
                        } else {
                            if (Integer.parseInt(response.getTotalPage()) == 0) {
                                callback.onWithdrawLoaded(new ArrayList<CapitalRecordWithdrawJsonModelV2.DataBean>(), true);
                            }
                        }
                    }


                    public void handleFailure(CapitalRecordWithdrawJsonModelV2 errorJson, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void afterResponse() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * Nothing here checks hasNextPage, so a request goes out even after the last page; hasMore is
     * there for callers to test first.
     */
    public void loadMore() {
        switch (recordType) {
            case 0:
                loadCapitalRecords(filterParams, currentPage);
                break;
            case 1:
                loadChargeRecords(currentPage);
                break;
            case 2:
                loadWithdrawRecords(currentPage);
                break;
            default:
                break;
        }
    }

    public boolean hasMore() {
        return hasNextPage;
    }

    /**
     * Takes effect on the next refresh or loadMore call for type 0.
     */
    public void setParams(JSONObject filterParams) {
        this.filterParams = filterParams;
    }

    /**
     * Sets the same flag as setFiltered.
     */
    public void setLoadEnabled(boolean enabled) {
        setFiltered(enabled);
    }

    public void setFiltered(boolean enabled) {
        this.filterEnabled = enabled;
    }

    /**
     * In every method below, isFirstPage is true when the accepted page is 1 or when an empty
     * result for zero total pages is reported.
     */
    public interface RecordCallback {
        void onRecordLoaded(List<CapitalRecordJsonModelV2.DataBean> listOrder, List<CapitalRecordJsonModelV2.DataSectionBean> dataSectionBeanList, CapitalRecordJsonModelV2.AccountBean accountBean, boolean isFirstPage);

        void onChargeLoaded(List<CapitalRecordChargeJsonModelV2.DataBean> listOrder, boolean isFirstPage);

        void onWithdrawLoaded(List<CapitalRecordWithdrawJsonModelV2.DataBean> listOrder, boolean isFirstPage);

        void onLoadFailed(ResponseCallback.ResponseInfo failed);

        void onFinish();
    }
}
