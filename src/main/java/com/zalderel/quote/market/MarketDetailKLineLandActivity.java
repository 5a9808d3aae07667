/*
 * Shows a full-screen landscape chart screen for one security, with five tabs: intraday minute,
 * day, week, month, and an overlap of the day bars with an index series. A RepeatTimer calls
 * refreshData while the screen is resumed. Replies come back as QHTEvent objects on the main
 * thread through EventBus; onEvent stores them in the shared ChartsEntity and the refresh methods
 * push that object into whichever fragments exist. The first quotation reply triggers the minute
 * K-line request, and the minute-history callback posts an event that rebuilds the derived series
 * in updateChartData. Day bars get forward- and backward-adjusted prices computed locally from the
 * ex-right records, and rightsAdjusting marks the next K-line reply as an older page to prepend.
 */
package com.zalderel.quote.market;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.base.BaseFragmentActivity;
import com.zalderel.quote.entity.ChartsEntity;
import com.zalderel.quote.entity.TimeHqEntity;
import com.zalderel.quote.market.kline.KLineDayFragment;
import com.zalderel.quote.market.kline.KLineMinFragment;
import com.zalderel.quote.market.kline.KLineOverlapFragment;
import com.zalderel.quote.market.kline.KlineBaseFragment;
import com.zalderel.quote.market.kline.KlineDataBuilder;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.view.TabGroupView;
import com.zenvavo.convert.MinuteCounter;
import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ExRightEntity;
import com.zenvavo.entity.kline.MarketTimeEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.entity.KLineRequestEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.model.ZenvaTixModel;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 横屏Activity
 * 
 */
public class MarketDetailKLineLandActivity extends BaseFragmentActivity implements RepeatTimer.TickListener {
    private TextView stockNameView, stockPriceView, stockPriceValueView, stockPricePercentView, stockTimeView,
            stockVolumeView;
    private LinearLayout selectInfoLayout, lastLayout;
    private TextView selectInfoTimeView, selectInfoUpdownView, selectInfoPriceView, selectInfoTradeView,
            selectInfoMaView, selectInfoLastView;
    private TextView select1View, select2View, select3View, select4View, select5View;
    private TabGroupView tabGroup;
    private KLineMinFragment minFragment;
    private KLineDayFragment dayFragment, weekFragment, monthFragment;
    private KLineOverlapFragment overlapFragment;
    private List<TimeHqEntity> timeHqList;
    private List<ResMinEntity> historyMinList;
    private List<ResMinEntity> minHqList;
    private List<ExRightEntity> exRightList;
    /**
     * Both start as empty strings and are overwritten from the intent extras, so they can become
     * null only if the extras lack these keys.
     */
    protected String secuCode = "", secuMarket = "";
    private int secuType;
    protected String secuName;
    /**
     * One container is shared by every fragment. Event handlers mutate it in place and then call a
     * refresh method, so fragments always read the same object rather than copies.
     */
    protected ChartsEntity chartsData = new ChartsEntity();
    private QuoteQuery quoteRequester;
    /**
     * Each flag is set when the first reply of that period arrives. updateChartData rebuilds only
     * the periods whose flag is set.
     */
    private boolean dayDataLoaded, weekDataLoaded, monthDataLoaded;
    /**
     * Selected tab: 0 minute, 1 day, 2 week, 3 month, 4 overlap. refreshDayChart and the day-reply
     * handler branch on it, and it is returned to the caller as kline_type_index.
     */
    private int klineTypeIndex = 0;
    /**
     * Latest quotation reply; null until the first one arrives. updatePrice, getPriceFormat,
     * requestKLine and the touch handlers read it, so each of them checks it or runs only after a
     * quote exists.
     */
    private QuotationEntity quotation;
    /**
     * Trading-session times for secuMarket, read once in initViews. When the cache has no entry
     * this stays null and the pre-open clearing in onEvent is skipped.
     */
    private MarketTimeEntity marketTime;
    private RepeatTimer quotePoller;
    /**
     * Code of the index requested for the overlap tab. A day reply whose stockCode equals it is
     * stored as the index series instead of the stock's own day bars; it stays empty until the
     * overlap tab first needs the index.
     */
    private String indexCacheKey = "";
    /**
     * firstLoad makes the first timer tick refresh even outside trading time; firstQuoteLoad lets
     * only the first quotation reply start the minute K-line request.
     */
    private boolean firstLoad = true, firstQuoteLoad = true;
    /**
     * Last series applied per period. dayOHLCList also acts as the day series' loaded marker in
     * applyKLineData: once it is non-null, a plain day reply no longer replaces chartsData's day
     * bars.
     */
    List<OHLCEntity> dayOHLCList, weekOHLCList, monthOHLCList;
    /**
     * 复权类型，初始值取自缓存
     */
    private int whtType = MarketTimeCache.getInstance().getStatus();
    /**
     * 为true时，新请求的数据与已有数据合并（加载更多）
     */
    private boolean rightsAdjusting = false;
    /**
     * 选择权息界面是否可用
     */
    private boolean hasExRights = false;
    /**
     * 为true时，重新计算已有K线的复权价格
     */
    private boolean exRightsReload = false;

    /**
     * 启动K线横屏
     * 
     * @param context
     * @param market
     * @param code
     * @param name
     * @param secuType
     * @param klineTypeIndex
     */
    public static void startActivity(Context context, String market, String code, String name, int secuType,
            int klineTypeIndex) {
        // Packs the five extras under the keys initViews reads back, so a key renamed here must be
        // renamed there too.
        Bundle bundle = new Bundle();
        bundle.putString("secu_market", market);
        bundle.putString("secu_code", code);
        bundle.putString("secu_name", name);
        bundle.putInt("secu_type", secuType);
        bundle.putInt("kline_type_index", klineTypeIndex);
        Intent intent = new Intent(context, MarketDetailKLineLandActivity.class);
        intent.putExtras(bundle);
        // A FragmentActivity caller gets the result (request code 1) carrying kline_type_index
        // when this screen closes; any other context starts it without a result.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// hide title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kwl_quote_market_detail_land);
        initViews();
        // Runs after initViews because that is where quoteRequester, secuMarket and secuCode are
        // set. The reply is handled by the queryExRight branch of onEvent.
        quoteRequester.queryExRight(secuMarket, secuCode);
    }

    /**
     * Does not call the superclass, so nothing is written to outState. Fragment transactions here
     * use commitAllowingStateLoss to go with that.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void initViews() {
        // The timer and requester are created here and not in onResume; onResume and onCreate use
        // them, so they must exist before either runs.
        quotePoller = new RepeatTimer(this);
        quoteRequester = new QuoteQuery(this, false);
        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults stay: empty code and market, secuType 0 and tab index 0.
        if (bundle != null) {
            secuCode = bundle.getString("secu_code");
            secuMarket = bundle.getString("secu_market");
            secuName = bundle.getString("secu_name");
            secuType = bundle.getInt("secu_type");
            klineTypeIndex = bundle.getInt("kline_type_index");
        }
        // Ex-right selection is offered only when QuoteFormat.isDisplayable accepts the security.
        // Otherwise whtType is forced to 0, so requests and the day touch display use unadjusted
        // prices. With an empty code, hasExRights stays false but whtType keeps the cached value.
        if (secuCode != null && !StringUtil.isEmpty(secuCode)) {
        	//判断是可用的
            if (!QuoteFormat.isDisplayable(secuMarket, secuCode, secuType)) {
                whtType = 0;
                hasExRights = false;
            }else{
            	hasExRights = true;
            }
        }
        // The session lookup is keyed by market alone and yields null for a market the cache does
        // not know.
        marketTime = MarketTimeCache.getInstance().getTimeMap().get(secuMarket);

        LinearLayout returnLayout = (LinearLayout) findViewById(R.id.ll_return);
        // These label views are looked up before the tab listener is installed, because
        // onTabChanged writes their captions.
        select1View = (TextView) findViewById(R.id.tv_select1);
        select2View = (TextView) findViewById(R.id.tv_select2);
        select3View = (TextView) findViewById(R.id.tv_select3);
        select4View = (TextView) findViewById(R.id.tv_select4);
        select5View = (TextView) findViewById(R.id.tv_select5);

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Sends back the same result as onBackPressed so the caller can reopen on the tab
                // the user last chose.
                Intent intent = new Intent();
                intent.putExtra("kline_type_index", klineTypeIndex);
                setResult(RESULT_OK, intent);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        tabGroup = (TabGroupView) findViewById(R.id.tab_type);
        Resources res = getResources();
        // The order of these titles fixes the tab indices used throughout: 0 minute, 1 day, 2
        // week, 3 month, 4 overlap.
        List<String> tabItems = new ArrayList<String>();
        tabItems.add(res.getString(R.string.kwl_type_min));
        tabItems.add(res.getString(R.string.kwl_type_day));
        tabItems.add(res.getString(R.string.kwl_type_week));
        tabItems.add(res.getString(R.string.kwl_type_month));
        
        //证券类型1 不显示叠加
        if(secuType!=1){
        	tabItems.add(res.getString(R.string.kwl_type_superposition));
        }
        tabGroup.setTitles(tabItems);
        tabGroup.setOnTabChangeListener(new TabGroupView.TabChangeListener() {
            @Override
            public void onTabChanged(int index) {
                // The fragment is created and added first, so the object exists before the reply's
                // refresh method checks it for null.
                showFragment(index);
                switch (index) {
                case 0:
                    select1View.setText("价格");
                    select2View.setText("涨跌");
                    select3View.setText("成交");
                    select4View.setText("均价");

                    // Clearing the flag drops any pending load-more merge, so the reply for the
                    // new tab is not treated as an older page and prepended.
                    rightsAdjusting = false;
                    requestKLineByType(1);
                    break;
                case 1:
                    select1View.setText("高");
                    select2View.setText("低");
                    select3View.setText("开");
                    select4View.setText("收");
                    select5View.setText("涨跌");

                    rightsAdjusting = false;
                    // Tab indices and request counter types differ: the day tab asks for type 3,
                    // week for 4 and month for 5, while the minute tab uses type 1.
                    requestKLineByType(3);
                    break;
                case 2:
                    select1View.setText("高");
                    select2View.setText("低");
                    select3View.setText("开");
                    select4View.setText("收");
                    select5View.setText("涨跌");

                    rightsAdjusting = false;
                    requestKLineByType(4);
                    break;
                case 3:
                    select1View.setText("高");
                    select2View.setText("低");
                    select3View.setText("开");
                    select4View.setText("收");
                    select5View.setText("涨跌");

                    rightsAdjusting = false;
                    requestKLineByType(5);
                    break;
                case 4:
                    rightsAdjusting = false;
                    //日叠 之前已加载日线数据
                    if (chartsData.getDayOHLC() != null && chartsData.getDayOHLC().size() > 1) {
                        //如果拿到了叠加数据
                        if (chartsData.getStockIndexOHLC() != null && chartsData.getStockIndexOHLC().size() > 1) {
                            refreshDayChart();
                        } else {
                            // Index bars are missing, so the index code is derived from the
                            // security and requested here; the reply is routed by indexCacheKey in
                            // onEvent.
                            overlapFragment.showRefresh();
                            indexCacheKey = KlineDataBuilder.getIndexCode(secuMarket, secuCode);
                            // When the stock already has at least getMinuteCount(3) - 1 day bars,
                            // the index is fetched over the same date span, from the first to the
                            // last bar's date, with up to 1000 bars. For example, if that count is
                            // 100, a 99-bar day series qualifies and a 50-bar one falls back to a
                            // default request.
                            if ((chartsData.getDayOHLC() != null)
                                    && (chartsData.getDayOHLC().size() >= MinuteCounter
                                            .getMinuteCount(3) - 1)) {
                                int startTime = chartsData.getDayOHLC().get(0).getDate();
                                int endTime = chartsData.getDayOHLC().get(chartsData.getDayOHLC().size() - 1).getDate();
                                //根据日线数据的startTime，endTime拿大盘
                                requestKLine(3, secuMarket, indexCacheKey, startTime, endTime, 1000);
                            } else {
                                //如果没有则自己拿大盘
                                requestKLine(3, secuMarket, indexCacheKey, 0, 0, 0);
                            }
                        }
                    } else {
                        //如果没有，要进行完整的加载
                        overlapFragment.showRefresh();
                        // The stock's day series is missing. When its reply arrives,
                        // klineTypeIndex is already 4, so the day-reply handler chains the index
                        // request.
                        requestKLineByType(3);
                    }

                    break;
                default:
                    break;
                }
                // Set after the switch, and before any reply can arrive, so the day-reply handler
                // sees the new tab when it decides whether to fetch the index.
                klineTypeIndex = index;
            }
        });

        // The listener is installed before the initial index is applied, so if setCurrIndex
        // notifies listeners, the starting tab is loaded the same way as a user tap.
        tabGroup.setCurrIndex(klineTypeIndex);

        stockNameView = (TextView) findViewById(R.id.tv_kline_stock_name);
        stockPriceView = (TextView) findViewById(R.id.tv_kline_stock_price);
        stockPricePercentView = (TextView) findViewById(R.id.tv_kline_stock_price_percent);
        stockPriceValueView = (TextView) findViewById(R.id.tv_kline_stock_price_value);
        stockVolumeView = (TextView) findViewById(R.id.tv_kline_stock_volume);
        stockTimeView = (TextView) findViewById(R.id.tv_kline_stock_time);
        selectInfoLayout = (LinearLayout) findViewById(R.id.layout_kline_select_info);
        selectInfoTimeView = (TextView) findViewById(R.id.tv_kline_select_info_time);
        selectInfoPriceView = (TextView) findViewById(R.id.tv_kline_select_info_price);
        selectInfoMaView = (TextView) findViewById(R.id.tv_kline_select_info_ma);
        selectInfoUpdownView = (TextView) findViewById(R.id.tv_kline_select_info_updown);
        selectInfoTradeView = (TextView) findViewById(R.id.tv_kline_select_info_trade);
        selectInfoLastView = (TextView) findViewById(R.id.tv_kline_select_info_last);
        lastLayout = (LinearLayout) findViewById(R.id.ll_last);

    }

    /**
     * 重写生命周期方法
    
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused stops replies from touching views in the background. onResume
        // registers again, and the isRegistered checks keep EventBus from seeing a double
        // registration, which it rejects.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Polling stops with the pause and restarts in onResume, so no refreshData requests go out
        // while the screen is hidden.
        quotePoller.stop();
    }

    /**
     * 重写生命周期方法
    
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Restarts polling on every resume. The first tick after creation runs refreshData
        // unconditionally because firstLoad is still true.
        quotePoller.startImmediately();
    }

    /**
     * 重写生命周期方法
    
     */
    @Override
    public void onBackPressed() {
        // Puts the current tab into the result before the superclass finishes the activity, since
        // the result must be set before finishing.
        Intent intent = new Intent();
        intent.putExtra("kline_type_index", klineTypeIndex);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Needs both the minute fragment and a quote. The five-range view and the time view are
     * checked separately because they can be null before the fragment has built its views. The
     * previous close, ZRSP, is passed as the base for the time-share data.
     */
    private void updateMinChartQuote() {
        if (minFragment != null && quotation != null) {
            if (minFragment.getFiveRangeView() != null) {
                minFragment.getFiveRangeView().setQuoteEntity(quotation);
            }
            if (minFragment.getDivideTimeView() != null) {
                minFragment.getDivideTimeView().setTimeHqData(timeHqList, (float) quotation.ZRSP);

            }
        }
    }

    /**
     * Pushes the name and the shared chartsData on every call. The loading indicator is hidden
     * only once there is at least one minute line, so an empty reply leaves it showing.
     */
    private void refreshMinChart() {
        if (minFragment != null) {
            minFragment.setStockName(secuName);
            minFragment.setChartData(chartsData);
            if ((chartsData.getMinLines() != null) && (chartsData.getMinLines().size() > 0)) {
                minFragment.hideRefresh();
            }
        }
    }

    /**
     * Adjustment type and ex-right records are passed before the data, and the chart is redrawn
     * only when week bars exist, so an empty reply leaves the previous drawing.
     */
    private void refreshWeekChart() {
        if (weekFragment != null) {
            weekFragment.setExRightType(whtType);
            weekFragment.setExRightDatas(exRightList);
            weekFragment.setChartsEntity(chartsData);
            if (chartsData.getWeekOHLC() != null && chartsData.getWeekOHLC().size() > 0) {
                weekFragment.refreshChart();
            }
        }
    }

    private void refreshMonthChart() {
        if (monthFragment != null) {
            monthFragment.setExRightType(whtType);
            monthFragment.setExRightDatas(exRightList);
            monthFragment.setChartsEntity(chartsData);
            if (chartsData.getMonthOHLC() != null && chartsData.getMonthOHLC().size() > 0) {
                monthFragment.refreshChart();
            }
        }
    }

    /**
     * Routes by the selected tab, not by which data arrived. The day tab receives the adjustment
     * settings first. The overlap tab redraws only when both the stock and index series are
     * non-empty. On any other tab the new day data is just stored until the user switches.
     */
    private void refreshDayChart() {
        switch (klineTypeIndex) {
        case 1:
            if (dayFragment != null) {
                dayFragment.setExRightType(whtType);
                dayFragment.setExRightDatas(exRightList);
                dayFragment.setChartsEntity(chartsData);
                if (chartsData.getDayOHLC() != null && chartsData.getDayOHLC().size() > 0) {
                    dayFragment.refreshChart();
                }
            }
            break;
        case 4:
            if (overlapFragment != null) {
                overlapFragment.setChartsEntity(chartsData);
                if (chartsData.getDayOHLC() != null && chartsData.getStockIndexOHLC() != null
                        && chartsData.getDayOHLC().size() > 0 && chartsData.getStockIndexOHLC().size() > 0) {
                    overlapFragment.refreshOverlap();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 事件响应方法 其中@Subscribe注解的属性threadMode 表示函数执行的线程环境
     * 
     * @param event 事件
    
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        // Dispatches on cmd and then funcId: quote-service replies, K-line replies, and the UI
        // event posted from the minute-history callback. All of them run on the main thread
        // because of the MAIN thread mode.
        if (event.getCmd().equals("event_quote_Ans")) {
            if (event.getFuncId().equals("queryQuotation")) {
                if (isEventValid(event)) {
                    quotation = (QuotationEntity) event.getData().get("dataQueryQuotation");
                    if (quotation != null) {
                        // Market and code are stamped onto the quote because updatePrice picks the
                        // change format from getMARKET and getSECU_CODE, and requestKLine copies
                        // values out of the quote held in chartsData.
                        quotation.setMARKET(secuMarket);
                        quotation.setSECU_CODE(secuCode);
                        chartsData.setQuoteEntity(quotation);
                        // The minute K-line request waits for the first quote so that requestKLine
                        // can copy the quote's TIME, ZRSP and DATE into the request. Later quotes
                        // only update the displayed values.
                        if (firstQuoteLoad) {
                            requestKLineByType(1);
                            refreshMinChart();
                            firstQuoteLoad = false;
                        }
                        updateMinChartQuote();
                        stockNameView.setText(secuName);
                        // TIME is integer-divided by 100000 before formatting; for example,
                        // 123456789 becomes 1234.
                        stockTimeView.setText(String.valueOf(QuoteFormat.formatMinutes(quotation.TIME / 100000)));
                        // Security types 1 and 15 show CJSL unscaled; every other type divides it
                        // by 100 first, as the minute touch handler does with MQTY.
                        if (secuType == 1 || secuType == 15)
                            stockVolumeView.setText(QuoteFormat.formatVolumeHands(quotation.CJSL));
                        else {
                            stockVolumeView.setText(QuoteFormat.formatVolumeHands(quotation.CJSL / 100L));// 将股转换成手
                        }
                        // Comparing from the literal side keeps a null SUSP_FLAG on the normal
                        // price path instead of throwing.
                        if ("66".equals(quotation.SUSP_FLAG)) {
                            // 停牌显示
                            stockPriceView.setText(R.string.kwl_suspension);
                            stockPriceView.setTextColor(ThemeColors.getInstance().upColor);
                            stockPriceValueView.setVisibility(View.GONE);
                            stockPricePercentView.setVisibility(View.GONE);
                        } else {
                            //先逐笔的最新，在买1，昨收
                            if (quotation.ZJCJ > 0) {
                                updatePrice(quotation.ZJCJ);
                            } else if (quotation.MRJG1 > 0) {
                                updatePrice(quotation.MRJG1);
                            } else {
                                updatePrice(quotation.getZRSP());
                            }
                        }
                    }
                }
            } else if (event.getFuncId().equals("queryTimeHq")) {
                if (isEventValid(event)) {
                    // The list is stored in a field as well as in chartsData because
                    // updateMinChartQuote passes the field to the time view on the next quote or
                    // UI event.
                    timeHqList = (List<TimeHqEntity>) event.getData().get("dataQueryTimeHq");
                    chartsData.setTimeHQList(timeHqList);
                }
            } else if (event.getFuncId().equals("queryExRight")) {
                if (isEventValid(event)) {
                    // New ex-right records go to every day, week and month fragment that already
                    // exists; fragments created later receive them in showFragment.
                    exRightList = (List<ExRightEntity>) event.getData().get("dataQueryExRight");
                    if (dayFragment != null) {
                        dayFragment.setExRightDatas(exRightList);
                    }
                    if (weekFragment != null) {
                        weekFragment.setExRightDatas(exRightList);
                    }
                    if (monthFragment != null) {
                        monthFragment.setExRightDatas(exRightList);
                    }
                    // Existing day bars may hold adjusted prices computed from older or missing
                    // records. Raising exRightsReload for this one call makes applyExRights
                    // recompute every bar, and lowering it again lets later calls skip bars
                    // already done.
                    if (chartsData.getDayOHLC() != null) {
                        exRightsReload = true;
                        applyExRights(chartsData.getDayOHLC(), 3, whtType);
                        exRightsReload = false;
                        refreshDayChart();
                    }
                }
            }
        } else if (event.getCmd().equals("event_hq_Ans")) {

            // K-line replies carry the market and code they were requested for, which tells stock
            // and index replies apart below.
            Object marketRes = event.getData().get("market");
            Object codeRes = event.getData().get("stockCode");
            Integer requestWhtTp = (Integer) (event.getData().get("data_stock_kline_wht_tp"));

            // Replies without a market or code, or with the literal string "null" in either, are
            // dropped before any data is read.
            if (codeRes == null || marketRes == null || "null".equals(codeRes) || "null".equals(marketRes)) {
                return;
            }

            // A reply without an adjustment type is treated as type 0.
            if (requestWhtTp == null) {
                requestWhtTp = 0;
            }
            if ("hq_func_kline_min".equals(event.getFuncId())) {

                List<LineEntity<DateValueEntity>> minLines = (List<LineEntity<DateValueEntity>>) event.getData().get(
                        "hq_data_kline_min");
                ListChartData<ColoredStickEntity> minVolumes = (ListChartData<ColoredStickEntity>) event.getData().get(
                        "hq_data_kline_min_vol");
                minHqList = (List<ResMinEntity>) event.getData().get("hqList");
                chartsData.setMinLines(minLines);
                chartsData.setMinVolumes(minVolumes);
                // The crosshair is enabled only when the first minute line has points, so touching
                // an empty chart does not select anything.
                if ((minFragment != null) && (minLines.size() > 0)) {
                    if (minLines.get(0).getLineData().size() == 0) {
                        minFragment.disableCrossLines();
                    } else {
                        minFragment.enableCrossLines();
                    }
                }
                // The minute chart is refreshed only after a quote exists; otherwise the first
                // quotation reply refreshes it.
                if (chartsData.getQuoteEntity() != null) {
                    refreshMinChart();
                }
            } else if ("hq_func_kline_day".equals(event.getFuncId())) {
                // A day reply for the overlap index is kept apart from the stock's day bars. A
                // pending load-more flag is consumed here as well, prepending the older index
                // page.
                if (indexCacheKey.equals(codeRes)) {
                    List<OHLCEntity> lineData = (List<OHLCEntity>) event.getData().get("hq_data_kline_day");
                    if (rightsAdjusting) {
                        chartsData.setStockIndexOHLC(mergeOHLC(chartsData.getStockIndexOHLC(), lineData));
                        rightsAdjusting = false;
                    } else {
                        chartsData.setStockIndexOHLC(lineData);
                    }
                    refreshDayChart();// 叠加日线需要另外请求的大盘数据
                } else {
                    // The stock's own day bars go through applyKLineData, which computes the
                    // adjusted prices and then sets or merges the series.
                    dayDataLoaded = true;
                    applyKLineData((List<OHLCEntity>) event.getData().get("hq_data_kline_day"),
                            (ListChartData<ColoredStickEntity>) event.getData().get(
                                    "hq_data_kline_day_vol"), 3, requestWhtTp);
                    refreshDayChart();
                }
                // On the overlap tab, every day reply checks whether index bars are still missing
                // (one bar or fewer) and, if so, requests them, so a full day load started from
                // the overlap tab ends with the index fetch.
                if (klineTypeIndex == 4 && (chartsData.getStockIndexOHLC() == null || chartsData.getStockIndexOHLC().size() <= 1)) {
                    overlapFragment.showRefresh();
                    indexCacheKey = KlineDataBuilder.getIndexCode(secuMarket, secuCode);
                    if ((chartsData.getDayOHLC() != null)
                            && (chartsData.getDayOHLC().size() >= MinuteCounter
                                    .getMinuteCount(3) - 1)) {
                        int startTime = chartsData.getDayOHLC().get(0).getDate();
                        int endTime = chartsData.getDayOHLC().get(chartsData.getDayOHLC().size() - 1).getDate();
                        requestKLine(3, secuMarket, indexCacheKey, startTime, endTime, 1000);
                    } else {
                        requestKLine(3, secuMarket, indexCacheKey, 0, 0, 0);
                    }
                }

            } else if ("hq_func_kline_week".equals(event.getFuncId())) {
                // Week and month replies mark their period as loaded, so updateChartData may later
                // rebuild them, and then set or merge through applyKLineData.
                weekDataLoaded = true;
                applyKLineData((List<OHLCEntity>) event.getData().get("hq_data_kline_week"),
                        (ListChartData<ColoredStickEntity>) event.getData().get("hq_data_kline_week_vol"),
                        4, requestWhtTp);
                refreshWeekChart();
            } else if ("hq_func_kline_month".equals(event.getFuncId())) {
                monthDataLoaded = true;
                applyKLineData((List<OHLCEntity>) event.getData().get("hq_data_kline_month"),
                        (ListChartData<ColoredStickEntity>) event.getData().get("hq_data_kline_month_vol"),
                        5, requestWhtTp);
                refreshMonthChart();
            }

        } else if (event.getCmd().equals("event_ui_Ans")) {
            if (event.getFuncId().equals("funcMarketDetailHq")) {
                // Between 30 and 15 minutes before OPEN_TIME1, exclusive at both ends, the
                // previous session's minute lines and volumes are cleared. With OPEN_TIME1 of 600,
                // that is minutes 571 through 584.
                int elapsedMinutes = MarketTimeCache.getInstance().getElapsedMinutes();
                if ((marketTime != null) && (elapsedMinutes > marketTime.getOPEN_TIME1() - 30)
                        && (elapsedMinutes < marketTime.getOPEN_TIME1() - 15)) {
                    if (chartsData.getMinLines() != null) {
                        chartsData.getMinLines().clear();
                    }
                    if (chartsData.getMinVolumes() != null) {
                        ListChartData<ColoredStickEntity> minVolumes = new ListChartData<ColoredStickEntity>();
                        chartsData.setMinVolumes(minVolumes);
                    }
                }
                updateMinChartQuote();
                // Derived series are rebuilt only once the elapsed-minute count reaches 930;
                // before that, only the quote and minute chart are refreshed.
                if (MarketTimeCache.getInstance().getElapsedMinutes() >= 930) {
                    updateChartData();
                }
                refreshMinChart();// charts是对象，不用set再赋值
            }
        }
    }

    /**
     * 更新右上角显示的价格和涨跌
     * 
     * @param price 单价
    
     */
    private void updatePrice(double price) {
        // Both the change and the percentage divide or subtract against the previous close, so
        // they are written only when the previous close and the price are both non-zero. Otherwise
        // the views keep their earlier text. Example: price 10.5 with ZRSP 10 shows a change of
        // 0.5 and formats the ratio 0.05.
        stockPriceView.setText(getPriceFormat().format(price));
        if (quotation.getZRSP() != 0.0 && price != 0.0) {
            stockPriceValueView.setText(QuoteFormat.pickChangeFormat(quotation.getMARKET(), quotation.getSECU_CODE(),
                    quotation.getSECU_TYPE()).format(price - quotation.getZRSP()));
            stockPricePercentView.setText("(" + Constants2.signedPercentFormat.format((price - quotation.getZRSP())
                    / quotation.getZRSP()) + ")");
        }
        if (quotation.getZRSP() != 0.0 && price != 0.0) {
            stockPriceValueView.setText(QuoteFormat.pickChangeFormat(quotation.getMARKET(), quotation.getSECU_CODE(),
                    quotation.getSECU_TYPE()).format(price - quotation.getZRSP()));
            stockPricePercentView.setText("(" + Constants2.signedPercentFormat.format((price - quotation.getZRSP())
                    / quotation.getZRSP()) + ")");
        }
        // All three views are colored by comparing the price with the previous close, even when
        // the change text was not updated.
        stockPriceValueView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, price));
        stockPricePercentView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, price));
        stockPriceView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, price));
    }

    /**
     * dateType uses the request counter types: 3 day, 4 week, 5 month. A merge happens only while
     * rightsAdjusting is set, and each merge clears the flag, so a single load-more prepends
     * exactly one reply.
     */
    private void applyKLineData(List<OHLCEntity> lineData, ListChartData<ColoredStickEntity> volumes, int dateType,
            int requestWhtTp) {
        switch (dateType) {
        case 3:
            // Adjusted prices are computed on the incoming bars before they are merged or stored,
            // so the bars in chartsData always carry them. Only the day period gets this.
            applyExRights(lineData, dateType, requestWhtTp);
            if (rightsAdjusting) {
                dayOHLCList = mergeOHLC(chartsData.getDayOHLC(), lineData);
                chartsData.setDayOHLC(dayOHLCList);
                chartsData.setDayVolumes(mergeVolumes(chartsData.getDayVolumes(), volumes));
                rightsAdjusting = false;
            } else {
                // Only the first plain day reply installs the series. Later plain day replies,
                // including those built in updateChartData, just get adjusted prices and leave
                // chartsData's day bars as they are.
                if (dayOHLCList == null) {
                    dayOHLCList = lineData;
                    chartsData.setDayOHLC(lineData);
                    chartsData.setDayVolumes(volumes);
                }
            }
            break;
        case 4:
            if (rightsAdjusting) {
                weekOHLCList = mergeOHLC(chartsData.getWeekOHLC(), lineData);
                chartsData.setWeekOHLC(weekOHLCList);
                chartsData.setWeekVolumes(mergeVolumes(chartsData.getWeekVolumes(), volumes));
                rightsAdjusting = false;
            } else {
                // Unlike the day period, a plain week or month reply always replaces the stored
                // series and volumes.
                weekOHLCList = lineData;
                chartsData.setWeekOHLC(lineData);
                chartsData.setWeekVolumes(volumes);
            }
            break;
        case 5:
            if (rightsAdjusting) {
                monthOHLCList = mergeOHLC(chartsData.getMonthOHLC(), lineData);
                chartsData.setMonthOHLC(monthOHLCList);
                chartsData.setMonthVolumes(mergeVolumes(chartsData.getMonthVolumes(), volumes));
                rightsAdjusting = false;
            } else {
                monthOHLCList = lineData;
                chartsData.setMonthOHLC(lineData);
                chartsData.setMonthVolumes(volumes);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 复权：计算尚未计算的前复权、后复权价格并写入各条K线数据
     * 
     * @param lineData
     * @param dateType
     * @param requestWhtTp
     */
    private void applyExRights(List<OHLCEntity> lineData, int dateType, int requestWhtTp) {
        // Works in place on each bar and caches the results in its Before (forward-adjusted) and
        // Later (backward-adjusted) fields; the day touch handler shows these for whtType 1 and 2.
        // A bar whose four fields are all set is skipped unless exRightsReload is true.
        for (OHLCEntity detailItem : lineData) {
            OHLCEntity ohlcLine = new OHLCEntity();
            switch (dateType) {
            case 3:
                // Forward adjustment starts from the raw prices and applies, in list order, every
                // ex-right record dated after the bar. A bar before two such events is adjusted
                // twice, and a bar after all of them keeps its raw prices.
                if (exRightsReload || detailItem.getOpenBefore() == null || detailItem.getCloseBefore() == null
                        || detailItem.getHighBefore() == null || detailItem.getLowBefore() == null) {
                    // 前复权数据转换
                    ohlcLine.setOpen(detailItem.getOpen());
                    ohlcLine.setClose(detailItem.getClose());
                    ohlcLine.setHigh(detailItem.getHigh());
                    ohlcLine.setLow(detailItem.getLow());
                    if (exRightList != null) {
                        for (ExRightEntity exRights : exRightList) {
                            switch (dateType) {
                            case 3:
                            case 4:
                                if (exRights.getRO_XD_DT() > detailItem.getDate()) {
                                    ohlcLine = adjustForward(exRights, ohlcLine);
                                }
                                break;
                            case 5:
                                if (exRights.getRO_XD_DT() / 100 > detailItem.getDate()) {
                                    ohlcLine = adjustForward(exRights, ohlcLine);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    detailItem.setOpenBefore(ohlcLine.getOpen());
                    detailItem.setCloseBefore(ohlcLine.getClose());
                    detailItem.setHighBefore(ohlcLine.getHigh());
                    detailItem.setLowBefore(ohlcLine.getLow());
                }

                // 后复权数据转换
                ohlcLine = new OHLCEntity();
                // A fresh entity is used here so that the backward pass also starts from the raw
                // prices and not from the forward-adjusted ones.
                if (exRightsReload || detailItem.getOpenLater() == null || detailItem.getCloseLater() == null
                        || detailItem.getHighLater() == null || detailItem.getLowLater() == null) {
                    ohlcLine.setOpen(detailItem.getOpen());
                    ohlcLine.setClose(detailItem.getClose());
                    ohlcLine.setHigh(detailItem.getHigh());
                    ohlcLine.setLow(detailItem.getLow());
                    if (exRightList != null) {
                        // Backward adjustment walks the records from last to first and applies
                        // every record dated on or before the bar. A bar after all events is
                        // adjusted by each of them, and a bar before all of them stays raw.
                        for (int i = exRightList.size() - 1; i >= 0; i--) {
                            ExRightEntity exRights = exRightList.get(i);
                            switch (dateType) {
                            case 3:
                            case 4:
                                if (exRights.getRO_XD_DT() <= detailItem.getDate()) {
                                    ohlcLine = adjustBackward(exRights, ohlcLine);
                                }
                                break;
                            case 5:
                                if (exRights.getRO_XD_DT() / 100 <= detailItem.getDate()) {
                                    ohlcLine = adjustBackward(exRights, ohlcLine);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    detailItem.setOpenLater(ohlcLine.getOpen());
                    detailItem.setCloseLater(ohlcLine.getClose());
                    detailItem.setHighLater(ohlcLine.getHigh());
                    detailItem.setLowLater(ohlcLine.getLow());
                }
                break;
            case 4:
            case 5:
                detailItem.setOpen(detailItem.getOpen());
                detailItem.setClose(detailItem.getClose());
                detailItem.setHigh(detailItem.getHigh());
                detailItem.setLow(detailItem.getLow());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Prepends an older page to the existing series and returns the combined list, or the original
     * list unchanged when either list is null, either is empty, or both have the same first and
     * last dates. The new page is copied, so newOHLCList itself keeps its bars.
     */
    private List<OHLCEntity> mergeOHLC(List<OHLCEntity> originalOHLCList, List<OHLCEntity> newOHLCList) {
        if ((originalOHLCList == null) || (newOHLCList == null)) {
            return originalOHLCList;
        }
        List<OHLCEntity> ohlcList = new ArrayList<OHLCEntity>();
        ohlcList.addAll(newOHLCList);
        if (originalOHLCList.size() > 0 && ohlcList.size() > 0) {

            OHLCEntity originalStick = originalOHLCList.get(0);
            OHLCEntity washStick = ohlcList.get(0);
            OHLCEntity pressStick = originalOHLCList.get(originalOHLCList.size() - 1);
            OHLCEntity originalStick2 = originalOHLCList.get(originalOHLCList.size() - 1);
            OHLCEntity mergedStick = ohlcList.get(ohlcList.size() - 1);

            // 上洗下压
            if (originalStick.getDate() != washStick.getDate() || originalStick2.getDate() != mergedStick.getDate()) {
                // 1、原洗后一样
                if (pressStick.getDate() == mergedStick.getDate()) {
                    // If the new page ends on the same date as the original series, its last bar
                    // is dropped and mergedStick moves to the bar now at the end of the copy.
                    ohlcList.remove(mergedStick);
                    if (ohlcList.size() > 0) {
                        mergedStick = newOHLCList.get(ohlcList.size() - 1);
                    }
                }
                // 2、原洗后同起点
                if (originalStick.getDate() == mergedStick.getDate()) {
                    // If the new page's last bar has the same date as the original's first bar, it
                    // is dropped so that date appears once. Example: original dates 5,6,7 and new
                    // dates 2,3,4,5 give 2,3,4,5,6,7.
                    ohlcList.remove(mergedStick);
                }
                // Older bars come first: the trimmed new page followed by the whole original
                // series.
                ohlcList.addAll(originalOHLCList);
                originalOHLCList = ohlcList;
            }
        }
        return originalOHLCList;
    }

    /**
     * Same prepend rule as mergeOHLC, applied to volume sticks, so the volume series stays aligned
     * with the price series merged in the same reply.
     */
    private ListChartData<ColoredStickEntity> mergeVolumes(ListChartData<ColoredStickEntity> originalVolumeList,
            ListChartData<ColoredStickEntity> newVolumeList) {
        if ((originalVolumeList != null) && (newVolumeList != null) && (originalVolumeList.size() > 0)
                && (newVolumeList.size() > 0)) {

            ColoredStickEntity originalStick = originalVolumeList.get(0);
            ColoredStickEntity washStick = newVolumeList.get(0);
            ColoredStickEntity pressStick = originalVolumeList.get(originalVolumeList.size() - 1);
            ColoredStickEntity originalStick2 = originalVolumeList.get(originalVolumeList.size() - 1);
            ColoredStickEntity mergedStick = newVolumeList.get(newVolumeList.size() - 1);

            if (originalStick.getDate() != washStick.getDate() || originalStick2.getDate() != mergedStick.getDate()) {

                // 1、原洗后一样
                if (pressStick.getDate() == mergedStick.getDate()) {
                    newVolumeList.remove(newVolumeList.size() - 1);
                    if (newVolumeList.size() > 0) {
                        mergedStick = newVolumeList.get(newVolumeList.size() - 1);
                    }
                }
                // 2、原洗后同起点
                if (originalStick.getDate() == mergedStick.getDate()) {
                    newVolumeList.remove(newVolumeList.size() - 1);
                }
                List<ColoredStickEntity> newList = newVolumeList.getDatas();
                newList.addAll(originalVolumeList.getDatas());
                // The result is a new ListChartData built from the concatenated sticks, new page
                // first.
                originalVolumeList = new ListChartData<ColoredStickEntity>(newList);
            }
        }
        return originalVolumeList;
    }

    /**
     * Updates the four prices of the given entity in place with forwardPrice for one ex-right
     * record, and returns that same entity so calls can be chained over several records.
     */
    private OHLCEntity adjustForward(ExRightEntity exRights, OHLCEntity ohlcLine) {
        double open = ohlcLine.getOpen();
        double close = ohlcLine.getClose();
        double high = ohlcLine.getHigh();
        double low = ohlcLine.getLow();

        double openRatio = forwardPrice(exRights, open);
        double closeRatio = forwardPrice(exRights, close);
        double highRatio = forwardPrice(exRights, high);
        double lowRatio = forwardPrice(exRights, low);

        ohlcLine.setOpen(openRatio);
        ohlcLine.setClose(closeRatio);
        ohlcLine.setHigh(highRatio);
        ohlcLine.setLow(lowRatio);

        return ohlcLine;
    }

    /**
     * Same as adjustForward but with backwardPrice, again mutating and returning the passed
     * entity.
     */
    private OHLCEntity adjustBackward(ExRightEntity exRights, OHLCEntity ohlcLine) {
        double open = ohlcLine.getOpen();
        double close = ohlcLine.getClose();
        double high = ohlcLine.getHigh();
        double low = ohlcLine.getLow();

        double openRatio = backwardPrice(exRights, open);
        double closeRatio = backwardPrice(exRights, close);
        double highRatio = backwardPrice(exRights, high);
        double lowRatio = backwardPrice(exRights, low);

        ohlcLine.setOpen(openRatio);
        ohlcLine.setClose(closeRatio);
        ohlcLine.setHigh(highRatio);
        ohlcLine.setLow(lowRatio);

        return ohlcLine;
    }

    /**
     * Removes one event from a price: subtracts CASH_DIVIDEND / 10, adds ALOMNT_PRC × ALOMNT_RAT /
     * 10, then divides by 1 plus the share ratios / 10. Example: price 11 with CASH_DIVIDEND 5 and
     * no share changes gives 10.5; with BONUS_SHARES 10 alone it gives 5.5.
     */
    private double forwardPrice(ExRightEntity exRights, double oldPrice) {
        return (oldPrice - exRights.getCASH_DIVIDEND() / 10.0 + exRights.getALOMNT_PRC()
                * (exRights.getALOMNT_RAT() / 10.0))
                / (1.0 + (exRights.getBONUS_SHARES() + exRights.getEXT_SHARES()) / 10.0 + exRights.getALOMNT_RAT() / 10.0);
    }

    /**
     * Exact inverse of forwardPrice for the same record: multiply by the share factor, subtract
     * the allotment term, add CASH_DIVIDEND / 10. Example: 10.5 with CASH_DIVIDEND 5 gives back
     * 11.
     */
    private double backwardPrice(ExRightEntity exRights, double oldPrice) {
        return (oldPrice * (1.0 + (exRights.getBONUS_SHARES() + exRights.getEXT_SHARES()) / 10.0 + exRights
                .getALOMNT_RAT() / 10.0)) - exRights.getALOMNT_PRC() * (exRights.getALOMNT_RAT() / 10.0)
                + exRights.getCASH_DIVIDEND() / 10.0;
    }

    @Override
    protected void onDegrade() {
    }

    /**
     * 用最新的分时数据更新图表数据
     */
    private void updateChartData() {

        // 用历史分时更新分时线和成交量
        List<LineEntity<DateValueEntity>> lines = KlineDataBuilder.appendMinuteLines(chartsData, 1,
                historyMinList);
        // Appends the latest minute-history rows to the minute lines. When the builder returns
        // nothing, the old lines are cleared rather than kept; a null volume result, by contrast,
        // leaves the old volumes in place.
        if (lines != null) {
            chartsData.setMinLines(lines);
        } else {
            if (chartsData.getMinLines() != null) {
                chartsData.getMinLines().clear();
            }
        }

        ListChartData<ColoredStickEntity> minVolumes = KlineDataBuilder.appendMinuteVolumes(chartsData,
                1, historyMinList, secuMarket);
        if (minVolumes != null) {
            chartsData.setMinVolumes(minVolumes);
        }

        // The day series is rebuilt from chartsData and passed through applyKLineData with type 0.
        // Since dayOHLCList is already set by then, this only adds adjusted prices to the built
        // bars unless a load-more merge is pending.
        if (dayDataLoaded) {

            List<OHLCEntity> ohlcData = KlineDataBuilder.buildOhlcSeries(chartsData, 3);
            ListChartData<ColoredStickEntity> volumes = KlineDataBuilder.buildVolumeSeries(chartsData,
                    3, secuMarket);

            if (ohlcData != null && volumes != null) {
                applyKLineData(ohlcData, volumes, 3, 0);
            }
        }

        // Week and month series are built locally only while no bars of that period are stored
        // yet; a period that already has bars is left as it was.
        if (weekDataLoaded && (chartsData.getWeekOHLC() == null || chartsData.getWeekOHLC().size() < 1)) {

            List<OHLCEntity> ohlcData = KlineDataBuilder.buildOhlcSeries(chartsData, 4);
            if (ohlcData != null) {
                chartsData.setWeekOHLC(ohlcData);
            }

            ListChartData<ColoredStickEntity> volumeData = KlineDataBuilder.buildVolumeSeries(chartsData,
                    4, secuMarket);
            if (volumeData != null) {
                chartsData.setWeekVolumes(volumeData);
            }
        }

        if (monthDataLoaded && (chartsData.getMonthOHLC() == null || chartsData.getMonthOHLC().size() < 1)) {
            List<OHLCEntity> ohlcData = KlineDataBuilder.buildOhlcSeries(chartsData, 5);
            if (ohlcData != null) {
                chartsData.setMonthOHLC(ohlcData);
            }

            ListChartData<ColoredStickEntity> volumeData = KlineDataBuilder.buildVolumeSeries(chartsData,
                    5, secuMarket);
            if (volumeData != null) {
                chartsData.setMonthVolumes(volumeData);
            }
        }
    }

    /**
     * 根据K线类型发送请求(无时间参数)
     */
    private void requestKLineByType(int counterType) {
        // Passing zeros leaves start date, end date and count unset, so the server defaults apply.
        requestKLine(counterType, secuMarket, secuCode, 0, 0, 0);
    }

    /**
     * 根据K线类型和时间参数发送请求(全屏日线加载使用)
     */
    private void requestKLine(int counterType, String param_market, String param_stockCode, int startTime, int endTime,
            int num) {
        // Builds one K-line request and a quote snapshot, then sends both; the reply arrives as an
        // event_hq_Ans event whose funcId matches the counter type. Only positive start, end and
        // count values are sent, so 0 means unset.
        KLineRequestEntity requester = new KLineRequestEntity();
        requester.setMarket(param_market);
        requester.setStockCode(param_stockCode);

        requester.setSecuType(secuType);

        if (startTime > 0) {
            requester.setStartDate(String.valueOf(startTime));
        }
        if (endTime > 0) {
            requester.setEndDate(String.valueOf(endTime));
        }
        if (num > 0) {
            requester.setNum(num);
        }
        // The current adjustment type goes with every request, including minute and index
        // requests.
        requester.setWhtTP(whtType);
        // Counter type 1 asks for today's minute series (date type "1"). Types 3, 4 and 5 ask for
        // history with period "D", "W" and "m"; before elapsed minute 930 they switch to date type
        // "2".
        switch (counterType) {
        case 1:
            //dateType 0 历史 ，1 当日
            requester.setDateType("1");
            requester.setHqType("HMT1");
            break;
        case 3:
            requester.setDateType("0");
            requester.setDirector("1");
            requester.setHqType("SBA1");
            requester.setPeriodId("D");

            //如果交易开始前 ，请求历史的话，获取不到数据
            if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
                requester.setDateType("2");
            }
            break;
        case 4:
            requester.setDateType("0");
            requester.setDirector("1");
            requester.setHqType("SBA1");
            requester.setPeriodId("W");
            if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
                requester.setDateType("2");
            }
            break;
        case 5:
            requester.setDateType("0");
            requester.setDirector("1");
            requester.setHqType("SBA1");
            requester.setPeriodId("m");
            if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
                requester.setDateType("2");
            }
            break;
        default:
            break;
        }
        // The snapshot starts from the cached elapsed minutes and TIME 0, and takes TIME / 100000,
        // last price, previous close and date from the quote held in chartsData once one exists.
        QuotationEntity quotationEntity = new QuotationEntity();
        int elapsedMinutes = MarketTimeCache.getInstance().getElapsedMinutes();
        int time = 0;
        if (chartsData != null && chartsData.getQuoteEntity() != null) {
            elapsedMinutes = chartsData.getQuoteEntity().getTIME() / 100000;
            quotationEntity.setZJCJ(chartsData.getQuoteEntity().getZJCJ());
            quotationEntity.setZRSP(chartsData.getQuoteEntity().getZRSP());
            quotationEntity.setDATE(chartsData.getQuoteEntity().DATE);
            time = chartsData.getQuoteEntity().getTIME() / 100000;
        }
        quotationEntity.setMARKET(param_market);
        quotationEntity.setSECU_CODE(param_stockCode);
        // Suspension flag and date are copied from the live quote when there is one, so the DATE
        // set from chartsData's quote is replaced here.
        if (quotation != null) {
            quotationEntity.setSUSP_FLAG(quotation.SUSP_FLAG);
            quotationEntity.setDATE(quotation.DATE);
        }
        // Looked up by the requested market, shadowing the field. Every call here passes
        // secuMarket, so it resolves to the same session.
        MarketTimeEntity marketTime = MarketTimeCache.getInstance().getTimeMap().get(param_market);
        if (marketTime != null) {
            // The quote time is kept only from 30 minutes before OPEN_TIME1 through CLOSE_TIME2;
            // otherwise the close time is used. With OPEN_TIME1 600 and no quote yet (time 0), 0
            // is below 570 and CLOSE_TIME2 is sent.
            int position = marketTime.getOPEN_TIME1();
            int lastPosition = marketTime.getCLOSE_TIME2();
            // 开盘前30分钟至收盘之间使用行情时间，否则取收盘时间
            if (time >= position - 30 && time <= lastPosition) {
                quotationEntity.setTIME(time);
            } else {
                quotationEntity.setTIME(lastPosition);
            }
        } else {
            quotationEntity.setTIME(time);
        }

        // elapsedMinutes here is the quote's time when a quote exists, not the cached clock.
        ZenvaTixModel.queryKLine(this, Constants2.serverUrl, requester, counterType, elapsedMinutes, quotationEntity);
    }

    /**
     * 根据K线类型隐藏其余Fragment
     */
    private void hideFragments(FragmentTransaction transaction, int fragmentGroupIndex) {
        // Hides every existing fragment except the one for the given tab index; fragments not yet
        // created are skipped. An index outside 0–4 hides nothing.
        switch (fragmentGroupIndex) {
        case 0:
            if (dayFragment != null) {
                transaction.hide(dayFragment);
            }
            if (weekFragment != null) {
                transaction.hide(weekFragment);
            }
            if (monthFragment != null) {
                transaction.hide(monthFragment);
            }
            if (overlapFragment != null) {
                transaction.hide(overlapFragment);
            }
            break;
        case 1:
            if (minFragment != null) {
                transaction.hide(minFragment);
            }
            if (weekFragment != null) {
                transaction.hide(weekFragment);
            }
            if (monthFragment != null) {
                transaction.hide(monthFragment);
            }
            if (overlapFragment != null) {
                transaction.hide(overlapFragment);
            }
            break;
        case 2:
            if (minFragment != null) {
                transaction.hide(minFragment);
            }
            if (dayFragment != null) {
                transaction.hide(dayFragment);
            }
            if (monthFragment != null) {
                transaction.hide(monthFragment);
            }
            if (overlapFragment != null) {
                transaction.hide(overlapFragment);
            }
            break;
        case 3:
            if (minFragment != null) {
                transaction.hide(minFragment);
            }
            if (dayFragment != null) {
                transaction.hide(dayFragment);
            }
            if (weekFragment != null) {
                transaction.hide(weekFragment);
            }
            if (overlapFragment != null) {
                transaction.hide(overlapFragment);
            }
            break;
        case 4:
            if (minFragment != null) {
                transaction.hide(minFragment);
            }
            if (dayFragment != null) {
                transaction.hide(dayFragment);
            }
            if (weekFragment != null) {
                transaction.hide(weekFragment);
            }
            if (monthFragment != null) {
                transaction.hide(monthFragment);
            }
            break;
        }
    }

    private void showFragment(int position) {
        // All hide, add and show steps for one tab switch go into a single transaction committed
        // at the end, so the switch is applied together.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction, position);
        switch (position) {
        case 0:
            // Each fragment is created, configured and added the first time its tab is chosen.
            // Later switches only show it, so its settings and listeners are set once.
            if (minFragment == null) {
                minFragment = new KLineMinFragment();
                minFragment.setMarket(secuMarket);
                minFragment.setSecuCode(secuCode);
                minFragment.setSecuType(secuType);
                minFragment.setOrientation("landscape");// 横屏
                minFragment.setSecuType(secuType);
                minFragment.setTitleColor(ThemeColors.getInstance().sectionInfoColor);
                minFragment.setCrossLinesColor(ThemeColors.getInstance().textBlackColor);
                minFragment.showRefresh();

                // Touching the minute chart swaps the tab bar for the info panel, and releasing
                // swaps them back.
                minFragment.setListener(new KlineBaseFragment.OnKlineTouchListener() {
                    @Override
                    public void onTouchRelease() {
                        selectInfoLayout.setVisibility(View.GONE);
                        tabGroup.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onIndexSelected(int index) {
                        tabGroup.setVisibility(View.GONE);
                        selectInfoLayout.setVisibility(View.VISIBLE);

                        // The panel stays visible but unchanged when no minute rows have been
                        // received yet.
                        if (minHqList == null || minHqList.size() <= 0) {
                            return;
                        }

                        // The chart index can run past the received rows; it is clamped to the
                        // last row so the panel shows the latest minute.
                        if (index >= minHqList.size()) {
                            index = minHqList.size() - 1;
                        }

                        selectInfoTimeView.setText(QuoteFormat.formatMinutes(minHqList.get(index).getTIME()));

                        selectInfoPriceView.setText(getPriceFormat().format(minHqList.get(index).getUPMP()));
                        selectInfoMaView.setText(getPriceFormat().format(minHqList.get(index).getPJJG()));

                        // Rows without MQTY leave volume, percentage and colors from the previous
                        // selection.
                        if (minHqList.get(index).MQTY != null) {

                            if (secuType == 1 || secuType == 15) {
                                selectInfoUpdownView.setText(QuoteFormat.formatVolumeHands(Double.valueOf(minHqList
                                        .get(index).MQTY).doubleValue()));
                            } else {
                                selectInfoUpdownView.setText(QuoteFormat.formatVolumeHands(Double.valueOf(minHqList
                                        .get(index).MQTY).doubleValue() / 100.0)); // 将股转化为手
                            }

                            selectInfoTradeView.setTextColor(getResources().getColor(R.color.kwl_module_title_color));

                            if (quotation != null) {

                                // Percentage change against the previous close: price 10.5 with
                                // ZRSP 10 formats the ratio 0.05.
                                selectInfoTradeView.setText(Constants2.signedPercentFormat.format((minHqList
                                        .get(index).getUPMP() - quotation.ZRSP)
                                        / quotation.ZRSP));

                                selectInfoPriceView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, minHqList
                                        .get(index).getUPMP()));
                                selectInfoMaView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, minHqList.get(
                                        index).getPJJG()));
                                selectInfoTradeView.setTextColor(QuoteFormat.compareColor(quotation.ZRSP, minHqList
                                        .get(index).getUPMP()));
                            }
                        }
                    }

                    @Override
                    public void onEntityTouched(OHLCEntity entity) {
                    }
                });
                // All chart fragments share the kLineChart container and are hidden or shown,
                // never replaced, so each keeps its state across tab switches.
                fragmentTransaction.add(R.id.kLineChart, minFragment);
            } else {
                hideFragments(fragmentTransaction, position);
                fragmentTransaction.show(minFragment);
            }
            break;
        case 1:
            if (dayFragment == null) {
                dayFragment = new KLineDayFragment();
                dayFragment.setMarket(secuMarket);
                dayFragment.setSecuCode(secuCode);
                dayFragment.setSecuType(secuType);
                dayFragment.setExRightType(whtType);
                dayFragment.setShowExRight(hasExRights);
                dayFragment.setInitialized(false);
                dayFragment.setOrientation("landscape");// 横屏
                dayFragment.setKlineType(3);
                dayFragment.showLoading();
                dayFragment.setExRightDatas(exRightList);
                // Load-more with existing bars sets rightsAdjusting and asks for getMinuteCount(3)
                // bars starting at the earliest stored date; the reply is then prepended by
                // mergeOHLC. With no bars it is a plain request, and with a null series nothing is
                // requested.
                dayFragment.setLoadMoreListener(new KLineDayFragment.LoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        if (chartsData != null && chartsData.getDayOHLC() != null) {
                            if (chartsData.getDayOHLC().size() > 0) {// 已经有历史请求
                                rightsAdjusting = true;
                                int startTime = chartsData.getDayOHLC().get(0).getDate();
                                requestKLine(3, secuMarket, secuCode, startTime, 0,
                                        MinuteCounter.getMinuteCount(3));
                            } else {
                                requestKLine(3, secuMarket, secuCode, 0, 0,
                                        MinuteCounter.getMinuteCount(3));
                            }

                        }
                    }
                });

                // Changing the day adjustment type does not refetch: day bars already carry raw,
                // forward and backward prices. It stores the choice in the cache for later screens
                // and passes it to every existing fragment.
                dayFragment.setExRightSelectListener(new KlineBaseFragment.OnIndexListener() {
                    @Override
                    public void onIndexChanged(int index) {

                        whtType = index;

                        MarketTimeCache.getInstance().setStatus(whtType);
                        updatePeriodType();

                    }
                });

                dayFragment.setListener(new KlineBaseFragment.OnKlineTouchListener() {
                    @Override
                    public void onTouchRelease() {
                        selectInfoLayout.setVisibility(View.GONE);
                        tabGroup.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onIndexSelected(int index) {
                    }

                    @Override
                    public void onEntityTouched(OHLCEntity entity) {
                        tabGroup.setVisibility(View.GONE);
                        selectInfoLayout.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.VISIBLE);
                        if (entity != null) {
                            String openPrice = "--";

                            String closePrice = "--";

                            String highPrice = "--";

                            String lowPrice = "--";

                            // whtType 0 shows raw prices, 1 the forward-adjusted Before fields and
                            // 2 the backward-adjusted Later fields; any other value leaves "--".
                            switch (whtType) {
                            case 0:
                                openPrice = getPriceFormat().format(entity.getOpen());
                                highPrice = getPriceFormat().format(entity.getHigh());
                                closePrice = getPriceFormat().format(entity.getClose());
                                lowPrice = getPriceFormat().format(entity.getLow());
                                break;
                            case 1:
                                openPrice = getPriceFormat().format(entity.getOpenBefore());
                                highPrice = getPriceFormat().format(entity.getHighBefore());
                                closePrice = getPriceFormat().format(entity.getCloseBefore());
                                lowPrice = getPriceFormat().format(entity.getLowBefore());
                                break;
                            case 2:
                                openPrice = getPriceFormat().format(entity.getOpenLater());
                                highPrice = getPriceFormat().format(entity.getHighLater());
                                closePrice = getPriceFormat().format(entity.getCloseLater());
                                lowPrice = getPriceFormat().format(entity.getLowLater());
                                break;
                            default:
                                break;
                            }

                            selectInfoTimeView.setText(QuoteFormat.formatDateOrMonth(String.valueOf(entity.getDate())));
                            selectInfoPriceView.setText(highPrice);
                            selectInfoUpdownView.setText(openPrice);
                            selectInfoTradeView.setText(lowPrice);
                            selectInfoMaView.setText(closePrice);
                            // RiseLmt is divided by 1e6 before percent formatting, so 50000
                            // formats as the ratio 0.05.
                            selectInfoLastView.setText(Constants2.signedPercentFormat.format(entity.getRiseLmt() / 1e6));

                            //根据和前一天收盘价的比较
                            double lastClose = entity.getClose() - entity.getRiseFall() / 10000.0;//前一天的收盘价
                            // Colors compare against the previous close, derived as close minus
                            // RiseFall / 10000. Close 10.5 with RiseFall 5000 gives 10.0, so a
                            // high of 10.8 colors as a rise.
                            selectInfoPriceView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getHigh()));//high
                            selectInfoUpdownView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getOpen()));//open
                            selectInfoTradeView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getLow()));//low
                            // 收盘价和昨天的收盘价比较
                            selectInfoMaView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getClose()));
                            selectInfoLastView.setTextColor(QuoteFormat.compareColor(0.0,
                                    entity.getRiseLmt() / 1e6));
                        }
                    }
                });
                fragmentTransaction.add(R.id.kLineChart, dayFragment);
            } else {
                hideFragments(fragmentTransaction, position);
                fragmentTransaction.show(dayFragment);
            }
            break;
        case 2:
            if (weekFragment == null) {
                weekFragment = new KLineDayFragment();
                weekFragment.setMarket(secuMarket);
                weekFragment.setSecuCode(secuCode);
                weekFragment.setSecuType(secuType);
                weekFragment.setExRightType(whtType);
                weekFragment.setShowExRight(hasExRights);
                weekFragment.setInitialized(false);
                weekFragment.setKlineType(4);
                weekFragment.setOrientation("landscape");// 横屏
                weekFragment.showLoading();
                weekFragment.setExRightDatas(exRightList);
                // Same paging rule as the day tab, with week counter type 4 and its own bar count.
                weekFragment.setLoadMoreListener(new KLineDayFragment.LoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        if (chartsData != null && chartsData.getWeekOHLC() != null) {
                            if (chartsData.getWeekOHLC().size() > 0) {// 已经有历史请求
                                rightsAdjusting = true;
                                int startTime = chartsData.getWeekOHLC().get(0).getDate();
                                requestKLine(4, secuMarket, secuCode, startTime, 0,
                                        MinuteCounter.getMinuteCount(4));
                            } else {
                                requestKLine(4, secuMarket, secuCode, 0, 0,
                                        MinuteCounter.getMinuteCount(4));
                            }
                        }
                    }
                });
                // Week bars have no locally computed adjusted prices, so a change of adjustment
                // type refetches the series with the new whtType, requesting at least as many bars
                // as are held now. With a recommended 100 and 250 stored, 250 are requested.
                weekFragment.setExRightSelectListener(new KlineBaseFragment.OnIndexListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        whtType = index;
                        int recommendCount = MinuteCounter.getMinuteCount(4);
                        int count = recommendCount;
                        if (chartsData.getWeekOHLC() != null && chartsData.getWeekOHLC().size() > recommendCount) {
                            count = chartsData.getWeekOHLC().size();
                        }
                        requestKLine(4, secuMarket, secuCode, 0, 0, count);

                        MarketTimeCache.getInstance().setStatus(whtType);
                        updatePeriodType();
                    }
                });
                weekFragment.setListener(new KlineBaseFragment.OnKlineTouchListener() {
                    @Override
                    public void onTouchRelease() {
                        selectInfoLayout.setVisibility(View.GONE);
                        tabGroup.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onIndexSelected(int index) {
                    }

                    @Override
                    public void onEntityTouched(OHLCEntity entity) {
                        tabGroup.setVisibility(View.GONE);
                        selectInfoLayout.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.VISIBLE);
                        // Week and month touch panels always show raw prices, whatever whtType is.
                        if (entity != null) {
                            String openPrice = getPriceFormat().format(entity.getOpen());
                            String highPrice = getPriceFormat().format(entity.getHigh());
                            String closePrice = getPriceFormat().format(entity.getClose());
                            String lowPrice = getPriceFormat().format(entity.getLow());

                            selectInfoTimeView.setText(QuoteFormat.formatDateOrMonth(String.valueOf(entity.getDate())));
                            selectInfoPriceView.setText(highPrice);
                            selectInfoUpdownView.setText(openPrice);
                            selectInfoTradeView.setText(lowPrice);
                            selectInfoMaView.setText(closePrice);
                            selectInfoLastView.setText(Constants2.signedPercentFormat.format(entity.getRiseLmt() / 1e6));

                            double lastClose = entity.getClose() - entity.getRiseFall() / 10000.0;//前一天收盘价
                            selectInfoPriceView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getHigh()));
                            selectInfoUpdownView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getOpen()));
                            selectInfoTradeView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getLow()));
                            selectInfoMaView.setTextColor(QuoteFormat
                                    .compareColor(lastClose, entity.getClose()));
                            selectInfoLastView.setTextColor(QuoteFormat.compareColor(0.0,
                                    entity.getRiseLmt() / 1e6));
                        }
                    }
                });
                fragmentTransaction.add(R.id.kLineChart, weekFragment);
            } else {
                hideFragments(fragmentTransaction, position);
                fragmentTransaction.show(weekFragment);
            }
            break;
        case 3:
            if (monthFragment == null) {
                monthFragment = new KLineDayFragment();
                monthFragment.setMarket(secuMarket);
                monthFragment.setSecuCode(secuCode);
                monthFragment.setSecuType(secuType);
                monthFragment.setExRightType(whtType);
                monthFragment.setShowExRight(hasExRights);
                monthFragment.setInitialized(false);
                monthFragment.setKlineType(5);
                monthFragment.setOrientation("landscape");// 横屏
                monthFragment.showLoading();
                monthFragment.setExRightDatas(exRightList);
                // Same paging rule as the day tab, with month counter type 5.
                monthFragment.setLoadMoreListener(new KLineDayFragment.LoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        if (chartsData != null && chartsData.getMonthOHLC() != null) {
                            if (chartsData.getMonthOHLC().size() > 0) {// 已经有历史请求
                                rightsAdjusting = true;
                                int startTime = chartsData.getMonthOHLC().get(0).getDate();
                                requestKLine(5, secuMarket, secuCode, startTime, 0,
                                        MinuteCounter.getMinuteCount(5));
                            } else {
                                requestKLine(5, secuMarket, secuCode, 0, 0,
                                        MinuteCounter.getMinuteCount(5));
                            }
                        }
                    }
                });
                // Same refetch as the week tab; whtType is set before requestKLine because the
                // request reads it.
                monthFragment.setExRightSelectListener(new KlineBaseFragment.OnIndexListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        int recommendCount = MinuteCounter.getMinuteCount(5);
                        int count = recommendCount;
                        if (chartsData.getMonthOHLC() != null && chartsData.getMonthOHLC().size() > recommendCount) {
                            count = chartsData.getMonthOHLC().size();
                        }
                        whtType = index;
                        requestKLine(5, secuMarket, secuCode, 0, 0, count);

                        MarketTimeCache.getInstance().setStatus(whtType);
                        updatePeriodType();
                    }
                });

                monthFragment.setListener(new KlineBaseFragment.OnKlineTouchListener() {
                    @Override
                    public void onTouchRelease() {
                        selectInfoLayout.setVisibility(View.GONE);
                        tabGroup.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onIndexSelected(int index) {
                    }

                    @Override
                    public void onEntityTouched(OHLCEntity entity) {
                        tabGroup.setVisibility(View.GONE);
                        selectInfoLayout.setVisibility(View.VISIBLE);
                        lastLayout.setVisibility(View.VISIBLE);
                        if (entity != null) {
                            String openPrice = getPriceFormat().format(entity.getOpen());
                            String highPrice = getPriceFormat().format(entity.getHigh());
                            String closePrice = getPriceFormat().format(entity.getClose());
                            String lowPrice = getPriceFormat().format(entity.getLow());

                            selectInfoTimeView.setText(QuoteFormat.formatDateOrMonth(String.valueOf(entity.getDate())));
                            selectInfoPriceView.setText(highPrice);
                            selectInfoUpdownView.setText(openPrice);
                            selectInfoTradeView.setText(lowPrice);
                            selectInfoMaView.setText(closePrice);
                            selectInfoLastView.setText(Constants2.signedPercentFormat.format(entity.getRiseLmt() / 1e6));

                            // 与前收盘价比较
                            double preClose = entity.getClose() - entity.getRiseFall() / 10000.0;
                            selectInfoPriceView.setTextColor(QuoteFormat
                                    .compareColor(preClose, entity.getHigh()));
                            selectInfoUpdownView.setTextColor(QuoteFormat
                                    .compareColor(preClose, entity.getOpen()));
                            selectInfoTradeView.setTextColor(QuoteFormat
                                    .compareColor(preClose, entity.getLow()));
                            selectInfoMaView.setTextColor(QuoteFormat
                                    .compareColor(preClose, entity.getClose()));
                            selectInfoLastView.setTextColor(QuoteFormat
                                    .compareColor(preClose,
                                            entity.getHigh()));
                            selectInfoLastView.setTextColor(QuoteFormat.compareColor(0.0,
                                    entity.getRiseLmt() / 1e6));
                        }
                    }
                });

                fragmentTransaction.add(R.id.kLineChart, monthFragment);
            } else {
                hideFragments(fragmentTransaction, position);
                fragmentTransaction.show(monthFragment);
            }
            break;
        case 4:
            // The overlap fragment gets no ex-right settings or touch listener; its data is pushed
            // by refreshDayChart when both series exist.
            if (overlapFragment == null) {
                overlapFragment = new KLineOverlapFragment();
                overlapFragment.setMarket(secuMarket);
                overlapFragment.setSecuCode(secuCode);
                overlapFragment.setSecuType(secuType);
                overlapFragment.setOrientation("landscape");// 横屏
                overlapFragment.setMarket(secuMarket);
                overlapFragment.setSecuCode(secuCode);
                overlapFragment.setStockName(secuName);
                overlapFragment.showRefresh();
                fragmentTransaction.add(R.id.kLineChart, overlapFragment);
            } else {
                hideFragments(fragmentTransaction, position);
                fragmentTransaction.show(overlapFragment);
            }
            break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 刷新行情、分时和权息数据
    
     */
    public void refreshData() {
        // One polling round: quote, minute history and time-share data. Their replies are handled
        // in onEvent and in the minute-history callback.
        quoteRequester.queryQuotation(secuMarket, secuCode);
        requestMinHistory(secuMarket, secuCode);
        quoteRequester.queryTimeHq(secuMarket, secuCode, 20, "1", "1");

    }

    /**
     * 获取价格显示格式
    
     */
    public DecimalFormat getPriceFormat() {
        // The quote's security type is used once a quote has arrived; before that, the type from
        // the intent.
        return QuoteFormat.pickPriceFormat(secuMarket, secuCode, quotation != null ? quotation.getSECU_TYPE() : secuType);
    }

    /**
     * 请求更新今日1分钟K线历史分时，指定日期类型为1
     * 
     * @param market
     * @param secuCode
     */
    private void requestMinHistory(final String market, final String secuCode) {
        // Incremental minute fetch: skipped until a quote and minute lines exist. It asks for rows
        // from the last plotted minute onward, so it only extends today's series.
        if (chartsData == null || chartsData.getQuoteEntity() == null || chartsData.getMinLines() == null) {
            return;
        }
        List<DateValueEntity> todayMin = KlineDataBuilder.getAreaLineData(chartsData.getMinLines());
        if (todayMin == null || todayMin.size() <= 0) {
            return;
        }
        // The last point's date becomes the start time, so the reply normally begins at that
        // minute and can overlap it.
        int lastTime = todayMin.get(todayMin.size() - 1).getDate();
        KLineRequestEntity reqKLine = new KLineRequestEntity();
        reqKLine.setMarket(market);
        reqKLine.setStockCode(secuCode);
        reqKLine.setSecuType(secuType);
        reqKLine.setStartTime(String.valueOf(lastTime));
        reqKLine.setDateType("1"); // 当日分时
        reqKLine.setNum(MinuteCounter.getMinuteCount(1));
        ZenvaTixModel.queryKLine(this, Constants2.serverUrl, reqKLine, 1,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity commonEntity, String jsonData) {
                        if (jsonData != null) {
                            
                            // Stores the parsed rows for updateChartData and posts
                            // funcMarketDetailHq, the funcId that the event_ui_Ans branch of
                            // onEvent handles to rebuild the charts.
                            historyMinList = JSON.parseArray(jsonData, ResMinEntity.class);
                            if ((historyMinList == null) || (historyMinList.size() <= 0)) {
                                return;
                            }
                            QuoteQuery.postEvent("funcMarketDetailHq");

                            // Splices the new rows into the touch-info list: appended when they
                            // start after the last stored minute, or appended after dropping the
                            // last stored row when they start on that same minute. Rows starting
                            // earlier are not added. Example: stored last 1030 and new first 1030
                            // replaces that row.
                            if (minHqList.get(minHqList.size() - 1).TIME < historyMinList.get(0).TIME) {// 追加到老数据
                                minHqList.addAll(historyMinList);
                            } else if (minHqList.get(minHqList.size() - 1).TIME == historyMinList.get(0).TIME) {// 替换最后一条后追加
                                minHqList.remove(minHqList.get(minHqList.size() - 1));
                                minHqList.addAll(historyMinList);
                            }
                        }
                    }
                });
    }

    /**
     * 定时回调：首次或交易时间内刷新数据
    
     */
    @Override
    public void onTick() {
        // The first tick always refreshes so the screen fills even outside trading hours; later
        // ticks refresh only while QuoteFormat.isTradingTime accepts the cached elapsed minutes.
        if (firstLoad) {
            refreshData();
            firstLoad = false;
        } else {
            if (!firstLoad && QuoteFormat.isTradingTime(MarketTimeCache.getInstance().getElapsedMinutes())) {
                refreshData();
            }
        }
    }

    @Override
    public void onTimerStopped() {
    }

    /**
     * Pushes the current adjustment type to every fragment that exists. Fragments created later
     * read whtType in showFragment.
     */
    private void updatePeriodType() {
        if (dayFragment != null) {
            dayFragment.setExRightType(whtType);
        }
        if (weekFragment != null) {
            weekFragment.setExRightType(whtType);
        }
        if (monthFragment != null) {
            monthFragment.setExRightType(whtType);
        }
    }

}
