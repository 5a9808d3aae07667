/*
 * Shows the ended reserved investments as a paged list. The list reloads on pull-down, on return
 * with refresh mode 1, and on embedded-frame clicks of type 3. ReservedInvestListPresenter in END
 * mode does the loading and fills the list; this fragment only resets or advances its page and
 * asks it to load. The callback given to the constructor is passed to the presenter as its
 * tab-count listener.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Context;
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

public class ReservedInvestEndFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private FinanceActionSlideExpandBottomFloatListView investList;
    private ImageView backToTopButton;
    ReservedInvestingFragment.ResultCallback listener;
    private ReservedInvestListPresenter presenter;
    private RelativeLayout listContainer;

    /**
     * The no-argument constructor below leaves listener null, and that null then reaches the
     * presenter's tab-count listener.
     */
    public ReservedInvestEndFragment(ReservedInvestingFragment.ResultCallback listener){
        this.listener = listener;
    }

    public ReservedInvestEndFragment(){

    }
    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup viewGroup) {
        View contentView = inflater.inflate(R.layout.standard_common_listview_v3, null);
        listContainer = (RelativeLayout) contentView.findViewById(R.id.lay_list_container);
        investList = (FinanceActionSlideExpandBottomFloatListView) contentView.findViewById(R.id.list_view);
        backToTopButton = (ImageView)contentView.findViewById(R.id.tab_gotop);
        setRefreshMode(1);
        investList.setDividerHeight(this.getResources().getDimensionPixelOffset(R.dimen.reserved_list_dividerheight));
        viewGroup.addView(contentView);
        titleView.setVisibility(View.GONE);
        investList.setLoadMoreListener(this);
        investList.setGoTopButton(backToTopButton);
        investList.initFooter(getActivity());
        presenter = new ReservedInvestListPresenter(investList, getActivity(), this, ReservedInvestListPresenter.ListStatus.END);
        presenter.setContainer(listContainer);
        presenter.setFrameListener(this);
        presenter.setTabCountListener(listener);
        // The first load runs as soon as the views and the presenter are wired.
        onPullDown();
    }

    @Override
    public void onPullDown() {
        // Page 1 is set before the login check, so the next load starts from the first page either
        // way.
        presenter.setPageIndex(1);
        // When user.isLoggedIn() is false, the login page opens instead of loading.
        if (!GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage((Context) getActivity());
        } else {
            presenter.loadReservedProducts(this);
        }
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onLoadMore() {
        // The presenter's initialized flag gates paging. When set, the page advances, the footer
        // spinner shows and the flag is cleared before loading. Otherwise the footer is hidden and
        // the list's load-more state is reset without loading.
        if (presenter.isInitialized()) {
            presenter.nextPage();
            investList.showLoadingMore();
            presenter.setInitialized(false);
            presenter.loadReservedProducts(this);
        } else {
            investList.hideFooter();
            investList.resetLoadMore();
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null && backModel.getRefreshModel() == 1) {
            onPullDown();
        }
    }

    @Override
    public boolean onEmbedClick(View view, int type, String errorMsg) {

        // Type 3 reloads from page 1; the method returns false for every type.
        if (type == 3) {
            onPullDown();
        }

        return false;
    }

}
