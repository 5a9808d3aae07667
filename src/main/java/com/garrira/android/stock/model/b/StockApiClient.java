/*
 * Static client for the stock service. Each request method assembles a JSON payload, encodes it
 * with UrlBuilder and posts it through a freshly created StockApi proxy, passing the caller's
 * callback straight through. Payloads come from String.format templates, from JSONObjects started
 * by buildBaseParams with source and ver, or from a caller string sent unchanged. loadSdkConfig
 * and loadUserIdentity supply their own callbacks instead; these report reportable codes, check
 * the result through HttpErrorHandler and store it. configLoaded and the MetaCache entry under
 * configKey are the state shared between loadSdkConfig and restoreCachedConfig.
 */
package com.garrira.android.stock.model.b;

import android.text.TextUtils;

import com.garrira.android.DebugConfig;
import com.garrira.android.cache.MetaCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerOpenModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.model.data.OTCHoldAdr;
import com.garrira.android.stock.model.data.PortfolioModel;
import com.garrira.android.stock.model.data.PortfolioNumber;
import com.garrira.android.stock.model.data.StockAddedServiceModel;
import com.garrira.android.stock.model.data.StockBannerModel;
import com.garrira.android.stock.model.data.StockInvestDataModel;
import com.garrira.android.stock.model.data.StockLivesEntry;
import com.garrira.android.stock.model.data.StockMarketItem;
import com.garrira.android.stock.model.data.StockNewItem;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.model.data.StockNoticeModel;
import com.garrira.android.stock.model.data.StockSdkConfig;
import com.garrira.android.stock.model.data.StockSelfModel;
import com.garrira.android.stock.model.data.UserIdentity;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;
import com.garrira.android.v2.base.net.monitor.ApiErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class StockApiClient {
    /**
     * Chosen once when the class initializes. The field is public and not final, and createApi
     * reads it on every call, so reassigning it changes the host of every later request.
     */
    public static String baseUrl = DebugConfig.httpsEnabled ?
            "https://m.stockapp.example" : "http://m.stockapp.example";
    public static String termCodeAppId = "YOUR_TERM_CODE_APP_ID";
    public static String hostName = "m.broker.example";
    /**
     * source and version become the source and ver fields of most payloads; loadSdkConfig writes
     * the literal "1" instead of version.
     */
    private static String source = "android";
    private static String version = "1";
    /**
     * MetaCache key under which loadSdkConfig stores the fetched StockSdkConfig and from which
     * restoreCachedConfig reads it back.
     */
    private static String configKey = "KEY_STOCK_SDK_CONFIG";
    /**
     * Set true only by a loadSdkConfig response whose code passes HttpErrorHandler; while it is
     * true, loadSdkConfig sends nothing. restoreCachedConfig sets it back to false, so the next
     * load fetches again.
     */
    private static boolean configLoaded = false;

    /**
     * Builds a new StockApi proxy for each request, targeting the current baseUrl with JSON
     * responses.
     */
    private static StockApi createApi() {
        return ApiClient.requestAs(baseUrl, StockApi.class, ApiClient.ResponseType.Json);
    }

    /**
     * Starts each JSONObject payload with source and the given ver. Callers add their own fields
     * before encoding with UrlBuilder.buildJsonParams.
     */
    private static JSONObject buildBaseParams(String ver) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("source", source);
        params.put("ver", ver);
        return params;
    }

    public static void getOtcHoldAdr(String scene, String dest, ResponseCallback<OTCHoldAdr> callback) {
        // All four values sit inside quotes in the template, so they arrive as JSON strings.
        String jsonStr = String.format("{\"source\":\"%s\",\"ver\":\"%s\",\"scene\":\"%s\",\"dest\":\"%s\"}",
                source, version, scene, dest);
        createApi().getOtcHoldAdr(UrlBuilder.buildParams(jsonStr), callback);
    }

    public static void getBanner(int width, int height, ResponseCallback<StockBannerModel> callback) {
        // Both px and width take the width argument, and the ints are quoted. For example, width
        // 750 and height 300 give "px":"750","width":"750","height":"300".
        String jsonStr = String.format("{\"source\":\"%s\",\"ver\":\"%s\",\"px\":\"%s\",\"width\":\"%s\"," +
                        "\"height\":\"%s\"}",
                source, version, width, width, height);
        createApi().getBanner(UrlBuilder.buildParams(jsonStr), callback);
    }

    public static void getStockDetail(String data, ResponseCallback<JsonModel> callback) {
        // data is spliced in without quotes as the stockList value, so it must already be JSON
        // text such as an array. The rank and holding requests below build their payloads the same
        // way.
        String s = String.format("{\"source\":\"%s\",\"ver\":\"%s\",\"stockList\":%s}",
                source, version, data);
        createApi().getStockDetail(UrlBuilder.buildParams(s), callback);
    }

    public static void getStockRank(String data, ResponseCallback<JsonModel> callback) {
        String s = String.format("{\"source\":\"%s\",\"ver\":\"%s\",\"stockList\":%s}", source, version, data);
        createApi().getStockRank(UrlBuilder.buildParams(s), callback);
    }

    public static void getStockHolding(String data, ResponseCallback<JsonModel> callback) {
        String s = String.format("{\"source\":\"%s\",\"ver\":\"%s\",\"stockList\":%s}", source, version, data);
        createApi().getStockHolding(UrlBuilder.buildParams(s), callback);
    }

    public static void getSelfModel(ResponseCallback<StockSelfModel> callback) {
        String s = String.format("{\"source\":\"%s\",\"ver\":\"%s\"}", source, version);
        createApi().getSelfModel(UrlBuilder.buildParams(s), callback);
    }

    // 获取服务器端配置信息
    public static void loadSdkConfig() {
        // Skips the request once a config has been accepted. A failed or rejected response leaves
        // the flag false, so the next call retries.
        if (!configLoaded) {
            String jsonStr = String.format("{\"source\":\"%s\",\"ver\":\"%s\"}", source, "1");
            createApi().getSdkConfig(UrlBuilder.buildParams(jsonStr), new StringCallback() {
                @Override
                protected void onSuccess(Object data, HttpResponse2 httpResponse) {
                    // The callback is raw, so data is cast unchecked to the envelope type declared
                    // in StockApi.
                    handleSdkConfig((LuJsonV2<StockSdkConfig>)data, httpResponse);
                }

                @Override
                protected void onFailure(HttpError httpError) {
                }

                protected void handleSdkConfig(LuJsonV2<StockSdkConfig> response, HttpResponse2 httpResponse) {
                    if (httpResponse != null && response != null) {
                        // Reporting happens before the null-result check, so a reportable code is
                        // reported even when the response carries no result.
                        if (ApiErrorReporter.isReportable(response.code)) {
                            ApiErrorReporter.report(httpResponse.getUrl(), null, response.subcode, response.message);
                        }
                    }
                    if (response == null || response.result == null) {
                        return;
                    }

                    // Called with a null context and false. A non-negative return counts as
                    // success; below zero, the config is not applied and configLoaded stays false.
                    int code = HttpErrorHandler.handleResultCode(null, response.code, response.message, false);
                    if (code >= 0) {
                        StockSdkConfig sdkConfig = response.result;
                        String kwlDealUrl = sdkConfig.kwl_deal_url;
                        String kwlNewsUrl = sdkConfig.kwl_news_base_url;
                        String briroVoHotUrl = sdkConfig.kwl_stock_hot_url;
                        // Trading is marked as under maintenance exactly when stockTradeSwitch
                        // equals "off" in any letter case; a null switch counts as not off.
                        TradeUtils.setMaintaining("off".equalsIgnoreCase(sdkConfig.stockTradeSwitch));

                        if (!TextUtils.isEmpty(kwlDealUrl) || !TextUtils.isEmpty(kwlNewsUrl) || !TextUtils.isEmpty(briroVoHotUrl)) {
                            // The kwl_stock_hot_url value goes second and kwl_news_base_url third,
                            // unlike the order in which they are read above.
                            com.zalderel.quote.AppInitializer.setServerUrls(kwlDealUrl, briroVoHotUrl, kwlNewsUrl);

                            // 配置信息是长期数据，放入到文件，如果获取失败时，不影响使用上次数据
                            new Thread() {
                                @Override
                                public void run() {
                                    MetaCache.getInstance(GlobalApp.getApp()).putInfo(new MetaCache.MetaInfo(configKey).setMetaType(8), sdkConfig);
                                }
                            }.start();
                        }

                        // Set even when all three URLs are empty, so such a config still counts as
                        // loaded.
                        configLoaded = true;
                    }
                }
            });

        }
    }

    // 恢复最后一次的config配置
    public static void restoreCachedConfig() {
        // Cleared first, so a later loadSdkConfig still fetches fresh values after the cached ones
        // are applied here.
        configLoaded = false;

        // When the cache yields null, nothing else is changed.
        StockSdkConfig sdkConfig = MetaCache.getInstance(GlobalApp.getApp()).get(configKey, StockSdkConfig.class);
        if (sdkConfig != null) {
            String kwlDealUrl = sdkConfig.kwl_deal_url;
            String kwlNewsUrl = sdkConfig.kwl_news_base_url;
            String briroVoHotUrl = sdkConfig.kwl_stock_hot_url;
            if (!TextUtils.isEmpty(kwlDealUrl) || !TextUtils.isEmpty(kwlNewsUrl) || !TextUtils.isEmpty(briroVoHotUrl)) {
                com.zalderel.quote.AppInitializer.setServerUrls(kwlDealUrl, briroVoHotUrl, kwlNewsUrl);
            }

            // Unlike the URLs, the trade switch is applied whenever a cached config exists.
            TradeUtils.setMaintaining("off".equalsIgnoreCase(sdkConfig.stockTradeSwitch));
        }
    }

    /**
     * Fetches the user identity with a handler of its own and stores an accepted result in
     * StockSession; no caller callback is involved.
     */
    public static void loadUserIdentity() {
        // Any exception from building the params or issuing the call is printed and swallowed,
        // here and in the matching try blocks below, so no callback hears of it from this method.
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getUserIdentityResult(UrlBuilder.buildJsonParams(params),
                    new StringCallback() {
                        @Override
                        protected void onSuccess(Object data, HttpResponse2 httpResponse) {
                            handleUserIdentity((LuJsonV2<UserIdentity>)data, httpResponse);
                        }

                        @Override
                        protected void onFailure(HttpError httpError) {

                        }

                        protected void handleUserIdentity(LuJsonV2<UserIdentity> response, HttpResponse2 httpResponse) {
                            if (response != null && httpResponse != null) {
                                if (ApiErrorReporter.isReportable(response.code)) {
                                    ApiErrorReporter.report(httpResponse.getUrl(), null, response.subcode, response.message);
                                }
                            }

                            if (response == null || response.result == null) {
                                return;
                            }
                            // Uses the same success test as the config handler: only a
                            // non-negative code leads to saving the identity.
                            int code = HttpErrorHandler.handleResultCode(null, response.code, response.message, false);
                            if (code >= 0) {
                                StockSession.saveUserIdentity(response.result);
                            }
                        }
                    });
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    /**
     * The caller's string is the whole payload, with no source or ver added, unlike the
     * buildBaseParams methods. The same holds for the methods down to getStockNewItem, and for
     * getStockLives.
     */
    public static void getMarketEntry(String data, ResponseCallback<MarketEntry> callback) {
        createApi().getMarketEntry(UrlBuilder.buildParams(data), callback);
    }

    public static void getMarketItem(String data, ResponseCallback<StockMarketItem> callback) {
        createApi().getMarketItem(UrlBuilder.buildParams(data), callback);
    }

    public static void getStockQuotes(String data, ResponseCallback<JsonModel> callback) {
        createApi().getStockQuotes(UrlBuilder.buildParams(data), callback);
    }

    public static void getStockNews(String data, ResponseCallback<StockNewsEntity> callback) {
        createApi().getStockNews(UrlBuilder.buildParams(data), callback);
    }

    public static void getStockNewItem(String data, ResponseCallback<StockNewItem> callback) {
        createApi().getStockNewItem(UrlBuilder.buildParams(data), callback);
    }

    /**
     * Uses the same request code as loadUserIdentity, but the parsed identity goes to the caller's
     * callback and is not saved in StockSession.
     */
    public static void getUserIdentity(ResponseCallback<UserIdentity> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getUserIdentity(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void getBrokerSigned(ResponseCallback<BrokerSignedModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getBrokerSigned(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void saveBrokerBinding(String brokerCode, String brokerAccount, String channel,
                                         boolean isValid, ResponseCallback<JsonModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            params.put("brokerCode", brokerCode);
            params.put("brokerAccount", brokerAccount);
            // The boolean is sent as the number 1 or 0, whereas updatePortfolioValidity sends its
            // isValid string as given.
            params.put("isValid", isValid ? 1 : 0);
            params.put("channel", channel);
            createApi().saveBrokerBinding(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    /**
     * Alias of saveBrokerBinding with identical arguments and request.
     */
    public static void reportBrokerBind(String brokerCode, String brokerAccount, String channel,
                                        boolean isValid, ResponseCallback<JsonModel> callback) {
        saveBrokerBinding(brokerCode, brokerAccount, channel, isValid, callback);
    }

    public static void unbindBroker(String brokerCode, String brokerAccount, ResponseCallback<JsonModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            params.put("brokerCode", brokerCode);
            params.put("brokerAccount", brokerAccount);
            createApi().unbindBroker(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    /**
     * Posts the broker-open request, while requestAllBrokers below delegates to getBrokerBind.
     */
    public static void requestBrokers(ResponseCallback<BrokerOpenModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getBrokerOpen(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void requestAllBrokers(ResponseCallback<BrokerBindModel> callback) {
        getBrokerBind(callback);
    }

    public static void getBrokerBind(ResponseCallback<BrokerBindModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getBrokerBind(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    /**
     * portfolioId is added as a string field next to source and ver.
     */
    public static void getPortfolioNumber(String portfolioId, ResponseCallback<PortfolioNumber> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            params.put("portfolioId", portfolioId);
            createApi().getPortfolioNumber(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void getPortfolio(ResponseCallback<PortfolioModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getPortfolio(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void updatePortfolioValidity(String portfolioId, String isValid,
                                               ResponseCallback<JsonModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            params.put("portfolioId", portfolioId);
            params.put("isValid", isValid);
            createApi().updatePortfolioValidity(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void getAddedServices(ResponseCallback<StockAddedServiceModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getAddedServices(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }

    public static void getStockLives(String data, ResponseCallback<StockLivesEntry> callback) {
        createApi().getStockLives(UrlBuilder.buildParams(data), callback);
    }

    /**
     * stockCode is passed unchanged as the entire payload, with no wrapping JSON and no source or
     * ver fields.
     */
    public static void getInvestData(String stockCode, ResponseCallback<StockInvestDataModel> callback) {
        createApi().getInvestData(UrlBuilder.buildParams(stockCode), callback);
    }

    public static void getTradeAddress(ResponseCallback<ZXTradeAddress> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getTradeAddress(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }
    
    public static void getStockNotice(ResponseCallback<StockNoticeModel> callback) {
        try {
            JSONObject params = buildBaseParams(version);
            createApi().getStockNotice(UrlBuilder.buildJsonParams(params), callback);
        } catch (Exception e) {
            // json error
            e.printStackTrace();
        }
    }
}
