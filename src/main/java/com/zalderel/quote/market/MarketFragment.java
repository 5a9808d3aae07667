/*
 * Builds the main market screen: a header with three index plates, an industry plate and a
 * hot-combination plate, above an expandable list with up-rank and down-rank groups. Data is
 * requested through QuoteQuery and arrives as QHTEvent replies on the main thread. onEvent sorts
 * these replies by function id and by the requestFrom or basket flag tag, then updates the
 * matching view. A RepeatTimer drives the requests through onTick. setActive starts the timer and
 * registers on EventBus when the fragment is resumed or shown, and stops and unregisters when it
 * is paused or hidden. While needsExpand is set, each tick fetches every section.
 */
package com.zalderel.quote.market;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.StockExpandableAdapter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.entity.BasketEntity;
import com.zalderel.quote.entity.HotEntity;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.mystock.SearchStockActivity;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.zalderel.quote.view.MarketPlateView;
import com.zalderel.quote.view.QuotationPlate;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主行情页面布局
 */
public class MarketFragment extends BaseFragment implements View.OnClickListener,RepeatTimer.TickListener{

    private View rootView;

    private RefreshTitleBar titleBar;
    private MarketPlateView industryPlate,hotPlate;
    private final String upRankCode = "5";
    private final String downRankCode = "6";
    private List<QuotationPlate> indexPlates = new ArrayList<QuotationPlate>();
    private ExpandableListView rankListView;
    /**
     * Index 0 holds the up ranks and index 1 the down ranks, matching rankTitles; onEvent replaces
     * these entries in place.
     */
    private List<List<MarketEntity>> rankGroups;
    private String[] rankTitles = new String[]{"涨幅榜","跌幅榜"};
    private StockExpandableAdapter rankAdapter;

    private QuoteQuery quoteRequester;
    private List<MarketEntity> hotMarketList,plateList;
    /**
     * Kept from the hot combination reply so the later basket reply can be paired with combination
     * names and stock counts.
     */
    private List<HotEntity> hotCombinations;
    /**
     * Basket code string for the three index plates, built on first use by buildPlateCodes.
     */
    private StringBuilder plateCodes = null;
    private RepeatTimer refreshController;
    /**
     * True only while the list is not scrolling and the fragment is active; periodic refreshes
     * during trading hours wait for it.
     */
    private boolean isListIdle = false;
    /**
     * Cleared by the first up or down rank reply and set again whenever setActive runs with
     * immediate true.
     */
    private boolean needsExpand = true;//是否继续展开列表
    /**
     * Counts refreshing ticks during trading hours and decides when ranks and hot combinations are
     * also fetched.
     */
    private int refreshCount = 0;

    /**
     * 可见性  1：可见； 0：不可见； -1：后台
     * */
    private int visibleState = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent so the new container can add it.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.kwl_fragment_market, null);
            // initRankList must run first, because initHeader adds the header to rankListView and
            // sets rankAdapter on it.
            initRankList();
            initHeader();

            // Created here, before onResume calls setActive, which starts it.
            refreshController = new RepeatTimer(this);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initHeader(){
        quoteRequester = new QuoteQuery(getActivity());
        View headView = getActivity().getLayoutInflater().inflate(R.layout.kwl_fragment_market_head_plate, null);

        // The three index plates are stored in this order, and the index branch of onEvent fills
        // them by position from the first three basket entries.
        QuotationPlate sh = (QuotationPlate) headView.findViewById(R.id.quotation_plate_sh);
        QuotationPlate sz = (QuotationPlate) headView.findViewById(R.id.quotation_plate_sz);
        QuotationPlate cy = (QuotationPlate) headView.findViewById(R.id.quotation_plate_gem);
        indexPlates.add(sh);
        indexPlates.add(sz);
        indexPlates.add(cy);
        sh.setOnClickListener(this);
        sz.setOnClickListener(this);
        cy.setOnClickListener(this);

        industryPlate = (MarketPlateView) headView.findViewById(R.id.mpv_industry_plate);
        hotPlate = (MarketPlateView) headView.findViewById(R.id.hot_combination_plate);

        hotMarketList = new ArrayList<MarketEntity>();
        plateList = new ArrayList<MarketEntity>();

        hotPlate.setViewMode(1, getActivity());
        industryPlate.setViewMode(0, getActivity());
        //add headView
        rankListView.addHeaderView(headView);
        //set adapter
        rankListView.setAdapter(rankAdapter);
        rankListView.requestFocus();

        initTitleBar();
    }

    private void initTitleBar(){
        titleBar = (RefreshTitleBar)rootView.findViewById(R.id.kwl_titlebar);
        titleBar.setTitleText(R.string.kwl_title_market);
        titleBar.setSearchLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                SearchStockActivity.show(getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Refresh fetches hot combinations, plate quotes and both rank lists at once, but
                // only while the refresh button is showing; a rank reply hides the progress again.
                if(!titleBar.isRefreshHidden()){
                    titleBar.showProgress();
                    refreshPlateData(getActivity());
                    requestPlateQuotes();
                    requestUpDownRanks();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initRankList(){
        rankListView = (ExpandableListView) rootView.findViewById(R.id.elv_market_rank_list);
        rankGroups = new ArrayList<List<MarketEntity>>();
        List<MarketEntity> up = new ArrayList<MarketEntity>();
        rankGroups.add(up);

        List<MarketEntity> down = new ArrayList<MarketEntity>();
        rankGroups.add(down);

        rankAdapter = new StockExpandableAdapter(getActivity(), rankTitles, rankGroups);
        rankListView.setGroupIndicator(null);
        rankListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // rankGroups always holds two groups after initRankList, so toggleGroup runs, and
                // returning false lets the list perform its own expand or collapse.
                if(rankGroups.size() > 0){
                    rankAdapter.toggleGroup(groupPosition);
                    return false;
                }
                return true;
            }
        });

        rankListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions index straight into rankGroups, the same lists last
                // given to the adapter.
                MarketDetailKLineActivity.launch(getActivity(),
                        rankGroups.get(groupPosition).get(childPosition).getMARKET(),
                        rankGroups.get(groupPosition).get(childPosition).getSECU_CODE(),
                        rankGroups.get(groupPosition).get(childPosition).getSECU_NAME(),
                        rankGroups.get(groupPosition).get(childPosition).SECU_TYPE);
                return false;
            }
        });

        rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; any scrolling pauses the trading-hours refresh in
                // onTick.
                if(scrollState == 0){
                    isListIdle = true;
                }else{
                    isListIdle = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause act only on a change between -1 and 1, so a hidden fragment (state
        // 0) is neither reactivated by onResume nor deactivated again by onPause.
        if (visibleState == -1){
            visibleState = 1;
            setActive(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleState == 1){
            visibleState = -1;
            setActive(false, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // Showing or hiding toggles activity without immediate, so needsExpand keeps its current
        // value.
        visibleState = hide? 0 : 1;
        setActive(visibleState == 1, false);
    }

    private void refreshPlateData(Context context) {
        quoteRequester.queryHotCombination(context);
    }

    private void requestPlateQuotes(){
        // The index basket uses an empty flag, so its reply falls into the index branch of
        // onEvent; the plate rank reply is tagged MarketFragment_Plate.
        quoteRequester.queryBasketQuote(buildPlateCodes(), "", 3,"");
        quoteRequester.queryMarketRankList("BK01","4", "1", "", "6", "MarketFragment_Plate");
    }

    private void requestUpDownRanks(){
        // The two calls differ only in their third argument and their requestFrom tag, which
        // onEvent uses to pick group 0 or 1.
        quoteRequester.queryMarketRankList("60", "4", "1", "", "5", "MarketFragment_Up");
        quoteRequester.queryMarketRankList("60", "4", "0", "", "5", "MarketFragment_Down");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        // Read for every event but used only by the rank-list branch.
        String requestFrom = (String) event.getData().get("requestFrom");
        if (event.getFuncId().equals("funcHotCombination")) {

            hotCombinations = (List<HotEntity>) event.getData().get("data_hot_combination");
            // At least four combinations are needed. The codes of every stock in the first four
            // are joined with "|" in order, and the basket reply is read back in that same order.
            if (hotCombinations != null && hotCombinations.size() >= 4) {
                //查询行情
                StringBuilder codes = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < hotCombinations.get(i).stocks.size(); j++) {
                        codes.append(QuoteFormat.convertStatus(hotCombinations.get(i).stocks.get(j).markettype)).append(hotCombinations.get(i).stocks.get(j).stockid).append("|");
                    }
                }
                quoteRequester.queryBasketQuote(codes.toString(), "", 0, "basketFlagHot");
            }
        } else if (event.getFuncId().equals("func_query_market_rank_list")) {
            // Progress is hidden for any rank reply, before the success and payload checks.
            titleBar.hideProgress();
            if(!isSuccessful(event)) return;
            if(null == requestFrom) return;
            List<MarketEntity> marketList = (List<MarketEntity>) event.getData().get("data_query_market_rank_list");
            if(null == marketList) return;
            if (requestFrom.equals("MarketFragment_Up")) {
                // Replacing one group and handing the whole list to the adapter refreshes that
                // group; the first reply from either side expands both groups and clears
                // needsExpand.
                rankGroups.set(0, marketList);
                rankAdapter.setChildEntities(rankGroups);
                if(needsExpand){
                    for (int i = 0; i < rankGroups.size(); i++) {
                        rankListView.expandGroup(i);
                    }
                    needsExpand = false;
                }
            } else if(requestFrom.equals("MarketFragment_Down")){
                rankGroups.set(1, marketList);
                rankAdapter.setChildEntities(rankGroups);
                if(needsExpand){
                    for (int i = 0; i < rankGroups.size(); i++) {
                        rankListView.expandGroup(i);
                    }
                    needsExpand = false;
                }
            }else if (requestFrom.equals("MarketFragment_Plate")) {
                // The plate rank reply goes only to the industry plate.
                plateList = marketList;
                industryPlate.setPlates(plateList);
            }

        } else if (event.getFuncId().equals("func_query_basket_quote")) {
            List<BasketEntity> basketList = (List<BasketEntity>) event.getData().get("data_query_basket_quote");
            if("basketFlagHot".equals(event.getData().get("data_basket_quote_flag"))){//热门板块
                if(basketList == null) return;
                // count walks basketList across all four combinations, mirroring the request
                // order; if the reply holds too few entries, the method returns without calling
                // setPlates.
                int count = 0;
                hotMarketList.clear();
                for(int i=0;i<4;i++){
                    MarketEntity baseMarketEntity = new MarketEntity();
                    baseMarketEntity.setSECU_NAME(hotCombinations.get(i).hotname);
                    baseMarketEntity.hotid = hotCombinations.get(i).hotid;
                    int stockLength = hotCombinations.get(i).stocks.size();

                    // Starts at -100 so the first counted stock replaces it; if every stock is
                    // flagged it stays -100 and the leader rise is stored as "-1000000.0".
                    double risemax = -100;
                    String risemaxStockName = "";
                    String maxRiseFall = "";
                    double totalStock = 0;
                    for(int j=0;j<hotCombinations.get(i).stocks.size();j++){
                        if(count >= basketList.size()) return;
                        // Stocks whose SUSP_FLAG is "66" are left out of the total and removed
                        // from the divisor.
                        if("66".equals(basketList.get(count).SUSP_FLAG)){
                            stockLength--;
                        }else{
                            totalStock += Double.valueOf(basketList.get(count).RISE_LMT);
                            if(risemax < Double.valueOf(basketList.get(count).RISE_LMT)){
                                risemax = Double.valueOf(basketList.get(count).RISE_LMT);
                                risemaxStockName = basketList.get(count).SECU_NAME;
                                maxRiseFall = basketList.get(count).UPMP;
                            }
                        }
                        count++;
                    }
                    // Values are scaled by 10000. Example: RISE_LMT 0.5, 1.5 and one flagged stock
                    // give stockLength 2, total 2.0 and average 1.0, stored as "10000.0".
                    baseMarketEntity.setLEDLTST_PRICE("".equals(maxRiseFall) ? "0.00" : String.valueOf(Double.valueOf(maxRiseFall)*10000));
                    baseMarketEntity.setLEDRISE_LMT(String.valueOf(risemax*10000));
                    baseMarketEntity.setLEDSCR_NM(risemaxStockName);
                    if(stockLength > 0){
                        baseMarketEntity.setRISE_LMT(String.valueOf(totalStock/stockLength*10000));
                    }else{
                        baseMarketEntity.setRISE_LMT("0.00");
                    }
                    hotMarketList.add(baseMarketEntity);
                }
                hotPlate.setPlates(hotMarketList);
            }else{//指数
                // Any basket reply not tagged basketFlagHot is treated as the index quote and
                // needs at least three entries.
                if (basketList == null || basketList.size() < 3) return;
                if(basketList.size() >= 3){
                    for (int i=0;i<3;i++) {
                        // Each entry is mapped into the entity QuotationPlate.setData takes, with
                        // UPMP as the current price and LDCP as the last price.
                        MyStockQuoteEntity baseMarketEntity = new MyStockQuoteEntity();

                        MySelfEntity temp = new MySelfEntity();
                        temp.MARKET = basketList.get(i).MARKET;
                        temp.SECU_CODE = basketList.get(i).SECU_CODE;
                        temp.SECU_NAME = basketList.get(i).SECU_NAME;
                        baseMarketEntity.setMyStockData(temp);

                        baseMarketEntity.MARKET = basketList.get(i).MARKET;
                        baseMarketEntity.SECU_CODE = basketList.get(i).SECU_CODE;
                        baseMarketEntity.SECU_TYPE = basketList.get(i).SECU_TYPE;
                        baseMarketEntity.CURRENT_PRICE = basketList.get(i).getUPMP();
                        baseMarketEntity.LAST_PRICE = basketList.get(i).getLDCP();
                        baseMarketEntity.CHANGE_PERCENT = basketList.get(i).getRISE_LMT();
                        baseMarketEntity.CHANGE_PRICE = basketList.get(i).getRISE_FALL();
                        indexPlates.get(i).setData(baseMarketEntity);
                    }
                }
            }
        }
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // Each index plate opens the K-line screen with a fixed market, code and type 1.
        if (id == R.id.quotation_plate_sh) {
            MarketDetailKLineActivity.launch(getActivity(),
                    "1","000001",
                    getResources().getString(R.string.kwl_market_sh_index),
                    1);
        } else if (id == R.id.quotation_plate_sz) {
            MarketDetailKLineActivity.launch(getActivity(),
                    "2","399001",
                    getResources().getString(R.string.kwl_market_sz_index),
                    1);
        } else if (id == R.id.quotation_plate_gem) {
            MarketDetailKLineActivity.launch(getActivity(),
                    "2","399006",
                    getResources().getString(R.string.kwl_market_cy_index),
                    1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    private String buildPlateCodes() {
        String codes = null;
        // The three index codes are built into plateCodes once and reused by later calls.
        if(null == plateCodes || "".equals(plateCodes)){
            plateCodes = new StringBuilder();
            plateCodes.append("1000001|2399001|2399006");
            codes = plateCodes.toString();
        }else{
            codes = plateCodes.toString();
        }
        return codes;
    }

    protected void setActive(boolean active, boolean immediate) {
        applyActive(active, immediate);
    }
    /**
     * Activating registers on EventBus, marks the list idle and starts the timer at once, and an
     * immediate activation also sets needsExpand. Deactivating unregisters, clears idle and stops
     * the timer.
     */
    private void applyActive(boolean active, boolean immediate){
        if (active){
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if(immediate){
                needsExpand = true;
            }
            isListIdle = true;
            refreshController.startImmediately();
        }else{
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            isListIdle = false;
            refreshController.stop();
        }
    }

    @Override
    public void onTick() {
        // Until a rank reply clears needsExpand, every tick requests all sections, regardless of
        // scrolling or trading hours.
        if (needsExpand){
            requestPlateQuotes();
            requestUpDownRanks();
            refreshPlateData(getActivity());

        }else{
            // After that, ticks refresh only when the list is idle and the cached market time is
            // in trading hours. Plate quotes go out on each such tick, and ranks and hot
            // combinations on counts 1, 4, 8 and so on; counts 1 to 5 send ranks on 1 and 4.
            if (isListIdle && QuoteFormat.isTradingTime(MarketTimeCache.getInstance().getMarketTime())) {
                refreshCount++;
                requestPlateQuotes();
                if (refreshCount == 1 || refreshCount % 4 == 0){
                    requestUpDownRanks();
                    refreshPlateData(getActivity());
                }
            }
        }
    }

    @Override
    public void onTimerStop() {

    }
}
