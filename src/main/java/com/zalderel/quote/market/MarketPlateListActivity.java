/*
 * Shows a server-ranked list of plates, up to 200 rows, and keeps it fresh. A RepeatTimer started
 * in onResume calls onTick every 10 seconds. The first tick always requests; later ticks request
 * only while the list is idle and QuoteFormat reports trading time. Pull-to-refresh, the title bar
 * refresh button and the sort header also call requestData. Every reply comes back through
 * EventBus to onEvent, which drops replies tagged for another screen and swaps in the new list.
 * EventBus registration and the timer are paired across onResume and onPause, and tapping a row
 * opens the K-line detail for that entry.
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
import com.zalderel.quote.adapter.PlateAdapter2;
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

public class MarketPlateListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RepeatTimer.TickListener {

    private RefreshTitleBar titleBar;
    private PullToRefreshListView listView;

    private PlateAdapter2 adapter;
    /**
     * Replaced wholesale by each accepted reply in onEvent; the click listener reads whatever list
     * this field refers to at the time of the tap.
     */
    private List<MarketEntity> entities;

    private MarketListTitleView nameTitle;
    private MarketListTitleView centerTitle;
    private MarketListTitleView rightTitle;

    private QuoteQuery requester;

    /**
     * Checked only by onRefresh in this class; ticks, the title bar button and the sort header
     * send requests whatever its value.
     */
    private boolean loading = false;

    /**
     * Taken from the SORT_DIRECTOR intent extra, sent with every request, and flipped between "1"
     * and "0" by onClick.
     */
    private String sortDirection;

    /**
     * Lets the first tick after creation request without the idle and trading-time checks; it is
     * cleared then, so later resumes do not repeat that unconditional load.
     */
    private boolean firstLoad = true;

    // 自动刷新相关
    private RepeatTimer refreshTimer;

    private final int pageSize = 200;
    /**
     * Not changed anywhere in this class, so every request starts at row 0.
     */
    private int offset = 0; // 请求偏移量

    /**
     * Set by the scroll listener: true while the scroll state is idle, false during a scroll or
     * fling and after onPause; later ticks only refresh while it is true.
     */
    private boolean atTop = true; // 列表未在滚动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwl_activity_market_rank_list);
        initViews();
    }

    private void initViews() {
        sortDirection = getIntent().getStringExtra("SORT_DIRECTOR");

        // ----------- List TitleBar ------------
        nameTitle = (MarketListTitleView) findViewById(R.id.mtv_title_name);
        centerTitle = (MarketListTitleView) findViewById(R.id.mtv_title_center);
        rightTitle = (MarketListTitleView) findViewById(R.id.mtv_title_right);

        nameTitle.setTitle(getResources().getString(R.string.kwl_list_title_plate_name));
        centerTitle.setTitleWithClick(getResources().getString(R.string.kwl_list_title_increase), this);
        rightTitle.setTitle(getResources().getString(R.string.kwl_list_title_led_stock));

        titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);

        listView = (PullToRefreshListView) findViewById(R.id.plv_rank_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只允许下拉刷新
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position runs one ahead of entities, so position 1 maps to entities
                // index 0.
                MarketDetailKLineActivity.launch(MarketPlateListActivity.this,
                        entities.get(position - 1).getMARKET(),
                        entities.get(position - 1).getSECU_CODE(),
                        entities.get(position - 1).getSECU_NAME(),
                        entities.get(position - 1).SECU_TYPE);
            }
        });

        /**
         * 监听滚动状态，记录列表是否静止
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

            }
        });
        listView.setOnRefreshListener(this);

        entities = new ArrayList<MarketEntity>();
        adapter = new PlateAdapter2(this, entities);
        listView.setAdapter(adapter);

        refreshTimer = new RepeatTimer(this);
        // 10000 ms between ticks; the timer is started in onResume and stopped in onPause.
        refreshTimer.setInterval(10000L); // 每10s获取一次数据
    }

    private void requestData() {
        if (requester == null) {
            requester = new QuoteQuery(this);
        }
        // The last argument tags the request with this screen's class name; onEvent accepts only
        // replies whose requestFrom equals that name, so other screens using the same query ignore
        // each other's results.
        requester.queryMarketRankList("BK01", "4", sortDirection,
                offset + "", pageSize + "", getLocalClassName());
        // Reset when this screen's answer arrives, with or without a list. Until then,
        // pull-to-refresh sends no further request.
        loading = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard keeps a repeated resume from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        atTop = true;
        // Registration comes before the timer starts, so any request a tick sends already has a
        // subscriber for its reply.
        refreshTimer.startImmediately();
    }

    @Override
    public void onPause() {
        super.onPause();

        atTop= false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        refreshTimer.stop();
        // The reply to a pending request is missed while unregistered; ticks start again on resume.
        loading = false;
    }

    @Override
    protected void setStyle() {
        titleBar.setTitleText(R.string.kwl_industry_plate_title_txt);
        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the title bar's refresh control is hidden, taps do nothing.
                if (titleBar.isRefreshHidden()) {
                    return;
                }

                titleBar.showProgress();
                requestData();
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
        // otherwise the pull indicator stays until onEvent calls onRefreshComplete.
        if (!loading) {
            requestData();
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
            // A null list still clears loading and ends the pull, but leaves the current rows on
            // screen.
            List<MarketEntity> rt = (List<MarketEntity>) evt.getData().get("data_query_market_rank_list");
            loading = false;
            listView.onRefreshComplete();
            if (rt != null) {
                // The old list is emptied, the field then points at rt, and the adapter is handed
                // that new list.
                entities.clear();
                entities = rt;
                adapter.setPlates(entities);
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (titleBar.isRefreshHidden()) {
            return;
        }

        titleBar.showProgress();
        // Any value other than "1" becomes "1"; for example "0" sends a request with "1", and the
        // header indicator is then flipped to match.
        if (sortDirection.equals("1")) {
            sortDirection = "0";
        } else {
            sortDirection = "1";
        }
        requestData();
        centerTitle.toggleSortIndicator();
    }

    /**
     * 回调
     */
    @Override
    public void onTick() {
        if (titleBar.isRefreshHidden()) {
            return;
        }
        // The first tick loads even outside trading hours or mid-scroll; later ticks need an idle
        // list and trading time, judged from MarketTimeCache's elapsed minutes.
        if (firstLoad) {
            requestData();
            firstLoad = false;
        } else if (!firstLoad && atTop && QuoteFormat.isTradingTime(MarketTimeCache.getInstance().getElapsedMinutes())) {
            requestData();
        }

    }

    @Override
    public void onTimerStop() {
    }
}
