/*
 * Shows a paged list from HuiXiangListPresenter inside a pull mask view, with filters loaded into
 * a top container. The presenter gets the list, the channel as its category, the top container and
 * the mask view. It loads filters first, and paging or pull-down then reload pages through
 * loadPage. A mask click retries either the page or the filters, and a successful login result
 * reloads the filters.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.HuiXiangListPresenter;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.HuiXiangListModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.v2.base.ui.widget.GarriraPullMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import service.garrira.common.LoginConstants;

public class HuiXiangListFragment extends GarriraPullableFragment implements AdapterView.OnItemClickListener,
        PullRefreshController.PullRefreshListener,FinanceActionSlideExpandBottomFloatListView.LoadMoreListener,
        GarriraMaskView.OnMaskClickListener {

    /** the listView */
    private FinanceActionSlideExpandBottomFloatListView listView;

    /** the gotop  */
    private ImageView gotopButton;

    private HuiXiangListPresenter dataLoader;

    private LinearLayout topContainer;

    private GarriraPullMaskView maskView;

    /**
     * Passed to the presenter only once, in ensureUI, so setChannel has to be called before the UI
     * is built.
     */
    private String channel;


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setVisibility(View.GONE);
        maskView = (GarriraPullMaskView)inflater.inflate(R.layout.fragment_huixiang_list, null);
        gotopButton = (ImageView) maskView.findViewById(R.id.tab_gotop);
        listView = (FinanceActionSlideExpandBottomFloatListView) maskView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setGoTopButton(gotopButton);
        listView.initFooter(getActivity());
        listView.setLoadMoreListener(this);
        container.addView(maskView);

        this.setRefreshMode(1);
        // topContainer is assigned while initTopStub inflates the stub, so it has to run before
        // loadFilters receives it.
        initTopStub();

        dataLoader = new HuiXiangListPresenter(this,getActivity());
        dataLoader.setListView(listView);
        dataLoader.setCategory(channel);
        dataLoader.loadFilters(topContainer, maskView);
        maskView.setMaskClickListener(this);
        // Listens for login results. A result code of 1 reloads the filters.
        registerChannel(LoginConstants.loginType,channelListener);
    }

    @Override
    public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
        // A visible filter bar shows that filters were loaded, so only the page is retried.
        // Otherwise the filter load is retried.
        if(topContainer.getVisibility() == View.VISIBLE){
            dataLoader.loadPage(maskView, false);
        }else{
            dataLoader.loadFilters(topContainer, maskView);
        }
    }

    /** The channeling listener */
    private LoginStateListener channelListener = new LoginStateListener() {
        @Override
        public void onLoginResult(LoginResult result) {
            if (result.resultCode == 1) {
                dataLoader.loadFilters(topContainer, maskView);
            }
        }

        @Override
        public String getPageName() {
            return SellOffRecordActivity.class.getName();
        }
    };

    private void initTopStub() {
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

    @Override
    public void onPullDown() {
        // Pull-down restarts from page 1.
        dataLoader.setPageNum(1);
        dataLoader.loadPage(maskView, false);
    }

    @Override
    public void onPullUp() {

    }

    /**
     * Advances the page before loading. With no more pages, it hides the footer and resets
     * load-more instead.
     */
    @Override
    public void onLoadMore() {
        if(dataLoader.isHasMore()){
            dataLoader.nextPage();
            listView.showLoadingMore();
            dataLoader.loadPage(maskView, false) ;
        }else{
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (dataLoader != null) {
            // If the list has any header views, exactly one is subtracted from the position. So
            // with a header, position 1 maps to item 0, and without one, positions map directly.
            boolean header=listView.getHeaderViewsCount()>0;
            List<HuiXiangListModel.Data> dataList = this.dataLoader.getItems();
            if (dataList != null && dataList.size() > 0 &&  dataList.get(header?position -1:position) != null) {
              HuiXiangListModel.Data modelItem = dataList.get( header?position -1:position);
                // Only items with a non-empty schemaLink open a page. Other items ignore the
                // click.
                if (StringUtils.isNotEmpty(modelItem.schemaLink)) {
                    JumpRouter.open(getActivity(), modelItem.schemaLink);
                }
            }
        }

        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * Must be called before ensureUI for the category to reach the presenter.
     */
    public void setChannel(String channel){
        this.channel = channel;
    }
}
