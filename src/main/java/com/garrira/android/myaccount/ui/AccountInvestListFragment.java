/*
 * Drives a screen that lists a user's investments of one product type across three tabs (indices
 * 0, 1, 2), with an amount summary header, a tab bar, an optional quota row and a keyword filter
 * panel. A single InvestListFilter, investState, holds the tab, product type, keyword, paging
 * fields and loaded items; it is handed to AccountInvestPresenter, whose results come back through
 * loadCallback, filterCallback and limitAmountCallback to repaint the views. The tab bar and
 * filter entry exist twice, once scrolling inside the list and once as a fixed copy whose
 * visibility follows the scroll position, and every state change paints both copies. Item actions
 * open a cancel dialog that posts one of three cancel requests, or start a video signing flow that
 * fetches a token and then opens an H5 page, an external app or a download link. Setters such as
 * setTabIndex and setAssetTypeAndFilter must run before onCreateView, because the title, header
 * and first load read investState there.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pa.pavideosign.data.TokenDataModel;
import com.android.pa.pavideosign.http.VideoSignBiz;
import com.android.pa.pavideosign.model.FaceTokenJsonCallBack;
import com.android.pa.pavideosign.plugin.VideoSignTaskPlugin;
import com.android.pa.pavideosign.plugin.VideoSignUiPlugin;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.MyAccountListAdapter;
import com.garrira.android.myaccount.investdetail.AccountInvestPresenter;
import com.garrira.android.myaccount.investdetail.InvestDetailRouter;
import com.garrira.android.myaccount.investdetail.LimitAmountPresenter;
import com.garrira.android.myaccount.model.InvestListFilter;
import com.garrira.android.myaccount.model.InvestListState;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.ProductInvestApi;
import com.garrira.android.v2.app.api.entity.finance.CommonApplyCancelModel;
import com.garrira.android.v2.app.api.entity.finance.LHBCancelModel;
import com.garrira.android.v2.app.api.entity.finance.PrivateEquityCancelModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for both tab bars, the question mark, the filter entries and
 * the filter empty area, and as the list's load-more listener; onClick tells these apart by view
 * id.
 */
public class AccountInvestListFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    /**
     * Pull-to-refresh wrapper created in initPullToRefresh; listView is placed inside its
     * refreshable view, and loadCallback.onStart ends its refresh animation.
     */
    private PullableViewGroup pullableGroup;
    private RelativeLayout listContainer;
    /**
     * Inflated without a parent in initListView and only attached later in initPullToRefresh, so
     * initListView must run before initPullToRefresh.
     */
    private FinanceActionSlideExpandBottomFloatListView listView;

    //下拉视图控制
    private LinearLayout filterHeaderLayout;
    /**
     * Fixed copy of the tab bar, found under filterHeaderLayout with the same ids as the scrolling
     * copy, so onClick handles both copies through one id check.
     */
    private TextView filterOnGoingTab;
    private View filterOnGoingLine;
    private TextView filterApplyTab;
    private View filterApplyLine;
    private TextView filterFinishTab;
    private View filterFinishLine;
    private RelativeLayout filterFilterLayout;
    private TextView filterDescText;
    private IconFontTextView filterArrowIcon;
    private LinearLayout filterBodyLayout;
    private LinearLayout filterBodyFilterLayout;
    /**
     * Tapping this area is handled in onClick, where it collapses the filter panel and restores
     * the grey arrow and text colours.
     */
    private View filterEmptyView;
    /**
     * True while the filter panel is open; onScroll keeps the fixed header visible in that case
     * even at the top of the list.
     */
    private boolean filterExpanded = false;
    /**
     * Last first-visible list position from onScroll; values below 1 mean the amount header is
     * still on screen, so the fixed tab bar is hidden when the panel closes.
     */
    private int scrollFirstVisible;

    //初始化header
    private TextView headAmountNameText;
    private TextView headAmountQuestionText;
    private TextView headAmountText;
    private TextView yesterdayAmountText;
    private TextView yesterdayAmountDescText;
    private TextView totalAmountText;
    private TextView totalAmountDescText;
    private ImageView headAmountTypeBg;

    /**
     * Scrolling copy of the tab bar, held in the second list header; selectTab colours it in step
     * with the fixed copy.
     */
    private TextView headOnGoingTab;
    private View headOnGoingLine;
    private TextView headApplyTab;
    private View headApplyLine;
    private TextView headFinishTab;
    private View headFinishLine;
    private RelativeLayout headFilterLayout;
    private TextView headFilterDescText;
    private IconFontTextView headFilterArrowIcon;

    //筛选
    private List<CheckBox> filterCheckBoxes = new ArrayList<>();
    /**
     * Set by buildFilterItems from whether any filter names arrived; selectTab and
     * updateFilterVisibility show the filter entries only when this is true.
     */
    private boolean filterVisible = false;

    //额度
    private RelativeLayout quotaLayout;
    private TextView quotaSecondText;
    private TextView quotaQueryText;
    private IconFontTextView quotaArrowIcon;

    private TitleView titleView;
    private MyAccountListAdapter listAdapter;

    /**
     * Shared state for the whole screen; the same object is passed to AccountInvestPresenter, so
     * paging, keyword and results written by the presenter are read here.
     */
    private InvestListFilter investState = new InvestListFilter();

    /**
     * Stores the tab without repainting; onCreateView later turns it into tab styling through
     * updateHeaderState, and afterwards selectTab is the call that updates the views.
     */
    public void setTabIndex(int tabIndex) {
        investState.tabIndex = tabIndex;
    }

    /**
     * Empty or null arguments leave the current product type or keyword unchanged, so a caller can
     * override just one of them; the tracked event reports the values in effect after this call.
     */
    public void setAssetTypeAndFilter(String assetType, String filter) {
        if (StringUtils.isNotEmpty(assetType)) {
            investState.productType = assetType;
        }
        if (StringUtils.isNotEmpty(filter)) {
            investState.keyword = filter;
        }

        Map<String, Object> customInfo = new HashMap<>();
        customInfo.put("assetType", investState.productType);
        customInfo.put("filter", investState.keyword);
        EventTracker.trackEvent("myaccount_list", "initPageData", customInfo);
    }

    /**
     * Both presenters are built in onCreateView, so refreshList and the other loaders assume that
     * method has already run.
     */
    private AccountInvestPresenter dataLoader;
    private LimitAmountPresenter limitAmountLoader;

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null) {
            // A refresh model of 1 reloads the list when the user comes back to this screen; a
            // null model or any other value does nothing.
            if (backModel.getRefreshModel() == 1) {
                refreshList();
            }
        }
    }

    /**
     * Only defers to the base class; presenters and views are set up in onCreateView instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set before leaving for a detail or quota page, so that onViewAppear reloads the list once
     * when this screen shows again.
     */
    private boolean needsRefresh = false;

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        if (needsRefresh) {
            refreshList();
            needsRefresh = false;
        }
    }

    /*清空数据列表*/
    public void resetInvestList() {
        // Clears the shared item list in place and hides the adapter's empty content, so the list
        // shows blank rather than an empty-state message until loadCallback succeeds and enables
        // it again.
        investState.investItems.clear();
        if (listAdapter != null) {
            listAdapter.showEmptyContent = false;
            listAdapter.notifyDataSetChanged();
        }
    }

    /*去第一页刷新数据列表*/
    public void refreshList() {
        // Returns while the presenter reports a load in progress, so repeated triggers such as
        // cancel success and a return refresh do not start overlapping list requests.
        if (dataLoader.loading)
            return;

        LoadingHelper.getInstance().show(getActivity());
        // The second loadInvestList argument is true only on tabs 1 and 2 without a keyword or
        // with the keyword ALL (any case); tab 0 and keyword searches pass false.
        if (investState.tabIndex != 0 && (TextUtils.isEmpty(investState.keyword) || "ALL".equalsIgnoreCase(investState.keyword))) {
            dataLoader.loadInvestList(true, true, getActivity(), loadCallback);
        } else {
            dataLoader.loadInvestList(true, false, getActivity(), loadCallback);
        }

        // The quota request is sent for exactly two cases: REGULAR with keyword PLEDGE, and
        // PEER2PEER with keyword R030_TRANSFERABLE; loadData and the pull refresh test the same
        // pair.
        if (("REGULAR".equalsIgnoreCase(investState.productType) && "PLEDGE".equals(investState.keyword)) ||
                ("PEER2PEER".equalsIgnoreCase(investState.productType) && "R030_TRANSFERABLE".equals(investState.keyword))) {
            limitAmountLoader.requestLimitAmountWithCallback(getActivity(), limitAmountCallback);
        }
    }

    /**
     * The order of steps matters: presenters exist before any load, listView exists before headers
     * are added to it, header views exist before updateHeaderState paints them, and loading starts
     * last so callbacks find every view ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and the container argument is ignored; the
        // returned view becomes the fragment's content.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_fragment_invest_list, null);

        // The presenter receives investState itself, which is how loaded items and summary data
        // reach this fragment's views and adapter.
        dataLoader = new AccountInvestPresenter(investState);
        limitAmountLoader = new LimitAmountPresenter();
        // The title comes from investState.getTypeLabel() now, so a product type set later does
        // not change the title.
        initTitleView(content);
        initListView(content);
        initHeaderViews();
        initPullToRefresh();
        updateHeaderState();
        loadInitialData();
        return content;
    }

    private void loadInitialData() {
        // With status ONGOING and no keyword (or ALL), one list request asks for amounts as well;
        // in every other case loadSummary is also requested, and its callback builds the amount
        // header and filter items.
        if ("ONGOING".equals(investState.getStatusParam())
                && (TextUtils.isEmpty(investState.keyword) || "ALL".equalsIgnoreCase(investState.keyword))) {
            loadData(false, true);
        } else {
            dataLoader.loadSummary(getActivity(), filterCallback);
            loadData(false, false);
        }
    }

    private void loadData(boolean forceUpdate, boolean needAmount) {
        // The quota row is hidden on each load and shown again only if the limit-amount response
        // fits the current product type and keyword.
        setQuotaVisible(false);

        LoadingHelper.getInstance().show(getActivity());
        // forceUpdate and needAmount go straight to the presenter; a filter tap passes (true,
        // false) and a tap on tab 0 passes (true, true).
        dataLoader.loadInvestList(forceUpdate, needAmount, getActivity(), loadCallback);

        if (("REGULAR".equalsIgnoreCase(investState.productType) && "PLEDGE".equals(investState.keyword)) ||
                ("PEER2PEER".equalsIgnoreCase(investState.productType) && "R030_TRANSFERABLE".equals(investState.keyword))) {
            limitAmountLoader.requestLimitAmountWithCallback(getActivity(), limitAmountCallback);
        }
    }

    /**
     * Init UI
     */
    private void initTitleView(View content) {
        titleView = (TitleView) content.findViewById(R.id.title_view);
        // The type label is read from investState, so setAssetTypeAndFilter must be called before
        // onCreateView for the title to match.
        titleView.setTitle(investState.getTypeLabel());
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    private void initListView(View content) {
        listContainer = (RelativeLayout) content.findViewById(R.id.pullable_container_rl);
        // Inflated on its own and initialised with a footer before anything else, because header
        // views and the pullable container both need this instance.
        listView = (FinanceActionSlideExpandBottomFloatListView) LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_view_listview, null);
        listView.initFooter(getActivity());
        // Scrolling to the end calls onLoadMore, which decides from pageNum and sortType whether
        // to ask for another page.
        listView.setLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has three header views (amount, tab bar, quota), so positions 0 to 2
                // are headers and are ignored, as are taps while no items are loaded.
                if (investState.investItems.isEmpty() || position <= 2)
                    return;
                // Subtracts the three headers to get the item index; for example a tap at position
                // 5 reads investItems.get(2).
                InvestListState investState = AccountInvestListFragment.this.investState.investItems.get(position - 3);

                // Items on tab 1 never open a detail page; on that tab their only interactions are
                // the adapter's item actions.
                if (AccountInvestListFragment.this.investState.tabIndex == 1) {
                    return;
                }
                if (investState.dataItem.productInfo != null) {
                    trackEvent("product",
                            String.valueOf(investState.dataItem.productInfo.productCategory),
                            String.valueOf(investState.dataItem.productInfo.productId));
                    InvestDetailRouter.openInvestDetail(AccountInvestListFragment.this.investState.tabIndex, getActivity(), investState.dataItem);
                    // Marks the list stale so returning from the detail page reloads it through
                    // onViewAppear.
                    needsRefresh = true;
                }
            }
        });

        // Fixed copy of the tab bar and filter entry, looked up with the same ids as the copy in
        // the list header.
        filterHeaderLayout = (LinearLayout) content.findViewById(R.id.myaccount_invest_filter_layout);
        filterOnGoingTab = (TextView) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_on_going);
        filterOnGoingTab.setOnClickListener(this);
        filterOnGoingLine = filterHeaderLayout.findViewById(R.id.myaccount_invest_head_on_going_line);
        filterApplyTab = (TextView) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_apply);
        filterApplyTab.setOnClickListener(this);
        filterApplyLine = filterHeaderLayout.findViewById(R.id.myaccount_invest_head_apply_line);
        filterFinishTab = (TextView) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_finish);
        filterFinishTab.setOnClickListener(this);
        filterFinishLine = filterHeaderLayout.findViewById(R.id.myaccount_invest_head_finish_line);
        filterFilterLayout = (RelativeLayout) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_filter_layout);
        filterDescText = (TextView) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_filter_desc);
        filterArrowIcon = (IconFontTextView) filterHeaderLayout.findViewById(R.id.myaccount_invest_head_filter_arrow);

        // Tracks the first visible position and switches the fixed header: it stays invisible
        // while the amount header (position 0) is on screen and the filter panel is closed, and is
        // visible otherwise.
        listView.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollFirstVisible = firstVisibleItem;
                // With firstVisibleItem 0 and the panel closed the fixed header is INVISIBLE, so
                // the in-list tab bar is the only one seen; from position 1 on, the fixed copy
                // takes over.
                if (firstVisibleItem < 1 && !filterExpanded) {
                    filterHeaderLayout.setVisibility(View.INVISIBLE);
                } else {
                    filterHeaderLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        filterBodyLayout = (LinearLayout) content.findViewById(R.id.myaccount_invest_filter_body_layout);
        filterBodyFilterLayout = (LinearLayout) content.findViewById(R.id.myaccount_invest_filter_body_filter_layout);
        filterEmptyView = content.findViewById(R.id.myaccount_invest_filter_empty_view);
        // Routed to onClick, which closes the filter panel when the area outside its options is
        // tapped.
        filterEmptyView.setOnClickListener(this);
    }

    private void initHeaderViews() {
        // Inflated against listView with attachToRoot false, so it gets list layout params without
        // being added as a child directly.
        View headAmount = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_invest_list_head_amount, listView, false);
        // The first header is added as not selectable; this header, the tab bar header and the
        // quota header are the three rows that the item click handler skips.
        listView.addHeaderView(headAmount, null, false);
        headAmountNameText = (TextView) headAmount.findViewById(R.id.invest_head_amount_name);
        headAmountQuestionText = (TextView) headAmount.findViewById(R.id.invest_head_amount_question);
        headAmountQuestionText.setOnClickListener(this);
        headAmountText = (TextView) headAmount.findViewById(R.id.invest_head_amount_text);
        yesterdayAmountText = (TextView) headAmount.findViewById(R.id.invest_head_amount_yesterday_amount);
        yesterdayAmountDescText = (TextView) headAmount.findViewById(R.id.invest_head_amount_yesterday_amount_desc);
        totalAmountText = (TextView) headAmount.findViewById(R.id.invest_head_amount_total_amount);
        totalAmountDescText = (TextView) headAmount.findViewById(R.id.invest_head_amount_total_amount_desc);
        headAmountTypeBg = (ImageView) headAmount.findViewById(R.id.invest_head_amount_type_bg);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_invest_list_header, listView, false);
        // Second header: the scrolling tab bar with its filter entry, the twin of the fixed copy
        // in filterHeaderLayout.
        listView.addHeaderView(header);
        headOnGoingTab = (TextView) header.findViewById(R.id.myaccount_invest_head_on_going);
        headOnGoingTab.setOnClickListener(this);
        headOnGoingLine = header.findViewById(R.id.myaccount_invest_head_on_going_line);
        headApplyTab = (TextView) header.findViewById(R.id.myaccount_invest_head_apply);
        headApplyTab.setOnClickListener(this);
        headApplyLine = header.findViewById(R.id.myaccount_invest_head_apply_line);
        headFinishTab = (TextView) header.findViewById(R.id.myaccount_invest_head_finish);
        headFinishTab.setOnClickListener(this);
        headFinishLine = header.findViewById(R.id.myaccount_invest_head_finish_line);
        headFilterLayout = (RelativeLayout) header.findViewById(R.id.myaccount_invest_head_filter_layout);
        headFilterDescText = (TextView) header.findViewById(R.id.myaccount_invest_head_filter_desc);
        headFilterArrowIcon = (IconFontTextView) header.findViewById(R.id.myaccount_invest_head_filter_arrow);

        View quotaView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_risk_quota_view, listView, false);
        // Third header: the quota row, kept in the list but hidden until a limit-amount response
        // arrives.
        listView.addHeaderView(quotaView);
        quotaLayout = (RelativeLayout) quotaView.findViewById(R.id.myaccount_quota_layout);
        quotaSecondText = (TextView) quotaView.findViewById(R.id.myaccount_quota_second_txt);
        quotaQueryText = (TextView) quotaView.findViewById(R.id.myaccount_quota_query_quota);
        quotaArrowIcon = (IconFontTextView) quotaView.findViewById(R.id.myaccount_quota_right_arrow);

        // Hidden at build time so no empty quota row appears before its request succeeds.
        setQuotaVisible(false);
    }

    private void updateHeaderState() {
        // Maps the status parameter ONGOING, APPLY or FINISH to tab 0, 1 or 2; any other value
        // leaves the tabs as they are.
        String status = investState.getStatusParam();
        if ("ONGOING".equals(status)) {
            selectTab(0);
        } else if ("APPLY".equals(status)) {
            selectTab(1);
        } else if ("FINISH".equals(status)) {
            selectTab(2);
        }
        // Placeholder dashes stay until updateAmountViews fills the header, and remain if a
        // currency value cannot be parsed.
        headAmountText.setText("- -");
        yesterdayAmountText.setText("- -");
        totalAmountText.setText("- -");

        // Picks the header background by product type, ignoring case; a type outside these five
        // keeps the layout's default image.
        if ("DEMAND".equalsIgnoreCase(investState.productType)) {
            headAmountTypeBg.setImageResource(R.drawable.account_invest_demand);
        } else if ("REGULAR".equalsIgnoreCase(investState.productType)) {
            headAmountTypeBg.setImageResource(R.drawable.account_invest_regular);
        } else if ("PEER2PEER".equalsIgnoreCase(investState.productType)) {
            headAmountTypeBg.setImageResource(R.drawable.account_invest_peer2peer);
        } else if ("HIGH_END".equalsIgnoreCase(investState.productType)) {
            headAmountTypeBg.setImageResource(R.drawable.account_invest_high_end);
        } else if ("VSP_AREA".equalsIgnoreCase(investState.productType)) {
            headAmountTypeBg.setImageResource(R.drawable.account_invest_vsp_area);
        }
    }

    private void setQuotaVisible(boolean isVisible) {
        // Shows or hides the row and its three children together, so the row never appears partly
        // filled.
        if (isVisible) {
            quotaLayout.setVisibility(View.VISIBLE);
            quotaSecondText.setVisibility(View.VISIBLE);
            quotaQueryText.setVisibility(View.VISIBLE);
            quotaArrowIcon.setVisibility(View.VISIBLE);
        } else {
            quotaLayout.setVisibility(View.GONE);
            quotaSecondText.setVisibility(View.GONE);
            quotaQueryText.setVisibility(View.GONE);
            quotaArrowIcon.setVisibility(View.GONE);
        }
    }

    public void selectTab(int tab) {
        // Records the tab first, closes the filter panel and resets both arrows to the down icon,
        // then paints the selected tab orange and the others grey in both the scrolling and fixed
        // tab bars.
        investState.tabIndex = tab;
        headFilterArrowIcon.setText(R.string.arrow_filter);
        filterArrowIcon.setText(R.string.arrow_filter);
        // The filter panel always closes on a tab change, which keeps panel state from carrying
        // across tabs.
        filterBodyLayout.setVisibility(View.GONE);
        switch (investState.tabIndex) {
            case 0:
                trackEvent("holdingtab", "", "");
                //滑动顶部视图
                headOnGoingTab.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                headOnGoingLine.setVisibility(View.VISIBLE);
                headApplyTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                headApplyLine.setVisibility(View.GONE);
                headFinishTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                headFinishLine.setVisibility(View.GONE);
                //固定顶部视图
                filterOnGoingTab.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                filterOnGoingLine.setVisibility(View.VISIBLE);
                filterApplyTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                filterApplyLine.setVisibility(View.GONE);
                filterFinishTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                filterFinishLine.setVisibility(View.GONE);

                // On tab 0 the filter entry can be tapped; its text turns orange only when a
                // keyword other than ALL is set, for example keyword PLEDGE.
                if (filterVisible) {
                    headFilterLayout.setVisibility(View.VISIBLE);
                    filterFilterLayout.setVisibility(View.VISIBLE);
                    // Compares with ALL case-sensitively here, while the load paths ignore case,
                    // so a keyword of all gets the orange colour here.
                    if (!TextUtils.isEmpty(investState.keyword) && !"ALL".equals(investState.keyword)) {
                        headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                        filterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                    } else {
                        headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_697d91));
                        filterDescText.setTextColor(this.getResources().getColor(R.color.color_697d91));
                    }
                    headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697D91));
                    filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697d91));
                    headFilterLayout.setOnClickListener(this);
                    filterFilterLayout.setOnClickListener(this);
                } else {
                    headFilterLayout.setVisibility(View.GONE);
                    filterFilterLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                trackEvent("applyingtab", "", "");
                //滑动顶部视图
                headOnGoingTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                headOnGoingLine.setVisibility(View.GONE);
                headApplyTab.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                headApplyLine.setVisibility(View.VISIBLE);
                headFinishTab.setTextColor(this.getResources().getColor(R.color.color_697D91));
                headFinishLine.setVisibility(View.GONE);
                //固定顶部视图
                filterOnGoingTab.setTextColor(getResources().getColor(R.color.color_697D91));
                filterOnGoingLine.setVisibility(View.GONE);
                filterApplyTab.setTextColor(getResources().getColor(R.color.color_fc7946));
                filterApplyLine.setVisibility(View.VISIBLE);
                filterFinishTab.setTextColor(getResources().getColor(R.color.color_697D91));
                filterFinishLine.setVisibility(View.GONE);

                // On tabs 1 and 2 the filter entry stays visible but greyed out, and its click
                // listeners are removed so it cannot be opened.
                if (filterVisible) {
                    headFilterLayout.setVisibility(View.VISIBLE);
                    filterFilterLayout.setVisibility(View.VISIBLE);
                    headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    filterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    filterArrowIcon.setTextColor(getResources().getColor(R.color.color_c1c9cf));
                    headFilterLayout.setOnClickListener(null);
                    filterFilterLayout.setOnClickListener(null);
                } else {
                    headFilterLayout.setVisibility(View.GONE);
                    filterFilterLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                trackEvent("donetab", "", "");
                //滑动顶部视图
                headOnGoingTab.setTextColor(getResources().getColor(R.color.color_697D91));
                headOnGoingLine.setVisibility(View.GONE);
                headApplyTab.setTextColor(getResources().getColor(R.color.color_697D91));
                headApplyLine.setVisibility(View.GONE);
                headFinishTab.setTextColor(getResources().getColor(R.color.color_fc7946));
                headFinishLine.setVisibility(View.VISIBLE);
                //固定顶部视图
                filterOnGoingTab.setTextColor(getResources().getColor(R.color.color_697D91));
                filterOnGoingLine.setVisibility(View.GONE);
                filterApplyTab.setTextColor(getResources().getColor(R.color.color_697D91));
                filterApplyLine.setVisibility(View.GONE);
                filterFinishTab.setTextColor(getResources().getColor(R.color.color_fc7946));
                filterFinishLine.setVisibility(View.VISIBLE);

                if (filterVisible) {
                    headFilterLayout.setVisibility(View.VISIBLE);
                    filterFilterLayout.setVisibility(View.VISIBLE);
                    headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    filterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                    headFilterLayout.setOnClickListener(null);
                    filterFilterLayout.setOnClickListener(null);
                } else {
                    headFilterLayout.setVisibility(View.GONE);
                    filterFilterLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateAmountViews() {
        // Returns without touching the views until a summary has been stored in
        // investState.assetIncome, leaving the dash placeholders in place.
        if (investState.assetIncome == null) {
            return;
        }
        AccountInvestListBusinessModel.AssetEntity asset = investState.assetIncome.asset;
        AccountInvestListBusinessModel.AssetEntity yesIncomeAmount = investState.assetIncome.yesIncomeAmount;
        AccountInvestListBusinessModel.AssetEntity totalAccumulatedIncome = investState.assetIncome.totalAccumulatedIncome;
        if (asset != null) {
            headAmountNameText.setText(asset.remark);
            // A textType of currency sends the text through NumberUtils.formatDecimal; any other
            // type is shown as sent.
            if ("currency".equals(asset.textType)) {
                String amount = NumberUtils.formatDecimal(asset.text);
                headAmountText.setText(amount);
            } else {
                headAmountText.setText(asset.text);
            }
        } else {
            headAmountNameText.setText("- -");
            headAmountText.setText("- -");
        }

        if (yesIncomeAmount != null) {
            yesterdayAmountDescText.setText(yesIncomeAmount.remark);
            if ("currency".equals(yesIncomeAmount.textType)) {
                yesterdayAmountText.setTextColor(getResources().getColor(R.color.color_13334d));
                String yesAmountWithSymbol;
                // The sign is taken off before formatting and put back after: a text of -12.5
                // gives abs 12.5, sign -, and the result is - followed by the formatted 12.5.
                try {
                    double yesAmount = Double.valueOf(yesIncomeAmount.text);
                    double yesAmtStr = Math.abs(yesAmount);
                    // Zero and positive amounts get no sign prefix.
                    String sign = yesAmount < 0 ? "-" : "";
                    yesAmountWithSymbol = sign + NumberUtils.formatDecimal(String.valueOf(yesAmtStr));
                    yesterdayAmountText.setText(yesAmountWithSymbol);
                } catch (Exception ignored) {
                }
            } else {
                yesterdayAmountText.setText(yesIncomeAmount.text);
                yesterdayAmountText.setTextColor(getResources().getColor(R.color.color_c1c9cf));
            }
        } else {
            yesterdayAmountDescText.setText("- -");
            yesterdayAmountText.setText("- -");
        }

        if (totalAccumulatedIncome != null) {
            totalAmountDescText.setText(totalAccumulatedIncome.remark);
            // Same handling as yesterday's income: a currency text that does not parse leaves the
            // earlier text while the colour has already been set.
            if ("currency".equals(totalAccumulatedIncome.textType)) {
                totalAmountText.setTextColor(getResources().getColor(R.color.color_13334d));
                try {
                    double totalAmount = Double.valueOf(totalAccumulatedIncome.text);
                    double totalAmtStr = Math.abs(totalAmount);
                    String sign = totalAmount < 0 ? "-" : "";
                    String totalAmountWithSymbol = sign + NumberUtils.formatDecimal(String.valueOf(totalAmtStr));
                    totalAmountText.setText(totalAmountWithSymbol);
                } catch (Exception ignored) {
                }
            } else {
                totalAmountText.setText(totalAccumulatedIncome.text);
                totalAmountText.setTextColor(getResources().getColor(R.color.color_c1c9cf));
            }
        } else {
            totalAmountDescText.setText("- -");
            totalAmountText.setText("- -");
        }
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    /**
     * Init PullToRefresh
     */
    private void initPullToRefresh() {
        PullableViewContainer container = new PullableViewContainer();
        container.attach(getActivity(), listContainer);
        pullableGroup = container.getView();
        // The list view created in initListView is added to the container here, so it shows inside
        // the pull-to-refresh frame.
        pullableGroup.getRefreshableView().addView(listView);

        // Pulling is allowed only from the start of the list, so only pull-down refresh is
        // enabled.
        pullableGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        pullableGroup.getHeaderLayout().setVisibility(View.VISIBLE);
        pullableGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                // A pull always forces an update and asks for amounts, whatever the tab or
                // keyword, and skips the loading overlay because the pull header shows progress.
                dataLoader.loadInvestList(true, true, getActivity(), loadCallback);

                if (("REGULAR".equalsIgnoreCase(investState.productType) && "PLEDGE".equals(investState.keyword)) ||
                        ("PEER2PEER".equalsIgnoreCase(investState.productType) && "R030_TRANSFERABLE".equals(investState.keyword))) {
                    limitAmountLoader.requestLimitAmountWithCallback(getActivity(), limitAmountCallback);
                }
            }
        });
    }

    private void updateQuotaView(final LimitAmountModel model) {
        // The model is used only when it matches the current product type and keyword: the pledge
        // amount for REGULAR/PLEDGE, the repurchase amount for PEER2PEER/R030_TRANSFERABLE; any
        // other case hides the row.
        if (model != null) {
            if ("REGULAR".equalsIgnoreCase(investState.productType) && "PLEDGE".equals(investState.keyword)) {
                if (model.pledge != null && model.pledge.canPledgeAmount != null) {
                    quotaSecondText.setText(model.pledge.canPledgeAmount.text);
                    quotaQueryText.setText(model.pledge.canPledgeAmount.remark);
                    // A click handler is attached only when isClick is the string true; otherwise
                    // the row shows text without adding a handler.
                    if ("true".equals(model.pledge.canPledgeAmount.isClick)) {
                        quotaLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpRouter.openSchema(getActivity(), model.pledge.canPledgeAmount.schema);
                                trackQuotaClick();
                                // Leaving for the quota page marks the list stale so it reloads on
                                // return.
                                needsRefresh = true;
                            }
                        });
                    }
                    setQuotaVisible(true);
                } else {
                    setQuotaVisible(false);
                }
            } else if ("PEER2PEER".equalsIgnoreCase(investState.productType) && "R030_TRANSFERABLE".equals(investState.keyword)) {
                if (model.repurchase != null && model.repurchase.canRepurchaseAmount != null) {
                    quotaSecondText.setText(model.repurchase.canRepurchaseAmount.text);
                    quotaQueryText.setText(model.repurchase.canRepurchaseAmount.remark);
                    if ("true".equals(model.repurchase.canRepurchaseAmount.isClick)) {
                        quotaLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpRouter.openSchema(getActivity(), model.repurchase.canRepurchaseAmount.schema);
                                trackQuotaClick();
                                needsRefresh = true;
                            }
                        });
                    }
                    setQuotaVisible(true);
                } else {
                    setQuotaVisible(false);
                }
            } else {
                setQuotaVisible(false);
            }
        } else {
            setQuotaVisible(false);
        }
    }

    /*更新筛选入口的显示状态，只有持有中tab可点击，其它tab置灰*/
    private void updateFilterVisibility() {
        // Keeps the filter entry enabled only on tab 0; on other tabs it is greyed out and its
        // listeners are removed.
        if (filterVisible) {
            headFilterLayout.setVisibility(View.VISIBLE);
            filterFilterLayout.setVisibility(View.VISIBLE);
            if (investState.tabIndex == 0) {
                headFilterLayout.setOnClickListener(this);
                filterFilterLayout.setOnClickListener(this);
                headFilterArrowIcon.setText(R.string.arrow_filter);
                filterArrowIcon.setText(R.string.arrow_filter);
                // Relies on filterNames having at least one entry and treats entry 0's code as the
                // default; the text is orange when the keyword is set and differs from that code.
                if (!TextUtils.isEmpty(investState.keyword) && !investState.filterNames.get(0).code.equals(investState.keyword)) {
                    headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                    filterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                } else {
                    headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_697d91));
                    filterDescText.setTextColor(this.getResources().getColor(R.color.color_697d91));
                }
                filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697d91));
                headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697d91));
            } else {
                headFilterLayout.setOnClickListener(null);
                filterFilterLayout.setOnClickListener(null);
                headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                filterDescText.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
                filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_c1c9cf));
            }


        } else {
            headFilterLayout.setVisibility(View.GONE);
            filterFilterLayout.setVisibility(View.GONE);
        }
    }

    private void updateFilterCheckState() {
        // Checks the box whose tag equals the keyword, or box 0 when the keyword is empty, and
        // colours checked boxes orange and the rest grey.
        for (int i = 0; i < filterCheckBoxes.size(); i++) {

            // A keyword that matches no tag leaves every box unchecked.
            if (!TextUtils.isEmpty(investState.keyword)) {
                if (investState.keyword.equals(filterCheckBoxes.get(i).getTag())) {
                    filterCheckBoxes.get(i).setChecked(true);
                    filterCheckBoxes.get(i).setTextColor(getResources().getColor(R.color.color_fc7946));
                } else {
                    filterCheckBoxes.get(i).setChecked(false);
                    filterCheckBoxes.get(i).setTextColor(getResources().getColor(R.color.color_697D91));
                }
            } else {
                if (i == 0) {
                    filterCheckBoxes.get(i).setChecked(true);
                    filterCheckBoxes.get(i).setTextColor(getResources().getColor(R.color.color_fc7946));
                } else {
                    filterCheckBoxes.get(i).setChecked(false);
                    filterCheckBoxes.get(i).setTextColor(getResources().getColor(R.color.color_697D91));
                }
            }
        }
    }

    private void buildFilterItems() {
        // A null or empty filter list hides both filter entries and marks filters invisible, and
        // returns before building any checkboxes.
        if (investState.filterNames == null || investState.filterNames.isEmpty()) {
            headFilterLayout.setVisibility(View.GONE);
            filterFilterLayout.setVisibility(View.GONE);
            filterVisible = false;
            return;
        } else {
            filterVisible = true;
            updateFilterVisibility();
        }
        filterBodyFilterLayout.removeAllViews();
        // Filters are laid out three per row in weighted cells of equal width.
        int rowSize = 3;

        // Rows needed are the ceiling of count / 3; for example 7 filters need ceil(7 / 3) = 3
        // rows.
        int lineCount = (int) Math.ceil((double) investState.filterNames.size() / (double) rowSize);
        for (int i = 0; i < lineCount; i++) {
            LinearLayout lineLayout = new LinearLayout(getActivity());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(30));
            lineLayout.setLayoutParams(lp);
            // Rows after the first get a 10 dp top margin, while every row is 30 dp high.
            if (i > 0) {
                lp.setMargins(0, DensityUtil.dpToPx(10), 0, 0);
                lineLayout.setLayoutParams(lp);
            }
            // Walks three slots per row; slots past the end of filterNames are filled with
            // invisible spacers so the last row's boxes keep the same width, e.g. 7 filters leave
            // 2 spacers in row 3.
            for (int j = i * rowSize; j < (i * rowSize) + rowSize; j++) {
                if (j < investState.filterNames.size()) {
                    final AccountInvestListBusinessModel.FilterNameEntity item = investState.filterNames.get(j);

                    CheckBox checkBox = new CheckBox(getActivity());
                    checkBox.setButtonDrawable(null);
                    checkBox.setBackgroundResource(R.drawable.myaccount_filter_item_bg);
                    checkBox.setTextColor(getResources().getColor(R.color.color_697d91));
                    checkBox.setText(item.value);
                    // The filter code is stored as the tag, used for tracking the click and for
                    // matching the keyword in updateFilterCheckState.
                    checkBox.setTag(item.code);
                    checkBox.setSingleLine();
                    checkBox.setGravity(Gravity.CENTER);
                    checkBox.setButtonDrawable(new ColorDrawable());
                    checkBox.setTextSize(13);
                    // Initial check state follows the same rule as updateFilterCheckState: the box
                    // matching the keyword, or box 0 when there is no keyword.
                    if (!TextUtils.isEmpty(investState.keyword)) {
                        if (investState.keyword.equals(item.code)) {
                            checkBox.setChecked(true);
                            checkBox.setTextColor(getResources().getColor(R.color.color_fc7946));
                        } else {
                            checkBox.setChecked(false);
                            checkBox.setTextColor(getResources().getColor(R.color.color_697D91));
                        }
                    } else {
                        if (j == 0) {
                            checkBox.setChecked(true);
                            checkBox.setTextColor(getResources().getColor(R.color.color_fc7946));
                        } else {
                            checkBox.setChecked(false);
                            checkBox.setTextColor(getResources().getColor(R.color.color_697D91));
                        }
                    }
                    // A tap selects this filter: it stores the code as keyword, updates entry
                    // colours and box states, closes the panel, clears the list and reloads it
                    // with forceUpdate true and no amounts.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            trackEvent("filter_" + v.getTag(), "", "");
                            // The keyword is set before the list is cleared and reloaded, so the
                            // presenter's request uses the new filter.
                            investState.keyword = item.code;
                            updateFilterVisibility();
                            updateFilterCheckState();
                            filterBodyLayout.setVisibility(View.GONE);
                            // While the amount header is still visible, the fixed header is hidden
                            // again once the panel closes.
                            if (scrollFirstVisible < 1)
                                filterHeaderLayout.setVisibility(View.GONE);
                            filterExpanded = false;

                            resetInvestList();
                            loadData(true, false);

                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(0), LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    params.setMargins(DensityUtil.dpToPx(5), 0, DensityUtil.dpToPx(5), 0);
                    checkBox.setLayoutParams(params);
                    lineLayout.addView(checkBox);
                    filterCheckBoxes.add(checkBox);
                } else {
                    // Spacer that only takes up an equal-weight slot in a short last row.
                    View emptyView = new View(getActivity());
                    emptyView.setVisibility(View.INVISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(0), LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    params.setMargins(DensityUtil.dpToPx(5), 0, DensityUtil.dpToPx(5), 0);
                    emptyView.setLayoutParams(params);
                    lineLayout.addView(emptyView);
                }
            }
            filterBodyFilterLayout.addView(lineLayout);
        }
    }

    private RequestCallback loadCallback = new RequestCallback() {
        @Override
        public void onStart() {
            // Ends the pull refresh, hides the load-more footer, resets load-more state and
            // dismisses the overlay shown by refreshList or loadData.
            pullableGroup.onRefreshComplete();
            listView.hideFooter();
            listView.resetLoadMore();
            LoadingHelper.getInstance().dismiss(getActivity());
        }

        @Override
        public void onSuccess(Object response, ResponseCallback.ResponseInfo info) {
            // The adapter is created on the first success and reused after, with its empty-state
            // info and empty content flag renewed on each success.
            if (listAdapter == null) {
                listAdapter = new MyAccountListAdapter(getActivity(), investState.investItems);
                listAdapter.setItemActionListener(cancelActionListener);
                listAdapter.setEmptyInfo(investState.getSearchType(), investState.asset);
                listAdapter.showEmptyContent = true;
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.setEmptyInfo(investState.getSearchType(), investState.asset);
                listAdapter.showEmptyContent = true;
                listAdapter.notifyDataSetChanged();
            }
            // On tab 0 each successful load rebuilds the filter panel, and the amount header is
            // refreshed only when no keyword (or ALL, any case) is set.
            if (investState.tabIndex == 0) {
                buildFilterItems();
                if (TextUtils.isEmpty(investState.keyword) || "ALL".equalsIgnoreCase(investState.keyword)) {
                    updateAmountViews();
                }
            }
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo info) {

        }
    };

    private RequestCallback filterCallback = new RequestCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object response, ResponseCallback.ResponseInfo info) {
            // Summary success repaints the amount header and builds the filter panel from the data
            // the presenter stored in investState.
            updateAmountViews();
            buildFilterItems();
            Map<String, Object> customInfo = new HashMap<>();
            customInfo.put("getHeadAssetAndFilter", true);
            EventTracker.trackEvent("myaccount_list", "getHeadAssetAndFilter", customInfo);
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo info) {
            Map<String, Object> customInfo = new HashMap<>();
            customInfo.put("getHeadAsset", false);
            EventTracker.trackEvent("myaccount_list", "getHeadAssetAndFilter", customInfo);
        }
    };

    /*获取额度*/
    private RequestCallback limitAmountCallback = new RequestCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object response, ResponseCallback.ResponseInfo info) {
            // The response is cast straight to LimitAmountModel; updateQuotaView handles a null
            // model by hiding the row.
            LimitAmountModel amountModel = (LimitAmountModel) response;
            updateQuotaView(amountModel);
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo info) {
            // A failed limit request hides the quota row.
            setQuotaVisible(false);
        }
    };

    /*撤销申请处理*/
    private void showCancelDialog(final AccountInvestListBusinessModel.DataEntityItem dataItem) {
        // The request is sent only when the dialog listener reports 4; any other value closes the
        // dialog without a request.
        AlertHelper.AlertActionListener cancelListener = new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder dialog, int which) {
                // Category decides the cancel API: private equity sends sourceId, the LHB and
                // step-finance categories send trxId, and all other products send productId,
                // productCategory, and trxId under both sourceId and trxId.
                if (which == 4) {
                    trackEvent("cancle", null, null);

                    JSONObject cancelJsonObject = new JSONObject();

                    try {
                        // Any exception in building or sending the request, such as a JSON error,
                        // is caught and printed here.
                        ProductInvestApi productInvestApi = ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json);
                        // 私募
                        if (FinanceUtils.isPrivateEquity(dataItem.productInfo.productCategory)) {
                            // Each branch shows the overlay before its request; the matching
                            // callback's afterResponse dismisses it.
                            LoadingHelper.getInstance().show(getActivity());
                            cancelJsonObject.put("sourceId", dataItem.trxId);
                            productInvestApi.cancelPrivateEquity(UrlBuilder.buildParams(cancelJsonObject.toString()), privateEquityCancelCallback);
                        } else if (FinanceUtils.isLhbType(dataItem.productInfo.productCategory) || FinanceUtils.isStepFinance(dataItem.productInfo.productCategory)) {
                            LoadingHelper.getInstance().show(getActivity());
                            cancelJsonObject.put("trxId", dataItem.trxId);
                            productInvestApi.cancelLhb(UrlBuilder.buildParams(cancelJsonObject.toString()), lhbCancelCallback);
                            // 普通产品
                        } else {
                            LoadingHelper.getInstance().show(getActivity());
                            cancelJsonObject.put("productId", dataItem.productInfo.productId);
                            cancelJsonObject.put("productCategory", dataItem.productInfo.productCategory);
                            cancelJsonObject.put("sourceId", dataItem.trxId);
                            cancelJsonObject.put("trxId", dataItem.trxId);
                            productInvestApi.cancelCommonApply(UrlBuilder.buildParams(cancelJsonObject.toString()), applyCancelCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        AlertHelper.newBuilder(getActivity()).setMessage("确定要撤销该笔投资申请吗？撤销后可返还未失效的投资券").setButtons("取消", "确认").setListener(cancelListener).show();
    }

    /**
     * Common-apply cancel: any mapped success counts as success, while a mapped failure or a
     * network failure shows the failure toast.
     */
    private ResponseCallback<CommonApplyCancelModel> applyCancelCallback = new ResponseCallback<CommonApplyCancelModel>(getActivity()) {
        @Override
        public void onMappSuccess(CommonApplyCancelModel object, ResponseInfo info) {
            handleSuccess(object, info);
        }

        @Override
        public void onMappFailure(CommonApplyCancelModel object, ResponseInfo info) {
            handleFailure(object, info);
        }

        public void handleSuccess(CommonApplyCancelModel model, ResponseInfo info) {
            showCancelSuccess();
        }

        public void handleFailure(CommonApplyCancelModel model, ResponseInfo info) {
            showCancelFailure();
        }

        @Override
        public void onFailure(NetResponse errorResponse) {
            super.onFailure(errorResponse);
            showCancelFailure();
        }

        @Override
        public void afterResponse() {
            super.afterResponse();
            LoadingHelper.getInstance().dismiss(getActivity());
        }
    };

    /**
     * Private-equity cancel is a success only when the response code is the string 00; any other
     * code shows the failure toast.
     */
    private ResponseCallback<PrivateEquityCancelModel> privateEquityCancelCallback = new ResponseCallback<PrivateEquityCancelModel>(getActivity()) {
        @Override
        public void onMappSuccess(PrivateEquityCancelModel object, ResponseInfo info) {
            handleSuccess(object, info);
        }

        @Override
        public void onMappFailure(PrivateEquityCancelModel object, ResponseInfo info) {
            handleFailure(object, info);
        }

        public void handleSuccess(PrivateEquityCancelModel model, ResponseInfo info) {
            if ("00".equals(model.code)) {
                showCancelSuccess();
            } else {
                showCancelFailure();
            }
        }

        public void handleFailure(PrivateEquityCancelModel model, ResponseInfo info) {
            showCancelFailure();
        }

        @Override
        public void onFailure(NetResponse errorResponse) {
            super.onFailure(errorResponse);
            showCancelFailure();
        }

        @Override
        public void afterResponse() {
            super.afterResponse();
            LoadingHelper.getInstance().dismiss(getActivity());
        }
    };

    /**
     * LHB cancel reads retCode rather than code, and likewise treats only 00 as success.
     */
    private ResponseCallback<LHBCancelModel> lhbCancelCallback = new ResponseCallback<LHBCancelModel>(getActivity()) {
        @Override
        public void onMappSuccess(LHBCancelModel object, ResponseInfo info) {
            handleSuccess(object, info);
        }

        @Override
        public void onMappFailure(LHBCancelModel object, ResponseInfo info) {
            handleFailure(object, info);
        }

        public void handleSuccess(LHBCancelModel model, ResponseInfo info) {
            if ("00".equals(model.retCode)) {
                showCancelSuccess();
            } else {
                showCancelFailure();
            }
        }

        public void handleFailure(LHBCancelModel model, ResponseInfo info) {
            showCancelFailure();
        }

        @Override
        public void onFailure(NetResponse errorResponse) {
            super.onFailure(errorResponse);
            showCancelFailure();
        }

        @Override
        public void afterResponse() {
            super.afterResponse();
            LoadingHelper.getInstance().dismiss(getActivity());
        }
    };

    /**
     * Builds tracking fields: BU is the product type, tab is holding, applying or done for tabs 0
     * to 2 (no tab field for other values), and product fields are added only when non-empty.
     */
    private void trackEvent(String eventName, String productCategoryCode, String productid) {
        Map<String, Object> customInfo = new HashMap<>();
        customInfo.put("BU", investState.productType);
        switch (investState.tabIndex) {
            case 0:
                customInfo.put("tab", "holding");
                break;
            case 1:
                customInfo.put("tab", "applying");
                break;
            case 2:
                customInfo.put("tab", "done");
                break;
        }
        // TextUtils.isEmpty accepts null, so callers may pass null for the product fields, as the
        // cancel and video events do.
        if (!TextUtils.isEmpty(productCategoryCode)) {
            customInfo.put("productcategorycode", productCategoryCode);
        }
        if (!TextUtils.isEmpty(productid)) {
            customInfo.put("productid", productid);
        }
        EventTracker.trackClick("myaccount_list", eventName, customInfo);
    }

    /**
     * A successful cancel reloads the list so the cancelled request no longer appears; refreshList
     * skips this if a load is already running.
     */
    private void showCancelSuccess() {
        Toasts.showText("撤销成功");
        refreshList();
    }

    private void showCancelFailure() {
        Toasts.showText("撤销失败");
    }

    /**
     * Routes adapter item actions: CANCELAPPLY opens the cancel dialog and SPMQ starts the video
     * interview; other codes are ignored.
     */
    private MyAccountListAdapter.OnItemActionListener cancelActionListener = new MyAccountListAdapter.OnItemActionListener() {
        @Override
        public void onActionClick(InvestListState item, final String actionCode) {
            if ("CANCELAPPLY".equals(actionCode)) {
                showCancelDialog(item.dataItem);
            } else if ("SPMQ".equals(actionCode)) {
                startVideoInterview(item.dataItem);
            }
        }
    };

    /*发起视频面签*/
    public void startVideoInterview(AccountInvestListBusinessModel.DataEntityItem dataItem) {
        trackEvent("videointerview", null, null);
        // A missing productInfo sends an empty category rather than failing.
        String productCategory = dataItem.productInfo == null ? "" : dataItem.productInfo.productCategory;
        LoadingHelper.getInstance().show(getActivity());
        requestVideoToken(dataItem.trxId, productCategory);
    }

    private void requestVideoToken(String trxId, String productCategory) {
        // The token request goes through VideoSignBiz; its callbacks decide between opening the
        // signing flow and showing a message.
        VideoSignBiz videoSignBiz = new VideoSignBiz(getActivity());
        videoSignBiz.getVideoToken(trxId, productCategory, new FaceTokenJsonCallBack(getActivity()) {
            @Override
            public void onRequestSuccess(TokenDataModel data) {
                // UI work is skipped when the fragment is no longer attached; the overlay is still
                // dismissed afterwards.
                if (getActivity() != null) {
                    if (data != null) {
                        if (data.isFunctionSwitch()) {
                            openFaceSign(data);
                        } else {
                            Toast.makeText(getActivity(), "视频功能维护中，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "系统异常!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismissed after every success, whether signing opened, maintenance was reported
                // or the data was null.
                LoadingHelper.getInstance().dismiss(getActivity());
            }

            @Override
            public void onRequestFailed(String resCode, String resDesc) {
                // On failure the overlay is dismissed and the result code and description are
                // logged only while the fragment is attached.
                if (getActivity() != null) {
                    LoadingHelper.getInstance().dismiss(getActivity());
                    VideoSignBiz videoSignBiz = new VideoSignBiz(getActivity());
                    videoSignBiz.updateLogInfo("null", "IM_get-token_" + resCode + "_" + resDesc);
                }
            }
        });
    }

    public void openFaceSign(final TokenDataModel data) {
        // The channel switch value SDK opens an in-app H5 page with the token; any other value
        // hands the token to an external app if its package is installed, or opens the download
        // link otherwise.
        if (data.getChannelSwitch().equals("SDK")) {
            String token = data.getToken();
            JSONObject pageData = new JSONObject();

            try {
                String webUrlWithToken = "https://m.host.example/m-facesign/app/facesign/#/prepare?token=";
                pageData.put("webUrl", webUrlWithToken + token);

                pageData.put("refreshType", "0");
                pageData.put("webViewLoadType", "1");
                pageData.put("token", token);
                pageData.put("faceType", "0");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page data is passed even if a JSON put failed, in which case it holds only the
            // fields added before the exception.
            H5PageBuilder.of(getActivity()).setUiPlugin(VideoSignUiPlugin.class)
                    .setDefaultTaskPlugin(VideoSignTaskPlugin.class)
                    .setPageData(pageData)
                    .setTitleStyleWhite(true)
                    .setUseRootActivity(true)
                    .launch();
        } else {
            // The install check asks PackageManager for the package; NameNotFoundException leaves
            // the flag false and leads to the download link.
            boolean isInstallPA = false;
            try {
                PackageInfo pi = GlobalApp.getApp().getApplicationContext().getPackageManager().getPackageInfo("com.lfex.ljs", PackageManager.GET_SIGNATURES);
                if (pi != null) {
                    isInstallPA = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The token and fixed parameters are formatted into a custom-scheme URI and opened
            // with a VIEW intent in a new task.
            if (isInstallPA) {
                String uri = String.format("PAVideoSign://userinfo=0&tokenid=%s&sourcetype=%s&business=%s", data.getToken(), "HYPERLINK", "1");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.start(getActivity(), intent, null);

            } else {
                IntentUtils.openUrl(getActivity(), GlobalApp.mFaceSignDownload);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Loads the next page only while pageNum is below sortType; e.g. pageNum 1 and sortType 3
        // load pages 2 and 3, then the footer is hidden.
        if (investState.pageNum < investState.sortType) {// 还可以更多，加载更多
            investState.pageNum++;
            listView.showLoadingMore();
            dataLoader.loadInvestList(false, true, getActivity(), loadCallback);
        } else {// 没有更多了
            // At the last page the footer is hidden and load-more is reset, so no more requests
            // are sent.
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs on view id; tapping the tab already selected does nothing,
        // so no reload starts.
        if (v.getId() == R.id.myaccount_invest_head_on_going && investState.tabIndex != 0) {
            filterExpanded = false;
            if (scrollFirstVisible < 1)
                filterHeaderLayout.setVisibility(View.GONE);

            resetInvestList();
            selectTab(0);
            loadData(true, true);
        }
        // Switching to tab 1 or 2 clears the keyword and loads without amounts, since those tabs
        // have no usable filter.
        if (v.getId() == R.id.myaccount_invest_head_apply && investState.tabIndex != 1) {
            filterExpanded = false;
            if (scrollFirstVisible < 1)
                filterHeaderLayout.setVisibility(View.GONE);
            resetInvestList();
            selectTab(1);
            // The keyword is cleared after selectTab and before loadData, so the load sends no
            // filter.
            investState.keyword = "";
            loadData(true, false);
            setQuotaVisible(false);
        }
        if (v.getId() == R.id.myaccount_invest_head_finish && investState.tabIndex != 2) {
            filterExpanded = false;
            if (scrollFirstVisible < 1)
                filterHeaderLayout.setVisibility(View.GONE);
            resetInvestList();
            selectTab(2);
            investState.keyword = "";
            loadData(true, false);
            setQuotaVisible(false);
        }
        // Help title and lines are added only when the summary holds help info; otherwise the tip
        // opens with an empty bundle.
        if (v.getId() == R.id.invest_head_amount_question) {
            trackEvent("questionmark", "", "");
            TipFragment fragment = new TipFragment();
            Bundle bundle = new Bundle();
            if (investState.assetIncome != null && investState.assetIncome.asset != null
                    && investState.assetIncome.asset.helpInfo != null) {
                bundle.putString("title", investState.assetIncome.asset.helpInfo.title);
                bundle.putStringArrayList("content", (ArrayList<String>) investState.assetIncome.asset.helpInfo.contentList);
            }

            fragment.setArguments(bundle);
            fragment.showTip(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
        }
        // Toggles the filter panel based on its current visibility, switching arrow icons and
        // colours in both copies and updating filterExpanded.
        if (v.getId() == R.id.myaccount_invest_head_filter_layout) {
            trackEvent("filter", "", "");
            if (filterBodyLayout.getVisibility() == View.VISIBLE) {
                if (scrollFirstVisible < 1)
                    filterHeaderLayout.setVisibility(View.GONE);
                filterBodyLayout.setVisibility(View.GONE);
                headFilterArrowIcon.setText(R.string.arrow_filter);
                headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697D91));
                filterArrowIcon.setText(R.string.arrow_filter);
                filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697D91));
                headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_697D91));
                filterDescText.setTextColor(this.getResources().getColor(R.color.color_697D91));
                filterExpanded = false;
            } else {
                // Opening the panel while the amount header is visible first scrolls to position
                // 1, so the fixed tab bar and the panel below it come into view.
                if (scrollFirstVisible < 1)
                    listView.setSelection(1);
                filterBodyLayout.setVisibility(View.VISIBLE);
                headFilterArrowIcon.setText(R.string.arrow_filter_up);
                headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                filterArrowIcon.setText(R.string.arrow_filter_up);
                filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                filterDescText.setTextColor(this.getResources().getColor(R.color.color_fc7946));
                filterExpanded = true;
            }
        }
        // Tapping outside the options closes the panel with grey colours and the down arrow,
        // leaving the keyword unchanged.
        if (v.getId() == R.id.myaccount_invest_filter_empty_view) {
            if (scrollFirstVisible < 1)
                filterHeaderLayout.setVisibility(View.GONE);
            filterBodyLayout.setVisibility(View.VISIBLE);
            headFilterArrowIcon.setText(R.string.arrow_filter);
            headFilterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697D91));
            filterArrowIcon.setText(R.string.arrow_filter);
            filterArrowIcon.setTextColor(this.getResources().getColor(R.color.color_697D91));
            headFilterDescText.setTextColor(this.getResources().getColor(R.color.color_697D91));
            filterDescText.setTextColor(this.getResources().getColor(R.color.color_697D91));
            filterBodyLayout.setVisibility(View.GONE);
            filterExpanded = false;
        }

    }

    @Override
    public String getScreenName() {
        return "myaccount_list";
    }

    /**
     * Records a quota-row click tagged with the current product type.
     */
    private void trackQuotaClick() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("BU", investState.productType);
        EventTracker.trackClick("myaccount_list", "turnover_quota", map);
    }
}
