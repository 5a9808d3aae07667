/*
 * Drives a paged list screen for one category inside a fragment. The filter and sort options are
 * fetched first, and only when that succeeds does the first page load. `setListView` must come
 * before any loading, because it creates the adapter that later responses fill, and `setCategory`
 * supplies the key sent with both requests. Each page request merges the server-supplied default
 * filters with the user's selected filters. The response either replaces the adapter's items (page
 * 1) or appends to them, sets `hasMore` for the caller's load-more logic, and shows or removes a
 * description header above the list.
 */
package com.garrira.android.myaccount.investdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.HuiXiangListAdapter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.HuiXiangListModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.adapter.FilterSortPanel;
import com.garrira.android.v2.app.finance.ui.widget.FilterSortTab;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FilterMapBuilder;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.v2.base.ui.widget.GarriraPullMaskView;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiXiangListPresenter {

    private GarriraBaseUIFragment fragment;

    /**
     * Reflects the most recent non-empty page only; an empty response leaves the previous value
     * unchanged.
     */
    private boolean hasMore;

    private ListView listView;

    private LinearLayout headerView;

    private HuiXiangListAdapter adapter;

    /**
     * One-based page sent with each request. The caller calls `nextPage` before
     * `loadPage(maskView, false)` to fetch more, and a filter change resets it to 1.
     */
    private int pageNum = 1;

    private Context context;

    private String category;

    private FilterSortTab filterView;

    /**
     * Initialised from the server's default sort and passed to `FilterSortTab` so that it starts
     * with that option selected.
     */
    private String sortValue;

    /**
     * Built from the default sort description; its keys are sent with every page request, before
     * `selectedFilters`.
     */
    private Map<String, String> defaultFilters;

    /**
     * The latest selection from the filter panel; it stays null until the user changes a filter.
     */
    private Map<String, String> selectedFilters;

    public HuiXiangListPresenter(GarriraBaseUIFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }


    public void nextPage() {
        pageNum++;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }


    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Creates a fresh, empty adapter for the given list. `loadPage`, `updateHeader` and
     * `removeHeader` use `listView` directly, so this must be called before any of them run.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        adapter = new HuiXiangListAdapter(context, new ArrayList<HuiXiangListModel.Data>());
        this.listView.setAdapter(adapter);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Shows the stick progress, fetches the filter and sort definitions for `category`, builds the
     * filter panel into `container`, and then loads the first page. When no filter definitions
     * come back, the empty view is shown and no page request is made.
     */
    public void loadFilters(final LinearLayout container, final GarriraPullMaskView maskView) {
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        fragment.startStickProgress();
        AccountRequests.fetchFilterSorts(category, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((FilterSortsGson) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((FilterSortsGson) jsonModel, info);
            }

            public void handleSuccess(FilterSortsGson model, ResponseInfo info) {
                if (model == null || model.filterSorts == null || model.filterSorts.size() <= 0) {
                    fragment.stopStickProgress();
                    showEmptyView(maskView);
                    return;
                }

                // `defaultFilters` is built only when the default sort has a non-empty
                // description. `sortValue` below is taken whenever a default sort exists, even if
                // that description is empty.
                if (model.defaultSort != null && StringUtils.isNotEmpty(model.defaultSort.filterValueIdDesc)) {
                    defaultFilters = FilterMapBuilder.buildFilterMap(model.defaultSort.filterValueIdDesc, model.filterSorts);
                }

                if (model.defaultSort != null) {
                    sortValue = model.defaultSort.filterValueIdDesc;
                }

                filterView = new FilterSortTab(model, sortValue);
                View filterPanel = filterView.createView(fragment.getActivity(), maskView, new FilterSortPanel.OnFilterChangeListener() {
                    @Override
                    public void onFilterChanged(Map<String, String> filters, String filterValue) {
                        // A filter change restarts from page 1 with an empty list and no header,
                        // so rows from the old filter never mix with the new results. The change
                        // is then reported as event `my_r02`.
                        selectedFilters = filters;
                        pageNum = 1;
                        clearAdapter();
                        removeHeader();
                        loadPage(maskView, true);
                        reportEvent("my_r02", filterValue);
                    }
                });

                if (filterPanel != null) {
                    container.removeAllViews();
                    // The panel fills the container's width at a fixed height of 40dp, replacing
                    // any earlier panel.
                    container.addView(filterPanel, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(40.0F));
                    ViewUtils.setVisibilityIfChanged(container, View.VISIBLE);
                } else {
                    ViewUtils.setVisibilityIfChanged(container, View.GONE);
                }
                // Clears whatever the mask is showing before the first page request, which applies
                // the filters now stored.
                maskView.setRetryEnabled(true);
                maskView.removeCurrentShowView();
                loadPage(maskView, true);
            }

            public void handleFailure(FilterSortsGson model, ResponseInfo info) {
                fragment.stopStickProgress();
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
            }
        });
    }

    private void showEmptyView(GarriraMaskView maskView) {
        GarriraMaskView.NoDataViews views = maskView.showNoData();

        TextView textView = views.getTextView();
        if (textView != null) {
            textView.setText("暂无汇享计划记录");
        }
        ImageView imageView = views.getImageView();
        if (imageView != null) {
            imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.list_empty));
        }
    }

    public void loadPage(final GarriraPullMaskView maskView, final boolean isRefreshAll) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category", category);
            jsonObject.put("pageNum", pageNum);
            // Selected filters are put after the defaults, so when both maps hold the same key,
            // the user's value overwrites the default in the JSON.
            putParams(defaultFilters, jsonObject);
            putParams(selectedFilters, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());
        options.setMaskView(maskView);

        fragment.startStickProgress();
        // Only a full refresh re-enables retry on the mask; load-more requests leave it as it is.
        if (isRefreshAll) {
            maskView.setRetryEnabled(true);
        }
        AccountRequests.fetchHuiXiangList(!(jsonObject instanceof JSONObject) ? jsonObject.toString()
                : NBSJSONObjectInstrumentation.toString(jsonObject), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((HuiXiangListModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((HuiXiangListModel) jsonModel, info);
            }

            public void handleSuccess(HuiXiangListModel model, ResponseInfo info) {
                // An empty result clears the list and shows the empty view only on page 1. On
                // later pages it leaves the loaded rows in place.
                if (model == null || model.dataList == null || model.dataList.size() <= 0) {
                    if (pageNum == 1) {
                        clearAdapter();
                        removeHeader();
                        showEmptyView(maskView);
                    }
                } else {
                    if (pageNum > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                        ((FinanceActionSlideExpandBottomFloatListView) listView).hideFooter();
                    }

                    if (listView instanceof FinanceActionSlideExpandBottomFloatListView)
                        ((FinanceActionSlideExpandBottomFloatListView) listView).resetLoadMore();


                    // With `pageNum` 2 and `totalPage` 5, `hasMore` is true. With `pageNum` 5, or
                    // with `totalPage` 0, it is false.
                    if (pageNum >= model.totalPage || model.totalPage == 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // Page 1 replaces the adapter's contents, and later pages append to them.
                    if (pageNum == 1) {
                        adapter.setItems(model.dataList, true);
                    } else {
                        adapter.addItems(model.dataList, true, true);
                    }

                    maskView.removeCurrentShowView();
                }

                // The header is updated whenever a model arrives, even one with no rows. An empty
                // description removes the header.
                if (model != null) {
                    updateHeader(model);
                }

            }

            public void handleFailure(HuiXiangListModel model, ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                // Stops the progress indicator, and also ends pull-to-refresh when the fragment
                // supports it.
                super.afterResponse();
                fragment.stopStickProgress();
                if (fragment instanceof GarriraPullableFragment) {
                    ((GarriraPullableFragment) fragment).finishRefresh();
                }

            }
        });

    }


    /**
     * Returns null until `setListView` has created the adapter.
     */
    public List<HuiXiangListModel.Data> getItems() {
        return adapter == null ? null : adapter.getItems();
    }

    /**
     * Copies every entry into the JSON; a later call overwrites keys set by an earlier one, and a
     * null map is skipped.
     */
    private void putParams(Map<String, String> filters, JSONObject jsonObject) throws JSONException {
        if (filters == null || jsonObject == null) {
            return;
        }
        Set<Map.Entry<String, String>> entrySet = filters.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The header view is inflated once and then reused. It is added only when the list has no
     * header views, so repeated responses do not stack headers.
     */
    private void updateHeader(HuiXiangListModel model) {
        if (StringUtils.isNotEmpty(model.discription)) {
            TextView headerText = null;
            if (headerView == null) {
                headerView = (LinearLayout) View.inflate(context, R.layout.head_exiang_list_fragment, null);
                headerText=(TextView)headerView.findViewById(R.id.exiang_head_text);
                headerText.setText(model.discription);
            } else if (headerText != null) {
                headerText.setText(model.discription);
            }

            if (this.listView.getHeaderViewsCount() == 0) {
                this.listView.addHeaderView(headerView, null, false);
            }
        } else {
            removeHeader();
        }
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the header only when one has been created and the list has at least one header
     * attached.
     */
    private void removeHeader() {
        if (this.listView.getHeaderViewsCount() > 0 && this.headerView != null) {
            this.listView.removeHeaderView(this.headerView);
        }
    }

    /**
     * The parameter `category` is the event id and is not the list category field. The map stores
     * it under "category" and the label under "title", and `trackEvent` receives those two key
     * names as literals.
     */
    private void reportEvent(String category, String label) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("category", category);
        map.put("title", label);
        EventTracker.trackEvent("category", "title", map);
    }

}
