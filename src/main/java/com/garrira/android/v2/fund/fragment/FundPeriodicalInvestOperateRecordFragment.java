/*
 * Shows the paged operation history of one periodic-investment plan, identified by the buyPlanNo
 * argument, in a pull-to-refresh list. ensureUI builds the list and a
 * PeriodicalInvestRecordController, then loads page 1 through onPullDown. onLoadMore asks for the
 * next page while the controller reports that more pages exist. A UserSwitchWatcher reloads the
 * list on login and returns to the main tab on logout.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.fund.biz.PeriodicalInvestRecordController;

/**
 * 基金定期投资操作记录
 */
public class FundPeriodicalInvestOperateRecordFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor,
        PullRefreshController.PullRefreshListener,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private FinanceActionSlideExpandBottomFloatListView listView;
    private ImageView goTopView;
    private RelativeLayout listContainer;
    private PeriodicalInvestRecordController recordController;
    private String buyPlanNo; // 计划id
    private UserSwitchWatcher userSwitchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyPlanNo = getArguments().getString("buyPlanNo");
        // Without buyPlanNo, only a toast is shown and no watcher is registered, which is why
        // onDestroy checks the watcher for null.
        if (StringUtils.isEmpty((CharSequence) buyPlanNo)) {
            Toasts.showText("请传buyPlanNo");
        } else {
            userSwitchWatcher = new UserSwitchWatcher<>(this, getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
                @Override
                public void onUserSwitched(boolean isLogin) {
                    if (isLogin) {
                        onPullDown();
                    } else {
                        HomeJumpBuilder.create(getActivity()).setTab(NaviTab.NAVI_MAIN).build();
                    }
                }
            });
            userSwitchWatcher.register();
        }
    }

    @Override
    public boolean onEmbedClick(View targetInFrame, int resIdentifier, String typeOfJump) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userSwitchWatcher != null) {
            userSwitchWatcher.unregister();
        }
    }

    @Override
    public void onPullDown() {
        recordController.setPageNo(1); // 从第一页加载
        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage((Context) getActivity());
        } else {
            recordController.loadRecords(this, buyPlanNo);
        }
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onLoadMore() {
        // hasMore is cleared before the request, so further load-more events do nothing until the
        // controller sets it again.
        if (recordController.hasMore()) {
            recordController.nextPage();
            recordController.setHasMore(false);
            recordController.loadRecords(this, buyPlanNo);
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fund_fragment_periodical_invest_operate_record, null);
        listContainer = (RelativeLayout) view.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) view.findViewById(R.id.list_view);
        View headView = inflater.inflate(
                R.layout.fund_fragment_periodical_invest_operate_record_head,
                null);
        listView.addHeaderView(headView);
        goTopView = (ImageView) view.findViewById(R.id.tab_gotop);

        setRefreshMode(1);
        container.addView(view);

        listView.setLoadMoreListener(this);
        // The controller must exist before onPullDown runs below, because onPullDown uses it
        // directly.
        recordController = new PeriodicalInvestRecordController(listView, getActivity(), this);
        recordController.setFrameCallback(this);

        TitleBarHelper.getInstance().setupTitleOnlyBack(titleView, "操作记录");

        onPullDown(); // 初始化时加载第一页
    }

}
