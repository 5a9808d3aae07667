/*
 * Sends quote-server requests and turns each reply into an EventBus post. Most methods call a
 * ZenvaTixModel query against Constants2.serverUrl with a function id. The callback parses the
 * reply string with fastjson into entities and wraps them with createEvent in an event_quote_Ans
 * QHTEvent that also carries the raw CommonEntity. It then posts that event on the default bus, so
 * results reach subscribers rather than the caller. queryServiceTime and queryMarketTime post
 * nothing and instead update MarketTimeCache and ChartDataConverter, and queryHotCombination goes
 * straight to HttpUtils and builds its own event.
 */
package com.zalderel.quote.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.entity.BasketEntity;
import com.zalderel.quote.entity.HotEntity;
import com.zalderel.quote.entity.HqServiceTimeEntity;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.entity.NewEntity;
import com.zalderel.quote.entity.NoticeEntity;
import com.zalderel.quote.entity.SearchStockEntity;
import com.zalderel.quote.entity.StockEntity;
import com.zalderel.quote.entity.TimeHqEntity;
import com.zalderel.quote.util.DateUtil;
import com.zenvavo.convert.ChartDataConverter;
import com.zenvavo.entity.kline.ExRightEntity;
import com.zenvavo.entity.kline.MarketTimeEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.model.ZenvaTixModel;
import com.zenvatix.lib.net.HttpUtils;
import com.zenvatix.lib.net.IHttpResponeListener;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.net.entity.ResponseEntity;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteQuery extends BaseQuery {

    /**
     * Holds the constructor's context, the same one BaseQuery keeps in context; every
     * ZenvaTixModel request in this class runs with it.
     */
    private Context appContext;

    public QuoteQuery(Context context) {
        super(context);
        appContext = context;
    }

    public QuoteQuery(Context context, boolean eventHasHandled) {
        super(context, eventHasHandled);
        appContext = context;
    }

    /**
     * 用来设置时间的
     */
    public void queryServiceTime() {
        // Works out the gap between the device clock and the server clock and stores it in
        // MarketTimeCache, then refreshes ChartDataConverter from the cache. No event is posted,
        // so callers see the effect only through those shared singletons.
        ZenvaTixModel.queryHqServiceTime(appContext, Constants2.serverUrl, // 服务器地址
                "funcHqServiceTime", new ZenvaTixModel.CallBack() { // 功能号

                    @Override
                    public void callBack(CommonEntity obj, String str) {

                        // Only the first parsed entry is used; a null or empty list leaves both
                        // the cache and the converter untouched.
                        List<HqServiceTimeEntity> list = JSON.parseArray(str, HqServiceTimeEntity.class);
                        if (list != null && list.size() > 0) {
                            long serviceTime = DateUtil.parseDateTime(list.get(0).getDATE() + " " + list.get(0).getTIME());
                            // localTime holds an offset, the local clock minus the server time.
                            // For example, if the parsed server time is 1000 less than
                            // System.currentTimeMillis(), the value 1000 is stored as the base
                            // time.
                            long localTime = System.currentTimeMillis() - serviceTime;

                            MarketTimeCache.getInstance().setBaseTime(localTime);
                            // These reads come after setBaseTime, so the converter receives values
                            // read back once the new base is stored.
                            ChartDataConverter.getInstance().setCurrentTime(MarketTimeCache.getInstance().getElapsedMinutes());
                            ChartDataConverter.getInstance().setCurrentType(MarketTimeCache.getInstance().getElapsedSeconds());
                        }
                    }
                });
    }

    public void queryMarketTime() {
        // Passes a null market through to the one-argument overload unchanged.
        queryMarketTime(null);
    }

    public void queryMarketTime(String market) {
        // Fills MarketTimeCache with one entry per market from the reply, then hands the cache's
        // whole time map to ChartDataConverter; like queryServiceTime, it posts no event.
        ZenvaTixModel.queryMarketTime(appContext, Constants2.serverUrl, // 服务器地址
                "funcMarketTime", market,
                new ZenvaTixModel.CallBack() {

                    @Override
                    public void callBack(CommonEntity obj, String str) {

                        List<MarketTimeEntity> list = JSON.parseArray(str, MarketTimeEntity.class);
                        // A null parse result skips both the cache update and the converter
                        // refresh; an empty list still refreshes the converter with whatever the
                        // cache already held.
                        if (list != null) {
                            for (MarketTimeEntity item : list) {
                                // Entries are keyed by each item's MARKET value.
                                MarketTimeCache.getInstance().putTime(item.getMARKET(), item);
                            }

                            ChartDataConverter.getInstance().setMarketTimes(MarketTimeCache.getInstance().getTimeMap());
                        }

                    }
                });
    }

    public void queryNews(String marketType, int page, int pageSize) {
        ZenvaTixModel.queryNew(appContext, Constants2.serverUrl, // 服务器地址
                "funcQueryNews", marketType, page, pageSize,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        // createEvent attaches the raw CommonEntity under MSG_COMMON, so
                        // subscribers get it alongside the parsed list.
                        QHTEvent eventBo = createEvent("funcQueryNews", obj);

                        // Whatever parseArray returns is added and posted as is; unlike
                        // queryServiceTime, no null or empty check guards the post.
                        List<NewEntity> arr = JSON.parseArray(str, NewEntity.class);
                        eventBo.addData("dataQueryNews", arr);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Follows the same flow as queryNews, but with notice entities under funcQueryNotice and
     * dataQueryNotice.
     */
    public void queryNotice(String marketType, int page, int pageSize) {
        ZenvaTixModel.queryNotice(appContext, Constants2.serverUrl, // 服务器地址
                "funcQueryNotice", marketType, page, pageSize,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        QHTEvent eventBo = createEvent("funcQueryNotice", obj);

                        List<NoticeEntity> arr = JSON.parseArray(str, NoticeEntity.class);
                        eventBo.addData("dataQueryNotice", arr);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Posts a single QuotationEntity rather than a list under dataQueryQuotation.
     */
    public void queryQuotation(String market, String code) {
        ZenvaTixModel.queryQuote(appContext, Constants2.serverUrl, // 服务器地址
                "queryQuotation", market, code, 10100,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        QHTEvent eventBo = createEvent("queryQuotation", obj);

                        QuotationEntity entity = JSON.parseObject(str, QuotationEntity.class);
                        eventBo.addData("dataQueryQuotation", entity);
                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Builds each HotEntity and its StockEntity children field by field from the reply's hots
     * array.
     */
    public void queryHotCombination(final Context context) {
        // Posts to Constants2.recommendUrl with no parameters, using the caller's context, and
        // parses the JSON by hand instead of going through ZenvaTixModel.
        HttpUtils.getInstance().HttpPost(context, Constants2.recommendUrl, null, new IHttpResponeListener() {
            @Override
            public void onHttpRespone(ResponseEntity responeInfo) {
                // getString and getJSONArray throw JSONException when a key is missing, so one
                // incomplete entry drops the whole reply: the catch only prints the trace and no
                // event is posted.
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responeInfo.getContentAsString());
                    JSONArray jsonArray = jsonObject.getJSONArray("hots");
                    List<HotEntity> list = new ArrayList<HotEntity>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        HotEntity hotEntity = new HotEntity();
                        JSONObject json = (JSONObject) jsonArray.get(j);
                        hotEntity.hotid = json.getString("hotid");
                        hotEntity.hotname = json.getString("hotname");
                        hotEntity.hottags = json.getString("hottags");
                        hotEntity.hotbrief = json.getString("hotbrief");
                        // Each stock object supplies stockname, stockid and markettype, and is
                        // appended to its hot entry in reply order.
                        JSONArray jsonArrayStock = json.getJSONArray("stocks");
                        for (int k = 0; k < jsonArrayStock.length(); k++) {
                            JSONObject jsonStock = (JSONObject) jsonArrayStock.get(k);
                            StockEntity stockEntity = new StockEntity();
                            stockEntity.stockname = jsonStock.getString("stockname");
                            stockEntity.stockid = jsonStock.getString("stockid");
                            stockEntity.markettype = jsonStock.getString("markettype");
                            hotEntity.stocks.add(stockEntity);
                        }
                        list.add(hotEntity);
                    }
                    // The event is built by hand, not through createEvent, so it carries no
                    // MSG_COMMON entry; subscribers match on funcHotCombination.
                    QHTEvent eventBo = new QHTEvent("event_quote_Ans");
                    eventBo.setFuncId("funcHotCombination");
                    eventBo.addData("data_hot_combination", list);
                    EventBus.getDefault().post(eventBo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The caller's flag is copied unchanged into the reply event, so a subscriber that issued
     * several basket requests can tell the replies apart.
     */
    public void queryBasketQuote(String market, String code, int len, String flag) {
        ZenvaTixModel.queryBasketQuote(appContext, Constants2.serverUrl,
                "func_query_basket_quote", market, code,
                len, flag, new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        QHTEvent eventBo = createEvent("func_query_basket_quote", obj);

                        List<BasketEntity> entities = JSON.parseArray(str, BasketEntity.class);
                        eventBo.addData("data_query_basket_quote", entities);

                        // 标记
                        eventBo.addData("data_basket_quote_flag", flag);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Shares ZenvaTixModel.queryMarketRankList with the method below; only the function id, the
     * data key and the echoed tag differ, so the two replies can be told apart on the bus.
     */
    public void queryMarketPlateRank(String element, String order, String marketType, String code, String pageSize, final String flag) {
        ZenvaTixModel.queryMarketRankList(appContext, Constants2.serverUrl,
                "func_query_market_plate_rank", element, order, marketType, code, pageSize,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity func, String data) {
                        QHTEvent eventBo = createEvent("func_query_market_plate_rank", func);
                        List<MarketEntity> marketEntities = JSON.parseArray(data, MarketEntity.class);
                        eventBo.addData("dataQueryMarketPlateRank", marketEntities);
                        // The tag goes under the plain key flag, not data_basket_quote_flag as in
                        // queryBasketQuote.
                        eventBo.addData("flag", flag);
                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Sends the same request as queryMarketPlateRank, but echoes the caller's requestFrom under
     * requestFrom.
     */
    public void queryMarketRankList(String element, String order, String marketType, String code, String pageSize, String requestFrom) {
        ZenvaTixModel.queryMarketRankList(appContext, Constants2.serverUrl,
                "func_query_market_rank_list", element, order, marketType, code, pageSize,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity func, String data) {
                        QHTEvent eventBo = createEvent("func_query_market_rank_list", func);
                        List<MarketEntity> marketEntities = JSON.parseArray(data, MarketEntity.class);
                        eventBo.addData("data_query_market_rank_list", marketEntities);
                        eventBo.addData("requestFrom", requestFrom);
                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * @param key 要搜索的关键字
     */
    public void searchStock(String key, int matchFlag) {
        // The match flag is passed through unchanged; hits arrive as SearchStockEntity items under
        // dataSearchStock.
        ZenvaTixModel.searchStock(appContext, Constants2.serverUrl, // 服务器地址
                "funcSearchStock", key, matchFlag,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        QHTEvent eventBo = createEvent("funcSearchStock", obj);

                        List<SearchStockEntity> arr = JSON.parseArray(str, SearchStockEntity.class);
                        eventBo.addData("dataSearchStock", arr);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    public void queryTimeHq(String market, String code,
                            int minCount, String beginDate, String endDate) {
        // The minute count and date range go straight to the server, with no check here on their
        // format or order.
        ZenvaTixModel.queryTimeHQ(appContext, Constants2.serverUrl, // 服务器地址
                "queryTimeHq", market, code, minCount,
                beginDate, endDate, new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        QHTEvent eventBo = createEvent("queryTimeHq", obj);

                        List<TimeHqEntity> arr = JSON.parseArray(str, TimeHqEntity.class);
                        eventBo.addData("dataQueryTimeHq", arr);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    public void queryExRight(String market, String code) {
        ZenvaTixModel.queryExRightDatas(appContext, Constants2.serverUrl, // 服务器地址
                "querySecurityInfo", market, code,
                new ZenvaTixModel.CallBack() {
                    @Override
                    public void callBack(CommonEntity obj, String str) {
                        // The request went out as querySecurityInfo, but the posted event uses
                        // queryExRight, so subscribers must match on queryExRight.
                        QHTEvent eventBo = createEvent("queryExRight", obj);

                        List<ExRightEntity> arr = JSON.parseArray(str, ExRightEntity.class);
                        eventBo.addData("dataQueryExRight", arr);

                        EventBus.getDefault().post(eventBo);
                    }
                });
    }

    /**
     * Builds the common reply envelope; callers add their own data keys before posting, while
     * BaseQuery.postEvent uses event_ui_Ans and carries no payload.
     */
    public QHTEvent createEvent(String funcId, Object obj) {
        QHTEvent eventBo = new QHTEvent("event_quote_Ans");
        eventBo.setFuncId(funcId);
        eventBo.addData("MSG_COMMON", obj);
        return eventBo;
    }

}
