/*
 * Shows a stock ranking, gainers or decliners, and keeps it fresh with two request kinds that
 * share one reply handler. requestFirstPage loads up to 200 rows and replaces the list.
 * requestNextPage asks for a window of about 20 rows around the first visible row and writes the
 * reply over those same positions; onEvent reads the appendMode flag to tell the two apart. A
 * RepeatTimer ticking every 10 seconds drives both: it does a full load while nothing is loaded,
 * and otherwise a window refresh while the list is idle during trading time. Pull-to-refresh, the
 * title bar button and the sort header trigger full loads, and EventBus registration and the timer
 * follow onResume and onPause.
 */
package com.zalderel.quote.market;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.R;
import com.zalderel.quote.adapter.StockAdapter;
import com.zalderel.quote.base.BaseActivity;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.view.MarketListTitleView;
import com.zenvatix.lib.event.QHTEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketRankListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RepeatTimer.TickListener {

    private RefreshTitleBar titleBar;
    private PullToRefreshListView listView;

    private StockAdapter adapter;
    private List<MarketEntity> entities;

    private MarketListTitleView nameTitle;
    private MarketListTitleView centerTitle;
    private MarketListTitleView rightTitle;

    private QuoteQuery requester;
    private int pageIndex = 0;
    /**
     * Set by both request methods and cleared by an accepted reply or by onPause; while it is true
     * onTick sends nothing and onRefresh ends the pull instead.
     */
    private boolean loading = false;
    /**
     * Read in onEvent to choose between replacing the list and patching rows in place; the most
     * recently sent request decides.
     */
    private boolean appendMode = false; // 刷新模式：为 true 时按位置局部更新

    private String sortDirection;

    /**
     * Forces a full load on the first tick; an empty list also forces one on later ticks.
     */
    private boolean firstLoad = true;

    // 自动刷新相关
    private RepeatTimer refreshTimer;

    private final int pageSize = 200;
    private final int pageStep = 20; // 每次局部请求20条
    private int requestOffset = 0; // 请求偏移量
    /**
     * Captured when a window request is sent, so the reply lands on the rows that were asked for
     * even if the list has scrolled since.
     */
    private int patchOffset = 0; // 局部请求发出时的偏移量
    /**
     * Read when the partial request window is computed when sending the request.
     */
    private int scrollPosition = 0; // 第一个可见item的位置，用于界面滚动时的数据更新

    /**
     * True only while the scroll state is idle; window refreshes are skipped otherwise.
     */
    private boolean atTop = true; // 列表未在滚动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_activity_market_rank_list);
        initViews();
    }

    private void initViews() {
        titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);

        sortDirection = getIntent().getStringExtra("SORT_DIRECTOR");

        // ----------- List TitleBar ------------
        nameTitle = (MarketListTitleView) findViewById(R.id.mtv_title_name);
        centerTitle = (MarketListTitleView) findViewById(R.id.mtv_title_center);
        rightTitle = (MarketListTitleView) findViewById(R.id.mtv_title_right);

        nameTitle.setTitle(getResources().getString(R.string.kwl_list_title_stock_name));
        centerTitle.setTitle(getResources().getString(R.string.kwl_list_title_stock_price));
        rightTitle.setTitleWithClick(getResources().getString(R.string.kwl_list_title_increase), this);

        // "0" starts as the drop list with the sort indicator flipped once; any other value,
        // including a missing extra, shows the up list.
        if ("0".equals(sortDirection)) {
            rightTitle.toggleSortIndicator();
            titleBar.setTitleText(R.string.kwl_drop_list);
        } else {
            titleBar.setTitleText(R.string.kwl_up_list);
        }

        listView = (PullToRefreshListView) findViewById(R.id.plv_rank_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只允许下拉刷新

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 1 maps to entities index 0, because the click position runs one ahead
                // of the list.
                MarketDetailKLineActivity.launch(MarketRankListActivity.this,
                        entities.get(position - 1).getMARKET(),
                        entities.get(position - 1).getSECU_CODE(),
                        entities.get(position - 1).getSECU_NAME(),
                        entities.get(position - 1).SECU_TYPE);
            }
        });

        /**
         * 监听滚动状态，记录列表是否静止及第一个可见位置
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    atTop = true;
                } else {
                    atTop = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Updated on every scroll callback; getRequestOffset and getRequestCount read it
                // when a window request is built.
                scrollPosition = i;
            }
        });
        listView.setOnRefreshListener(this);

        entities = new ArrayList<MarketEntity>();
        adapter = new StockAdapter(this, entities);
        listView.setAdapter(adapter);

        refreshTimer = new RepeatTimer(this);
        refreshTimer.setInterval(10000L); // 每10s获取一次数据
    }

    private void requestFirstPage() {
        if (requester == null) {
            requester = new QuoteQuery(this);
        }
        // requestOffset is never changed here, so a full load always asks for up to 200 rows from
        // offset 0.
        requester.queryMarketRankList("60", "4", sortDirection, requestOffset + "", pageSize + "",
                getLocalClassName());
        loading = true;
        // With appendMode false, onEvent replaces the whole list with the reply.
        appendMode = false;
    }

    /**
     * 请求当前可见位置附近的数据，用于局部更新
     */
    private void requestNextPage() {
        if (requester == null) {
            requester = new QuoteQuery(this);
        }
        // Offset and count come from scrollPosition at send time; for example, a first visible
        // position of 35 gives offset 25 and count 20, so rows 25 to 44 are requested.
        patchOffset = getRequestOffset();
        requester.queryMarketRankList("60", "4", sortDirection,
                patchOffset + "", getRequestCount() + "", getLocalClassName());
        loading = true;
        appendMode = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard keeps a repeated resume from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshTimer.startImmediately();

        atTop = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        refreshTimer.stop();
        // The reply to a pending request is missed while unregistered; ticks start again on resume.
        loading = false;

        atTop = false;
    }

    @Override
    protected void setStyle() {
        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.isRefreshHidden()) {
                    return;
                }

                titleBar.showProgress();
                requestFirstPage();
            }
        });
    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a request is outstanding, the pull is ended at once instead of sending another;
        // otherwise onEvent ends it when the reply arrives.
        if (!loading) {
            requestFirstPage();
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * 获取列表数据事件
     *
     * @param evt
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent evt) {
        if (evt.getFuncId().equals("func_query_market_rank_list")) {
            // Progress is hidden for every rank-list reply before the sender check, so a reply
            // meant for another screen also clears it.
            titleBar.hideProgress();
            String from = (String) evt.getData().get("requestFrom");
            if (from != null) {
                if (!from.equals(getLocalClassName())) {
                    return;
                }
            } else {
                return;
            }
            List<MarketEntity> rt = (List<MarketEntity>) evt.getData().get("data_query_market_rank_list");
            loading = false;
            listView.onRefreshComplete();
            if (rt != null) {
                // Full-load reply: the old list is emptied, the field then points at rt, and the
                // adapter is given that list.
                if (!appendMode) {
                    entities.clear();
                    entities = rt;
                    adapter.setStocks(entities);
                    loading = false;
                } else {
                    // 按位置替换
                    for (int i = 0; i < rt.size(); i ++) {
                        // Each row replaces the one at the same absolute index, so entities must
                        // already hold patchOffset + rt.size() rows. The full page loaded
                        // on the first tick provides them.
                        entities.set(patchOffset + i, rt.get(i));
                    }
                    // The adapter is handed the same list after its rows have been overwritten in
                    // place.
                    adapter.setStocks(entities);

                    loading = false;
                }


            }

        }
    }

    @Override
    public void onClick(View view) {
        if (titleBar.isRefreshHidden()) {
            return;
        }

        titleBar.showProgress();
        // Flips between "1" and "0". The full reload starts again at offset 0, and the indicator
        // is flipped after the request is sent.
        if (sortDirection.equals("1")) {
            sortDirection = "0";
        } else {
            sortDirection = "1";
        }
        requestFirstPage();
        rightTitle.toggleSortIndicator();
    }

    /**
     * （滚动后）实际的起始位置
     * @return 偏移量
     */
    private int getRequestOffset() {
        // Starts 10 rows above the first visible position so rows just above the screen are
        // refreshed too; positions 0 to 10 give 0, and 35 gives 25.
        return scrollPosition > 10 ? scrollPosition - 10 : 0;
    }

    /**
     * （滚动后）实际的数量
     * @return 数量
     */
    private int getRequestCount() {
        // Below position 190 the window is pageStep rows; from 190 on, it runs to the end of the
        // 200-row page, so position 195 gives offset 185 and count 15.
        return scrollPosition < pageSize - 10 ? pageStep : (pageSize - getRequestOffset());
    }

    /**
     * 回调
     */
    @Override
    public void onTick() {
        // A tick never overlaps an outstanding request, and with the refresh control hidden it
        // does nothing.
        if (titleBar.isRefreshHidden() || loading) {
            return;
        }
        // If an earlier full load brought no rows, ticks keep retrying the full load instead of
        // patching, since patching needs rows to overwrite.
        if (firstLoad || entities.isEmpty()) {
            requestFirstPage();
            firstLoad = false;
        } else if (!firstLoad && atTop && QuoteFormat.isTradingTime(MarketTimeCache.getInstance().getElapsedMinutes())) {
            requestNextPage();
        }

    }

    @Override
    public void onTimerStop() {
    }
}
