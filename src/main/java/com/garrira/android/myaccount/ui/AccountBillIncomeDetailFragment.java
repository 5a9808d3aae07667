/*
 * Shows a pull-to-refresh list of this month's income details, with an optional filter dropdown in
 * the title bar. ensureUI wraps the list in a mask view, creates an AccountIncomeDetailPresenter
 * with the bill date and requests the first page. The presenter reports back through
 * bindFilterSorts, updateFilterTitle and setState. Request parameters come from the filter
 * controller once it exists; before that they come from the key_bill_filter argument. The refresh
 * mode decides whether the list footer triggers load-more.
 */
package com.garrira.android.myaccount.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.IncomeDetailAdapter;
import com.garrira.android.myaccount.investdetail.AccountIncomeDetailPresenter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.adapter.FilterDropController;
import com.garrira.android.v2.app.finance.ui.widget.filter.StateSingleArrowAnim;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.HashMap;
import java.util.Map;

public class AccountBillIncomeDetailFragment extends GarriraPullableFragment
        implements PullRefreshController.PullRefreshListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    GarriraMaskView maskView;
    FinanceActionSlideExpandBottomFloatListView listView;
    AccountIncomeDetailPresenter presenter;

    IncomeDetailAdapter listAdapter;
    FilterDropController filterHelper;

    /**
     * Filter taken from the arguments; it is sent as the request parameter until a filter
     * controller exists, and it is used to find the default filter entry.
     */
    String filterValue;
    /**
     * True while the latest request is a load-more; a mask tap does not reload during that time.
     */
    boolean loadingMore = false;
    /**
     * Set only in setRefreshMode; it decides whether onLoadMore fetches a page or just resets the
     * footer.
     */
    boolean loadMoreMode = false;

    @Override
    protected void initView(RelativeLayout contentView, LayoutInflater inflater) {
        // The tag is set before super.initView runs, so the base initialisation can already see
        // it.
        contentView.setTag(R.id.tag_key_float_bottom, Boolean.TRUE);
        super.initView(contentView, inflater);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        maskView = new GarriraMaskView(context);
        listView = new FinanceActionSlideExpandBottomFloatListView(context);

        listView.setDividerHeight(0);
        listView.setLoadMoreListener(this);
        listView.initFooter(getActivity());
        listView.setFooterDividersEnabled(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        listAdapter = new IncomeDetailAdapter(getActivity(), null);
        listView.setAdapter(listAdapter);

        maskView.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list sits inside the mask view, so mask states and mask taps cover the whole list
        // area.
        container.addView(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        titleView.setTitle("本月到账收益明细");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        setTargetScrollView(listView);
        // Mode 1 leaves loadMoreMode false until the presenter calls setState with 2 or 3.
        setRefreshMode(1);

        Bundle arguments = getArguments();
        String billDate = null;
        if (arguments != null) {
            billDate = arguments.getString("key_bill_date");
            filterValue = arguments.getString("key_bill_filter");
        }

        presenter = new AccountIncomeDetailPresenter(this, billDate);
        maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
            @Override
            public void onMaskClick(View superView, GarriraMaskView.MaskViewType maskViewType) {
                if (!loadingMore) {
                    requestDetails(false, true, false);
                }
            }
        });
        // The first request resets the list and, since no filter controller exists yet, also
        // fetches the filter sorts.
        requestDetails(false, true, false);
    }

    private void requestDetails(boolean firstTime, boolean reset, boolean loadMore) {
        // Every request overwrites the flag, so any request that is not a load-more clears it.
        loadingMore = loadMore;

        HashMap<String, String> params = new HashMap<>();
        // Once the controller exists, its parameters replace the argument filter. For example,
        // with no controller and filterValue "x" the map is {secondClassification=x}.
        if (filterHelper != null) {
            filterHelper.collectParams(params, null);
        } else if (!StringUtils.isBlank(filterValue)) {
            params.put("secondClassification", filterValue);
        }

        // A reset passes an empty string, otherwise null.
        presenter.loadIncomeDetails(params, reset ? "" : null, firstTime, loadMore);

        // Filter sorts are fetched on each non-load-more request while no controller exists and
        // the list is empty, until bindFilterSorts creates one.
        if (!loadMore && filterHelper == null && (listAdapter == null || listAdapter.getCount() == 0)) {
            presenter.loadFilterSorts();
        }
    }

    public void updateFilterTitle(int count, boolean reset, boolean firstTime) {
        // The right filter button is toggled by the result count only while no filter is selected;
        // with a selection it is left as it is.
        if (filterHelper != null && !filterHelper.hasSelection()) {
            titleView.setRightVisible(count > 0);
        }

        // Requests other than the first scroll the list back to the top.
        if (!firstTime) {
            listView.scrollTo(0, 0);
        }
    }

    public void bindFilterSorts(FilterSortsGson filterSorts) {
        // Missing or empty sorts leave filterHelper null, so requests keep using filterValue.
        if (filterSorts == null || filterSorts.filterSorts == null || filterSorts.filterSorts.size() <= 0) {
            return;
        }

        // Any filter change reloads from the start with reset true.
        filterHelper = new FilterDropController(null, new FilterDropController.FilterChangeListener() {
            @Override
            public void onFilterChanged(Map<String, String> params, String sortKey) {
                requestDetails(true, true, false);
            }
        });
        HorizonalSlideTab tabs = filterHelper.createView(getActivity(), maskView);
        if (tabs == null) {
            return;
        }

        tabs.setShouldItemExpand(false);
        tabs.setBottomlineHeight(0);
        tabs.setBottomlineColor(Color.TRANSPARENT);
        tabs.setTextColorResource(R.drawable.select_title_tab_item_text);

        // The default entry comes from the server's default sort; if that is blank, the presenter
        // looks up the entry that matches the argument filter under secondClassification.
        String defaultFilterValueId = filterSorts.defaultSort.filterValueIdDesc;
        if (StringUtils.isBlank(defaultFilterValueId) && !StringUtils.isBlank(filterValue)) {
            defaultFilterValueId = presenter.findFilterValueId(filterSorts.filterSorts, "secondClassification", filterValue);
        }
        filterHelper.bindFilterSorts(filterSorts, defaultFilterValueId, false);

        // Each tab item loses its icon and gets its title restyled to 14 sp with the title-tab
        // colour list.
        SparseArray<StateSingleArrowAnim> tabPage = tabs.getItemViews(StateSingleArrowAnim.class, 0, 0);
        for (int i = 0, count = tabPage.size(); i < count; i++) {
            StateSingleArrowAnim tabItem = tabPage.valueAt(i);
            if (tabItem == null) {
                continue;
            }

            View icon = tabItem.findViewById(R.id.filter_tv_icon);
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
            View title = tabItem.findViewById(R.id.filter_tv_title);
            if (title != null && title instanceof TextView) {
                ((TextView) title).setTextSize(14);
                ((TextView) title).setTextColor(getActivity().getResources().getColorStateList(R.drawable.select_title_tab_item_text));
            }
        }


        RelativeLayout rightLayout = titleView.getRightContainer();
        // The filter tabs replace whatever the title's right container held, with 12 dp right
        // padding and a minimum width of 36 dp.
        rightLayout.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabs.setMinimumWidth(DensityUtil.dpToPx(36));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayout.addView(tabs, lp);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setPadding(0, 0, DensityUtil.dpToPx(12), 0);

        filterHelper.setListener(new MaskFrame.MaskStateListener() {

            @Override
            public void onStateChanged(MaskFrame container, int views, int maskHeight, boolean visible) {
            }

            @Override
            public void onMaskVisibilityChanged(MaskFrame container, boolean visible) {
                // Pull-to-refresh is disabled while the filter mask is showing, so a drag cannot
                // refresh behind an open dropdown.
                setRefreshDisabled(visible);
            }
        });
        filterHelper.setTabListener(new HorizonalSlideTab.OnTabClickListener() {
            @Override
            public boolean onTabClick(HorizonalSlideTab tabsHost, View v, int index, View parent, int parentIndex) {
                EventTracker.track(getScreenName(), "income_details_filter", null);
                return false;
            }
        });

        // The filter button stays hidden while the list has no rows.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            titleView.setRightVisible(false);
        }
    }

    public GarriraMaskView getMaskView() {
        return maskView;
    }

    public IncomeDetailAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onPullDown() {
        // Pull-down and pull-up keep the current list (no reset); only pull-up marks the request
        // as load-more.
        requestDetails(true, false, false);
    }

    @Override
    public void onPullUp() {
        requestDetails(true, false, true);
    }

    @Override
    public void onLoadMore() {
        // Footer load-more fetches only in modes 2 and 3; otherwise the footer is hidden and reset
        // at once.
        if (loadMoreMode) {
            requestDetails(true, false, true);
            listView.showLoadingMore();
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
        // The footer is hidden and reset after every refresh so that the next load-more can fire
        // again.
        listView.hideFooter();
        listView.resetLoadMore();
    }

    public void setState(int mode) {
        setRefreshMode(mode);
    }

    @Override
    public void setRefreshMode(int mode) {
        // modes 2 and 3 load more from the list footer; mode 3 keeps only pull-down on the parent
        loadMoreMode = (mode == 3 || mode == 2);
        // For example, setState(3) turns on footer load-more and hands mode 1 to the parent, while
        // setState(2) turns it on and passes 2 unchanged.
        if (mode == 3) {
            mode = 1;
        }
        super.setRefreshMode(mode);
    }

    @Override
    public String getScreenName() {
        return "income_details";
    }
}
