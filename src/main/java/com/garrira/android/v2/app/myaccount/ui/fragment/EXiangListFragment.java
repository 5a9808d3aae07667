/*
 * Shows a paged list from EXiangListController, with a filter tab built from the first response
 * and a quota header row above the items. Every load goes through dataLoader.loadList(this,
 * filterParams, loaderCallback). The fragment, acting as LoadCallback, gets the list model in
 * onSuccess and uses it to build filters and show the description, while loaderCallback gets a
 * LimitAmountModel for the quota lines. Loads restart at page 1 after a pull-down, a filter
 * change, or a resume following a quota click, and nextPage is used for further pages. An embed
 * click with id 3 reloads with the current page and filters.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.EXiangListController;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.EXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.adapter.FilterSortPanel;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.ui.widget.FilterSortTab;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.List;
import java.util.Map;

public class EXiangListFragment extends GarriraPullableFragment
    implements AdapterView.OnItemClickListener,EmbedDynamicFrame.ClickInterceptor,
        PullRefreshController.PullRefreshListener,LoadCallback,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener{

    /** the listView */
    private FinanceActionSlideExpandBottomFloatListView listView;

    /**
     * Created in ensureUI. It holds the page number, the loaded items and the list binding that
     * the paging handlers use.
     */
    private EXiangListController dataLoader;

    private RelativeLayout listContainer;

    /** the gotop  */
    private ImageView gotopButton;

    private LinearLayout topContainer;

    private FilterSortTab filterPanel;

    /**
     * Null until the user changes a filter, so the first load passes null. After that it is reused
     * for paging, pull-down and resume reloads.
     */
    private Map<String,String> filterParams;

    /**
     * The latest list model cast from onSuccess, which supplies the filter definitions and the
     * description.
     */
    private EXiangListModel exiangModel;

    /**
     * The quota header views. initQuotaHeader adds them as a list header and hides them until data
     * arrives.
     */
    private RelativeLayout quotaLayout;
    private TextView quotaFirstText;
    private TextView quotaSecondText;
    private TextView quotaQueryText;
    private IconFontTextView quotaArrow;

    /**
     * Set to true when the user follows the quota link. On the next onResume the list reloads from
     * page 1 and the flag is cleared.
     */
    public boolean needRefresh = false ;

    @Override
    protected void ensureUI(LayoutInflater inflater, final ViewGroup container) {
        titleView.setVisibility(View.GONE);
        View rootView = inflater.inflate(R.layout.fragment_message_center_list,null);
        listContainer = (RelativeLayout)rootView.findViewById(R.id.lay_list_container);
        gotopButton = (ImageView) rootView.findViewById(R.id.tab_gotop);
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        listView.setLoadMoreListener(this);
        listView.setGoTopButton(gotopButton);
        listView.initFooter(getActivity());
        listView.setOnItemClickListener(this);
        // Has to run after listView is found, because it adds the quota view as a list header.
        initQuotaHeader();
        container.addView(rootView);

        this.setRefreshMode(1);
        // Must run before any response arrives, since onSuccess places the filter panel into
        // topContainer.
        initTopStub();

        dataLoader = new EXiangListController(this,getActivity());
        dataLoader.setContainer(listContainer);
        dataLoader.setFrameListener(this);
        dataLoader.bindListView(listView);
        // First load with the current filterParams, which is null on first creation.
        dataLoader.loadList(this,filterParams,loaderCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needRefresh){
            // Resetting to page 1 first makes the reload start again from the first page rather
            // than the next one.
            dataLoader.setPage(1);
            dataLoader.loadList(this,filterParams,loaderCallback);
            needRefresh = false ;
        }

    }

    private void initTopStub() {
        // The listener is registered before inflate(), because inflate() calls it. topContainer
        // would stay null otherwise.
        vsTop.setLayoutResource(R.layout.lu_linearlayout);
        vsTop.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                topContainer = (LinearLayout) inflated;
            }
        });
        vsTop.inflate();
        vsTop.setVisibility(View.VISIBLE);
    }

    private void initQuotaHeader(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_risk_quota_view, null);
        quotaLayout = (RelativeLayout)view.findViewById(R.id.myaccount_quota_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        quotaLayout.setLayoutParams(params);
        quotaFirstText = (TextView)view.findViewById(R.id.myaccount_quota_first_txt);
        quotaSecondText = (TextView)view.findViewById(R.id.myaccount_quota_second_txt);
        quotaQueryText = (TextView)view.findViewById(R.id.myaccount_quota_query_quota);
        quotaArrow = (IconFontTextView)view.findViewById(R.id.myaccount_quota_right_arrow);
        // Because this header occupies list position 0, onItemClick shifts positions by one.
        listView.addHeaderView(view);
        // Everything starts hidden. onSuccess reveals the description line and showQuota reveals
        // the quota lines.
        hideQuotaViews();
    }
    private void hideQuotaViews(){
        quotaLayout.setVisibility(View.GONE);
        quotaFirstText.setVisibility(View.GONE);
        quotaSecondText.setVisibility(View.GONE);
        quotaQueryText.setVisibility(View.GONE);
        quotaArrow.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public boolean onEmbedClick(View container, int clickID, String buttonTag) {
        // Only click id 3 triggers a reload with the current page and filters. Every id resets the
        // refresh mode.
        if(clickID == 3){
            dataLoader.loadList(this,filterParams,loaderCallback);
        }

        setRefreshMode(1);

        return false;
    }

    @Override
    public void onFinished(boolean state, String message) {

    }

    @Override
    public void onSuccess(JsonModel model) {
        // Assumes the controller hands this callback an EXiangListModel; the cast fails for any
        // other type.
        exiangModel = (EXiangListModel) model ;
        FilterSortsGson filterSorts = new FilterSortsGson();
        filterSorts.filterSorts = exiangModel.filters.filterSorts ;
        // The filter panel is built once, from the first response. Later responses do not rebuild
        // it, even if their filters differ.
        if(this.filterPanel == null){
            this.filterPanel = new FilterSortTab(filterSorts,"");
            View filterPanel = this.filterPanel.createView(getActivity(),listContainer,new FilterSortPanel.OnFilterChangeListener() {
                @Override
                public void onFilterChanged(Map<String, String> params, String bizType) {
                    filterParams = params ;
                    dataLoader.setPage(1);
                    dataLoader.loadList(EXiangListFragment.this,params,loaderCallback);
                }
            });
            // createView can return null, in which case the top container is hidden instead.
            if(filterPanel != null){
                topContainer.removeAllViews();
                // Height is 40dp converted to pixels, at full width.
                topContainer.addView(filterPanel, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(40.0F));
                ViewUtils.setVisibilityIfChanged(topContainer, View.VISIBLE);
            }else{
                ViewUtils.setVisibilityIfChanged(topContainer, View.GONE);
            }

        }


        // A non-empty description shows the quota layout with the description as the first line.
        // An empty one hides both.
        if(StringUtils.isNotEmpty(exiangModel.discription)){
            quotaLayout.setVisibility(View.VISIBLE);
            quotaFirstText.setText(exiangModel.discription);
            quotaFirstText.setVisibility(View.VISIBLE);
        }else{
            quotaLayout.setVisibility(View.GONE);
            quotaFirstText.setVisibility(View.GONE);
        }
    }



    @Override
    public void onFailure2(JsonModel model) {

    }

    /**
     * Its onSuccess receives the quota data as a LimitAmountModel and passes it to showQuota.
     */
    private RequestCallback loaderCallback = new RequestCallback(){
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) {
            showQuota((LimitAmountModel)o);
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo responseInfo) {

        }
    };

    /**
     * Needs both repurchase and canRepurchaseAmount: text fills the second line and remark fills
     * the query line. A click listener is attached only when isClick is exactly "true". The click
     * opens the schema, tracks the click and sets needRefresh so the list reloads on return.
     */
    private void showQuota(final LimitAmountModel quota){
        if(quota != null){
            if(quota.repurchase != null && quota.repurchase.canRepurchaseAmount != null){
                quotaSecondText.setText(quota.repurchase.canRepurchaseAmount.text);
                quotaQueryText.setText(quota.repurchase.canRepurchaseAmount.remark);
                if("true".equals(quota.repurchase.canRepurchaseAmount.isClick)){
                    quotaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            JumpRouter.open(getActivity(), quota.repurchase.canRepurchaseAmount.schema);
                            dataLoader.trackClick();
                            needRefresh = true ;
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                quotaLayout.setVisibility(View.VISIBLE);
                quotaSecondText.setVisibility(View.VISIBLE);
                quotaQueryText.setVisibility(View.VISIBLE);
                quotaArrow.setVisibility(View.VISIBLE);
            }else{
                quotaSecondText.setVisibility(View.GONE);
                quotaQueryText.setVisibility(View.GONE);
                quotaArrow.setVisibility(View.GONE);
            }
        }
    }
    /**
     * nextPage is called before loadList, so the request uses the advanced page. With no more
     * pages, the footer is hidden and load-more is reset.
     */
    @Override
    public void onLoadMore() {
        if(dataLoader.getHasMore()){
            dataLoader.nextPage();
            listView.showLoadingMore();
            dataLoader.loadList(this, filterParams, loaderCallback) ;
        }else{
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    /**
     * Pull-down reloads page 1 with the current filters.
     */
    @Override
    public void onPullDown() {
        dataLoader.setPage(1);
        dataLoader.loadList(this, filterParams, loaderCallback) ;
    }

    @Override
    public void onPullUp() {

    }

    /**
     * Subtracts one for the quota header, so position 0, the header itself, is ignored and
     * position 3 maps to item 2. The item's R030Id opens its cash-flow detail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (dataLoader != null) {
            List<EXiangListModel.MappListEntity> dataList = this.dataLoader.getItems();
            if (dataList != null && dataList.size() > 0 && position > 0
                    && dataList.get(position - 1) != null) {
                EXiangListModel.MappListEntity modelItem = dataList.get(position - 1);
                EXiangListController.openCashFlowDetail(getActivity(), modelItem.R030Id);
            }
        }

        NBSEventTraceEngine.onItemClickExit();
    }

}
