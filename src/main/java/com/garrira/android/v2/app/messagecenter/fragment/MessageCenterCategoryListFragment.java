/*
 * Shows the paged message list for one category, whose key and title come from the fragment
 * arguments. ensureUI builds the list with a non-selectable header, wires the load-more, go-to-top
 * and click callbacks, creates the presenter that feeds the list, starts the first load and
 * records a page view. Pull-down, a successful login, an embed-frame click and load-more all go
 * through the presenter's page number and loadCategoryMessages. An item click opens the H5 detail
 * page for that message, tracks it and marks the item opened.
 */
package com.garrira.android.v2.app.messagecenter.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.messagecenter.MessageCenterTracker;
import com.garrira.android.v2.app.messagecenter.presenter.MessageCenterListPresenter;
import com.garrira.android.v2.app.messagecenter.plugin.MessageCenterDetailUiPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener.LoginResult;
import service.garrira.common.LoginConstants;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Message list of a single category.
 */
public class MessageCenterCategoryListFragment extends GarriraPullableFragment implements AdapterView.OnItemClickListener,
        EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener  {

    private RelativeLayout listContainer;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Holds the paging state (page number, more-pages flag) and the items; onItemClick looks items
     * up here. It stays null until ensureUI creates it, which is why onEmbedClick and onItemClick
     * check it.
     */
    private MessageCenterListPresenter adapter;
    private ImageView gotopView;

    @Override
    protected void ensureUI(LayoutInflater inflater, final ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_message_center_list, null);
        container.addView(contentView);
        titleView.setTitle(getArguments().getString("title"));
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        listContainer = (RelativeLayout) contentView.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView)contentView.findViewById(R.id.list_view);
        setRefreshMode(1);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_category_message_center_fragment, null);
        // The header is added as non-selectable and takes list position 0, so every item position
        // is one higher than its presenter index.
        listView.addHeaderView(headerView, null, false);
		gotopView = (ImageView) contentView.findViewById(R.id.tab_gotop);
        listView.setLoadMoreListener(this);
        listView.setGoTopButton(gotopView);
        listView.initFooter(getActivity());
        listView.setOnItemClickListener(this);
        // The presenter gets the container and this fragment as frame callback before the first
        // load request is made.
        adapter = new MessageCenterListPresenter(getActivity(), listView);
        adapter.setContainer(listContainer);
        adapter.setFrameCallback(this);
        adapter.loadCategoryMessages(this, getArguments().getString("category"));

        // Reloads the category only when the login channel reports result code 1; any other code
        // is ignored.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginResult loginResult) {
                if (loginResult.resultCode == 1) {
                    adapter.loadCategoryMessages(MessageCenterCategoryListFragment.this, getArguments().getString("category"));
                }
            }

            @Override
            public String getName() {
                return MessageCenterCategoryListFragment.class.getName();
            }
        });
        MessageCenterTracker.trackMessageView(MessageCenterTracker.categoryPageName(getArguments()
                        .getString("category")), null
        );
    }

    @Override
    public boolean onEmbedClick(View view, int previousState, String message) {
        // Only a previous state of 3 restarts from page 1 and reloads; in every case the refresh
        // mode is set back to 1 and false is returned.
        if (previousState== 3 && adapter != null) {
            adapter.setPageNo(1);
            adapter.loadCategoryMessages(MessageCenterCategoryListFragment.this, getArguments().getString("category"));
        }
        setRefreshMode(1);
        return false;
    }

    @Override
    public void onPullDown() {
        // A pull-down always starts again from the first page.
        adapter.setPageNo(1);
        adapter.loadCategoryMessages(MessageCenterCategoryListFragment.this, getArguments().getString("category"));
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onLoadMore() {
        // With more pages, nextPage advances the presenter's page before the request is sent and
        // the footer shows loading. Without more pages, the footer is hidden and the load-more
        // state is reset.
        if (adapter.getHasMore()) {
            adapter.nextPage();
            listView.showLoadingMore();
            adapter.loadCategoryMessages(MessageCenterCategoryListFragment.this, getArguments().getString("category"));
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each return path below calls onItemClickExit to close the trace opened here.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Because of the header, position 3 maps to presenter item 2.
        if (adapter == null || adapter.getItem(position-1) == null) {
            NBSEventTraceEngine.onItemClickExit();
            return;
        }
        MessageCenterModel.MessageCenterDetailItem item = adapter.getItem(position-1);
        // The numeric id is turned into a string and combined with the category into one URL,
        // which is reused for the page data and for tracking.
        String detailUrl = MessageCenterDetailFragment.getDetailUrl(String.valueOf(item.id),getArguments().getString("category"));
        H5PageBuilder.of(getActivity())//
                .setUiPlugin(MessageCenterDetailUiPlugin.class)//
                .setPageData(MessageCenterDetailFragment.getLastPageData(detailUrl))
                .setPageClass(MessageCenterDetailFragment.class)//
                .launch();
        MessageCenterTracker.trackMessageViewDetailed(
                MessageCenterTracker.categoryPageName(getArguments().getString("category")), item.title, detailUrl, String.valueOf(item.id)
        );
        // The item is marked opened only after the detail page is launched and the click is
        // tracked.
        adapter.markItemOpened(position-1);
        NBSEventTraceEngine.onItemClickExit();
    }
}
