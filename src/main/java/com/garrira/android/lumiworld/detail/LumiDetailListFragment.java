/*
 * Shows one paged, pull-to-refresh list of detail records for a single query type, taking the type
 * and the amount colour from its arguments. View setup puts a list view and an empty-state view
 * inside a pullable container. A LumiDetailLoader fetches pages and reports back through
 * loadListener. A refresh happens when the view is created, on pull-down, and when a login event
 * reports logged in. The list's load-more callback fetches the next page while the loader reports
 * more pages. The login listener is registered on the event bus in onCreateView and removed in
 * onDestroy.
 */
package com.garrira.android.lumiworld.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.v2.app.api.entity.lumi.LumiDetailListModel;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class LumiDetailListFragment extends GarriraBaseFragmentV2 implements FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private int queryType;
    private int amountColor;
    private LumiDetailLoader loader;
    private PullableViewGroup pullGroup;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private LumiDetailListAdapter adapter;
    private PullableRelativeLayout pullLayout;
    private View emptyView;

    public static LumiDetailListFragment newInstance(int queryType) {
        // Amounts use this colour when no colour is passed in.
        return newInstance(queryType, Color.parseColor("#13334D"));
    }

    public static LumiDetailListFragment newInstance(int queryType, int amountColor) {
        LumiDetailListFragment instance = new LumiDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("query_type", queryType);
        bundle.putInt("amount_text_color", amountColor);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are always set by newInstance; missing keys fall back to query type 0 and the
        // default colour.
        this.queryType = getArguments().getInt("query_type", 0);
        this.amountColor = getArguments().getInt("amount_text_color", Color.parseColor("#13334D"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lumi_detail_list, null);
        // A new loader is created each time the view is created, so paging starts again from page
        // 1.
        loader = new LumiDetailLoader(getActivity(), queryType, loadListener);
        setupListView(rootView);
        loader.refresh();
        EventBus2.getInstance().registerTarget(loginListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(loginListener);
    }

    private void setupListView(View rootView) {
        listView = (FinanceActionSlideExpandBottomFloatListView) LayoutInflater.from(getActivity()).inflate(R.layout.lumi_detail_list_view, null);
        listView.initFooter(getActivity());
        listView.setLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler only calls the tracing enter and exit hooks and does nothing
                // else.
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // The adapter starts with an empty mutable list, so appending works before the first
        // refresh has replaced it.
        adapter = new LumiDetailListAdapter(getActivity(), new ArrayList<LumiDetailListModel.ItemModel>(), amountColor);
        listView.setAdapter(adapter);

        pullLayout = (PullableRelativeLayout) rootView.findViewById(R.id.rl_pullable);
        PullableViewContainer pullableViewContainer = new PullableViewContainer();
        pullableViewContainer.init(getActivity(), pullLayout);
        pullGroup = pullableViewContainer.getPullableView();
        FrameLayout fl = pullGroup.getRefreshableView();
        // The list and the empty view are both stacked in the refreshable frame, and the empty
        // view is added later, so it lies on top when visible.
        fl.addView(listView);
        // Only pulling down from the top of the list triggers a refresh.
        pullGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);

        pullGroup.getHeaderLayout().setVisibility(View.VISIBLE);

        pullGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                loader.refresh();
            }
        });
        // init empty view
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_embed_empty_content, null);
        fl.addView(emptyView);
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.tv_embed_empty_msg);
        // The message includes the points name taken from CouponTextUtils.
        emptyTextView.setText("暂无此类" + CouponTextUtils.getPointsName() + "记录");
        emptyView.setVisibility(View.GONE);
    }

    private BusTarget loginListener = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLoggedIn) {
            // Logging out leaves the current list as it is; only a login reloads page 1.
            if (isLoggedIn) {
                loader.refresh();
            }
        }
    };


    @Override
    public void onLoadMore() {
        // hasMore comes from the loader's last accepted page; when it is false, the footer is
        // hidden and load-more is reset so the list can fire it again later.
        if (loader.isHasMore()) {
            listView.showLoadingMore();
            loader.loadNextPage();
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    private LumiDetailLoader.LoadListener loadListener = new LumiDetailLoader.LoadListener() {
        @Override
        public void onDataLoaded(List<LumiDetailListModel.ItemModel> items, boolean refresh) {
            if (refresh) {
                adapter.setItems(items);
                // The empty view is toggled only on refresh, so appended pages never change it.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                adapter.addItems(items);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadFailed(ResponseCallback.ResponseInfo error) {

        }

        @Override
        public void onLoadFinished() {
            // Ends both the pull-refresh indicator and the load-more footer, whichever kind of
            // load has just finished.
            pullGroup.onRefreshComplete();
            listView.hideFooter();
            listView.resetLoadMore();
        }
    };
}
