/*
 * Loads and pages the income detail list for one month and feeds it into the fragment's list
 * adapter. loadIncomeDetails works out the next page from the last stored AccountIncomeModel, adds
 * month and paging keys to the caller's filter map, and asks AccountRequests for that page. Its
 * success handler passes the result to applyIncomeModel, which replaces or appends rows, stores
 * the model and sets the fragment's load-more state. loadFilterSorts fetches the filter options
 * for the same month, and findFilterValueId turns a chosen filter value into its id. Both requests
 * reach the fragment through a weak reference and drop responses once the fragment or its activity
 * is gone.
 */
package com.garrira.android.myaccount.investdetail;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.IncomeDetailAdapter;
import com.garrira.android.myaccount.ui.AccountBillIncomeDetailFragment;
import com.garrira.android.v2.app.api.entity.myaccount.AccountIncomeModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountIncomeDetailPresenter {

    /**
     * Held weakly so callbacks still in flight do not keep the fragment alive; it is null if the
     * constructor got null.
     */
    WeakReference<AccountBillIncomeDetailFragment> fragmentRef;
    /**
     * The last applied page response; its paging fields drive resolveNextPage.
     */
    AccountIncomeModel incomeModel;
    /**
     * The month sent with every request from this instance.
     */
    String month;
    /**
     * Inflated once and attached while the month has no income rows.
     */
    private View emptyView;

    public AccountIncomeDetailPresenter(AccountBillIncomeDetailFragment fragment, String month) {
        if (fragment != null) {
            this.fragmentRef = new WeakReference<AccountBillIncomeDetailFragment>(fragment);
        }
        this.month = month;
    }


    /**
     * Returns the page to request, or 0 when none is left. A fresh load, or no stored details,
     * asks for page 1. For load-more, a nextPage that is not past currentPage is replaced by
     * currentPage+1 if totalPage is higher, otherwise by totalPage. If that equals the current
     * page, the result is 0. E.g. current 2, next 2, total 5 gives 3; current 5, next 5, total 5
     * gives 0. Fields that cannot be parsed count as 1.
     */
    private int resolveNextPage(AccountIncomeModel.AccountIncomeDetails incomeDetails, boolean isLoadMore) {
        int targetPage = 1;
        if (incomeDetails != null) {
            if (isLoadMore){
                int next, current;
                current = NumberUtils.parseInt(incomeDetails.currentPage, targetPage);
                next = NumberUtils.parseInt(incomeDetails.nextPage, targetPage);
                if (next <= current) {
                    next = NumberUtils.parseInt(incomeDetails.totalPage, targetPage);
                    next = next > current ? current + 1 : next;
                }
                targetPage = current == next ? 0 : next;
            }
        }
        return targetPage;
    }

    /**
     * Fetches one page of income rows and returns early when load-more has no page left. The
     * filters map is changed in place: month, pageNum and a page size of 15 overwrite any keys of
     * the same name from the caller.
     */
    public void loadIncomeDetails(Map<String, String> filters, CharSequence loadingMsg, boolean forceRemote, final boolean isLoadMore) {
        AccountIncomeModel.AccountIncomeDetails incomeDetails = this.incomeModel == null ? null : this.incomeModel.incomeDetails;
        final int pageNum = resolveNextPage(incomeDetails, isLoadMore);
        if (pageNum <= 0) {
            return ; // No more pages to load.
        }
        // With no fragment there is no activity, so no mask view or dialog is set up.
        FragmentActivity ctx = this.fragmentRef == null ? null : this.fragmentRef.get().getActivity();
        LoadingOptions options = new LoadingOptions(ctx);
        options.setEnabled(true);
        boolean wrappLoading = false;
        if (ctx != null) {
            options.setMaskView(this.fragmentRef.get().getMaskView());
            if (loadingMsg != null) {
                wrappLoading = true;
                LoadingHelper.getInstance().show(ctx, loadingMsg.toString());
            }
        }
        if (filters == null) {
            filters = new HashMap<>(3);
        }
        filters.put("month", this.month);
        filters.put("pageNum", String.valueOf(pageNum));
        filters.put("pageSize", String.valueOf(15));

        final boolean finalWrappLoading = wrappLoading;
        AccountRequests.fetchAccountIncome(filters, new ResponseCallback(options) {
            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo ri) {
                handleSuccess((AccountIncomeModel) data, ri);
            }

            // Rows are applied on load-more, past page 1, or when the first page has rows; a first
            // page with no rows shows the empty view instead. totalCount is the server's
            // totalCount, or the row count when that parses to 0.
            public void handleSuccess(AccountIncomeModel data, ResponseInfo ri) {
                AccountBillIncomeDetailFragment fragment =
                        AccountIncomeDetailPresenter.this.fragmentRef == null ? null :
                                AccountIncomeDetailPresenter.this.fragmentRef.get();
                if (fragment == null || !GarriraUtils.isContextAlive(fragment.getActivity())) {
                    return;
                }
                int totalCount = 0;
                if (isLoadMore || pageNum > 1 || (data != null && data.incomeDetails != null
                        && data.incomeDetails.data != null && data.incomeDetails.data.size() > 0)) {
                    if (data != null) {
                        AccountIncomeModel.AccountIncomeDetails incomeDetails = data.incomeDetails;
                        if (incomeDetails != null) {
                            totalCount = NumberUtils.parseInt(incomeDetails.totalCount, 0);
                            if (totalCount == 0 && incomeDetails.data != null) {
                                totalCount = incomeDetails.data.size();
                            }
                        }
                        AccountIncomeDetailPresenter.this.applyIncomeModel(data);
                    }
                } else {
                    AccountIncomeDetailPresenter.this.showEmptyIncome(fragment.getMaskView(), true);
                }
                // Only a first-page load updates the filter title, so load-more pages keep the
                // count from page 1; an empty first page reports 0.
                if (!isLoadMore && pageNum <= 1) {
                    boolean hasDataSource = data != null && data.incomeDetails != null
                            && data.incomeDetails.data != null;
                    fragment.updateFilterTitle(totalCount, hasDataSource, isLoadMore);
                }
            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo ri) {
                handleFailure((AccountIncomeModel) data, ri);
            }

            public void handleFailure(AccountIncomeModel data, ResponseInfo ri) {
            }

            // Calls finishRefresh whenever the fragment can still be reached, and dismisses the
            // dialog only if this request showed one.
            @Override
            public void afterResponse() {
                super.afterResponse();
                if (AccountIncomeDetailPresenter.this.fragmentRef != null &&
                        AccountIncomeDetailPresenter.this.fragmentRef.get() != null) {
                    AccountIncomeDetailPresenter.this.fragmentRef.get().finishRefresh();
                    if (finalWrappLoading) {
                        LoadingHelper.getInstance().dismiss(AccountIncomeDetailPresenter.this.fragmentRef.get().getActivity());
                    }
                }
            }
        });
    }

    /**
     * Loads this month's filter options with loading feedback turned off and binds them to a live
     * fragment; failures cause no change on screen.
     */
    public void loadFilterSorts() {
        FragmentActivity ctx = this.fragmentRef == null ? null : this.fragmentRef.get().getActivity();
        LoadingOptions options = new LoadingOptions(ctx);
        options.setEnabled(false);
        AccountRequests.fetchFilterSortsByMonth(month, new ResponseCallback(options) {
            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo ri) {
                handleSuccess((FilterSortsGson) data, ri);
            }

            public void handleSuccess(FilterSortsGson data, ResponseInfo ri) {
                AccountBillIncomeDetailFragment fragment =
                        AccountIncomeDetailPresenter.this.fragmentRef == null ? null :
                                AccountIncomeDetailPresenter.this.fragmentRef.get();
                if (fragment == null || !GarriraUtils.isContextAlive(fragment.getActivity())) {
                    return;
                }
                fragment.bindFilterSorts(data);
            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo ri) {
                handleFailure((FilterSortsGson) data, ri);
            }

            public void handleFailure(FilterSortsGson data, ResponseInfo ri) {

            }
        });
    }

    /**
     * A page above 1 appends rows. Page 1, an unparseable page or missing details replace the rows
     * and set the total count. An empty page clears the list only when it is the first page, so an
     * empty later page keeps the earlier rows. The model is stored before the next page is worked
     * out from it.
     */
    private void applyIncomeModel(AccountIncomeModel newModel) {
        AccountIncomeModel.AccountIncomeDetails incomeDetails = newModel.incomeDetails;
        int pageNum = incomeDetails == null ? -1 :
                NumberUtils.parseInt(incomeDetails.currentPage, 1);
        boolean isEmptyIncome = incomeDetails == null || incomeDetails.data == null || incomeDetails.data.size() == 0;
        IncomeDetailAdapter slAdapter = this.fragmentRef.get().getListAdapter();
        if (isEmptyIncome) {
            if (pageNum <= 1) {
                slAdapter.clear();
            }
        } else {
            if (pageNum > 1) {
                slAdapter.appendItems(incomeDetails.data, true, true);
            } else {
                slAdapter.setItems(incomeDetails.data, true);
                slAdapter.setTotalCount(NumberUtils.parseInt(incomeDetails.totalCount, -1));
            }
            showEmptyIncome(this.fragmentRef.get().getMaskView(), false);
        }
        this.incomeModel = newModel;
        // update the load-more state depending on whether a next page exists
        if (resolveNextPage(this.incomeModel.incomeDetails, true) > 0) {
           this.fragmentRef.get().setState(3);
        } else {
            this.fragmentRef.get().setState(1);
        }
    }

    /**
     * With true it attaches the white empty message over the whole mask view, inflating it once
     * and adding it only while it has no parent. With false it removes the message only if this
     * container holds it.
     */
    private void showEmptyIncome(GarriraMaskView container, boolean empty) {
        if (empty) {
            if (this.emptyView == null || this.emptyView.getParent() == null) {
                if (this.emptyView == null) {
                    this.emptyView = (LayoutInflater.from(container.getContext())).inflate(
                            R.layout.embed_empty_content, container, false);
                    TextView tv = (TextView) this.emptyView.findViewById(R.id.tv_embed_empty_msg);
                    tv.setText("本月没有到账收益");
                }
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.emptyView.setBackgroundColor(0xFFFFFFFF);
                container.addView(this.emptyView, fp);
            }
        } else {
            if (this.emptyView != null && this.emptyView.getParent() == container) {
                container.removeView(this.emptyView);
            }
        }
    }

    /**
     * Scans each group's items for the first one whose filterKey and filterValue both match, and
     * returns its filterValueId as a string. An empty string means no match or no groups.
     * filterKey and key must be non-null, since equals is called on them.
     */
    public String findFilterValueId(List<FilterSortsGson.FilterSorts> sorts, String filterKey, String key) {
        if (sorts != null && sorts.size() > 0) {
            for (FilterSortsGson.FilterSorts sort : sorts) {
                List<FilterSortsGson.FilterSorts.Items> items = sort.items;
                if (items != null && items.size() > 0) {
                    for (FilterSortsGson.FilterSorts.Items item : items) {
                        if (filterKey.equals(item.filterKey)) {
                            if (key.equals(item.filterValue)) {
                                return String.valueOf(item.filterValueId);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }
}
