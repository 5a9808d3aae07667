/*
 * Shows the reserved-investment list for the ING status, with pull-to-refresh and paged loading
 * handled by ReservedInvestListPresenter. ensureUI inflates the layout, wires the list view,
 * footer and go-top button to the presenter, then starts the first load through onPullDown. A
 * pull-down resets to page 1 and either opens the login page or asks the presenter to load.
 * Load-more advances the page only while the presenter reports itself initialized, and it clears
 * that flag before loading.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

/**
 * 预约投资已投资列表
 */
public class ReservedInvestingFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    private FinanceActionSlideExpandBottomFloatListView listView;
    private RelativeLayout listContainer;
    private ReservedInvestListPresenter listPresenter;
    private ImageView gotopView;

    /**
     * Passed to the presenter as its tab count listener; it stays null when the no-argument
     * constructor is used.
     */
    ResultCallback listener;
    @Override
    public String getScreenName() {
        return "";
    }

    public ReservedInvestingFragment() {
    }

    public ReservedInvestingFragment(ResultCallback listener) {
        this.listener=listener;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent and attached to the container by hand further down.
        View root = inflater.inflate(R.layout.standard_common_listview_v3, null);
        listContainer = (RelativeLayout) root.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) root.findViewById(R.id.list_view);
        gotopView = (ImageView) root.findViewById(R.id.tab_gotop);
        setRefreshMode(1);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.reserved_list_dividerheight));
        container.addView(root);
        titleView.setVisibility(View.GONE);
        listView.setLoadMoreListener(this);
        listView.setGoTopButton(gotopView);
        listView.initFooter(getActivity());
        listPresenter = new ReservedInvestListPresenter(listView, getActivity(), this, ReservedInvestListPresenter.ListStatus.ING);
        listPresenter.setContainer(listContainer);
        listPresenter.setFrameListener(this);
        listPresenter.setTabCountListener(listener);
        // Triggers the first page load as soon as the UI is built.
        onPullDown();

    }

    @Override
    public void onPullDown() {
        // The page index is reset before the login check, so the logged-out path also restarts
        // from page 1.
        listPresenter.setPageIndex(1);
        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage(getActivity());
        } else {
            listPresenter.loadReservedProducts(this);
        }
    }

    @Override
    public void onPullUp() {
    }

    @Override
    public void onLoadMore() {
        // The flag is cleared before requesting the next page, so a second load-more while it is
        // still false only hides the footer and resets load-more state instead of requesting
        // another page.
        if(listPresenter.isInitialized()){
            listPresenter.nextPage();
            listView.showLoadingMore();
            listPresenter.setInitialized(false);
            listPresenter.loadReservedProducts(this);
        }else {
            listView.hideFooter();
            listView.resetLoadMore();
        }

    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Reloads only when a back model is present and its refresh model equals 1.
        if (backModel != null && backModel.getRefreshModel() == 1) {
            onPullDown();
        }
    }

    @Override
    public boolean onEmbedClick(View view, int type, String embedParam) {
        // Only embed clicks of type 3 reload the list; false is returned for every type.
        if (type == 3) {
            onPullDown();
        }
        return false;
    }
    /**
     * Registered with the presenter as the tab count listener; onResult carries a count as a
     * string plus an int type.
     */
    public interface ResultCallback{
        public void onResult(String count,int type);
    }
}
