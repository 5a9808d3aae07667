/*
 * Shows the user's group investment list as pages fetched by GroupInvestPresenter. The presenter
 * reports back through onFinished, onComplete, onSuccess and onFailure2, and each success appends
 * its page to the list shared with the adapter. A pull-down, a login result of 1, embed action 3
 * or a back navigation with refresh model 1 clears the list and reloads from page 1. Load-more
 * asks for the response's nextPage only while it is ahead of currentPage.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.MyGroupInvestListJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.ui.adapter.GroupInvestAdapter2;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;

import java.util.ArrayList;
import java.util.List;

import service.garrira.common.LoginConstants;

/**
* @desc 我的组合投资列表
*/
public class MyGroupInvestFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor,
    PullRefreshController.PullRefreshListener, LoadCallback, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    private FinanceActionSlideExpandBottomFloatListView listView;
    private ImageView gotopButton;
    private RelativeLayout listContainer;
    private MyGroupInvestListJsonDataModel investData;
    private GroupInvestAdapter2 adapter;
    private List<MyGroupInvestListJsonDataModel.Data> investList;
    private GroupInvestPresenter investPresenter;
    /**
     * Starts at 1 and is then taken from each response, so it tracks the last page the server
     * returned.
     */
    private int currentPage = 1;
    

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup viewGroup) {
        View contentView = inflater.inflate(R.layout.standard_common_listview_v3, null);
        titleView.setTitle("我的组合投资");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        viewGroup.addView(contentView);
        int dividerHeight = DensityUtil.dipToPx(10f);
        listContainer = (RelativeLayout) contentView.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) contentView.findViewById(R.id.list_view);
        listView.setDividerHeight(dividerHeight);
        gotopButton = (ImageView) contentView.findViewById(R.id.tab_gotop);
        setRefreshMode(1);
        listView.setGoTopButton(gotopButton);
        View headView = new View(getActivity());
        headView.setMinimumHeight(1);
        listView.addHeaderView(headView);
        listView.initFooter(getActivity());
        listView.setLoadMoreListener(this);
        // The adapter holds this same list, which is changed in place and followed by
        // notifyDataSetChanged.
        investList = new ArrayList<MyGroupInvestListJsonDataModel.Data>();
        adapter = new GroupInvestAdapter2(getActivity(), investList);
        listView.setAdapter(adapter);
        investPresenter = new GroupInvestPresenter(this,getActivity());
        // The first page is requested as soon as the UI is built.
        investPresenter.getMyGroupInvestList(String.valueOf(currentPage));
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public String getName() {
                return MyGroupInvestFragment.class.getName();
            }

            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                // Only result code 1 reloads; other login results leave the list as it is.
                if (result.resultCode == 1) {
                    reloadList();
                }
            }
        });
    }


    @Override
    public boolean onEmbedClick(View view, int action, String arg) {
        // Action 3 reloads; returning false for every action leaves the click to the frame's own
        // handling.
        if(action == 3){
            reloadList();
        }
        return false;
    }
    
    public void reloadList(){
        // investPresenter stays null until ensureUI runs, so an earlier call does nothing. Rows
        // are cleared and shown as cleared before the request, so a failed reload shows the embed
        // frame rather than stale rows.
        if (investPresenter != null) {
            investList.clear();
            adapter.notifyDataSetChanged();
            currentPage = 1;
            investPresenter.getMyGroupInvestList(String.valueOf(currentPage));
        }
    }
    
    @Override
    public void onBackToTarget(BackModel backModel) {
        if(backModel != null && backModel.getRefreshModel() == 1){
            reloadList();
        }
    }

    @Override
    public void onPullDown() {
        reloadList();
    }

    @Override
    public void onPullUp() {

    }
    
    @Override
    public String getScreenName() {
        return "account_syn_list";
    }

    @Override
    public void onFinished(boolean isLoading, String message) {
        LoadingHelper.getInstance().show(getActivity(), message, isLoading);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
        // Runs after both success and failure to close loading, end the pull refresh and hide the
        // load-more footer.
        finishRefresh();
        listView.hideFooter();
    }
    
    @Override
    public void onFailure2(JsonModel model) {
        // With no rows, a full-area frame built with this fragment as listener is placed in the
        // container, so its action comes back through onEmbedClick; with rows, only the footer
        // offers a retry.
        if (investList.isEmpty()) {
            EmbedFrameBuilder.of(3).setListener(this)
                    .into(listContainer);
        } else {
            listView.showRetry();
        }
    }
    @Override
    public void onLoadMore() {
        // For example, with currentPage 2 and nextPage 3, page "3" is requested; with nextPage 2
        // the footer is hidden and load-more is reset instead.
        if (investData.nextPage > currentPage) {
            // The loading footer is shown only when there are rows above it.
            if (!investList.isEmpty()) {
                listView.showLoadingMore();
            }
            investPresenter.getMyGroupInvestList(String.valueOf(investData.nextPage));
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }
    @Override
    public void onSuccess(JsonModel model) {
        if (model != null) {
            investData = (MyGroupInvestListJsonDataModel) model;
            currentPage = investData.currentPage;
            // Pages are appended in arrival order; nothing removes duplicates if a page is fetched
            // twice.
            investList.addAll(investData.data);
            adapter.setColumns(investData.pageLimit);
            adapter.notifyDataSetChanged();
            listView.resetLoadMore();
        }
    }
}
