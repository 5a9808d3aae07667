/*
 * Shows the focus news list. ensureUI sets up the list view, hands it and its container to a
 * StockNewsController, and starts the first load. Pull-down reloads and reaching the end of the
 * list calls loadMore on the same controller. Tapping a row records a stat event and opens
 * StockNewDetailFragment, passing that row's foreign id under "key_foreignid", the argument the
 * detail screen reads.
 */
package com.garrira.android.stock.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.module.StockNewsController;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class StockNewsFragment extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private RelativeLayout listContainer;

    private FinanceActionSlideExpandBottomFloatListView listView;

    private StockNewsController<StockNewsFragment> presenter;
    
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.stock_news_list_view, null);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.lay_list_container);
        initList(rootView);
        presenter = new StockNewsController<StockNewsFragment>(this);
        presenter.setListView(listView);
        presenter.setContainer(listContainer);
        titleView.setTitle("最新聚焦");
        // The first load starts only after the controller has both the list view and its
        // container.
        presenter.loadNews();
        parent.addView(rootView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    @Override
    public void onLoadMore() {
        // Reaching the end of the list asks the controller for the next page, unlike the live
        // market list, whose onLoadMore is empty.
        presenter.loadMore();
    }

    @Override
    public void onPullDown() {
        presenter.reload();
    }

    @Override
    public void onPullUp() {
    }

    private void initList(View rootView) {
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        this.setRefreshMode(1);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLoadMoreListener(this);
        listView.initFooter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
            @Override
            public void onItemClick(AdapterView<?> adView, View view, int position, long id) {
                StatTracker.trackResult("stock_focus","list_show_item",null);
                // The cast requires each item the list's adapter returns to be a
                // StockNewsEntity.NewItem.
                StockNewsEntity.NewItem listItem = (StockNewsEntity.NewItem) listView.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                // Uses the same "key_foreignid" key that StockNewDetailFragment.initData reads, so
                // changing one side breaks the detail load.
                bundle.putString("key_foreignid", listItem.getForeignId());
                // Opens the detail fragment inside RootControllerActivity with the id bundle as
                // extras.
                JumpRouter.from(getActivity()).setExtras(bundle).setFragment(StockNewDetailFragment.class).launch(RootControllerActivity.class);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "stock_focus_list";
    }
}
