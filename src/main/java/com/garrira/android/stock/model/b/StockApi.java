/*
 * Declares the Retrofit endpoints of the stock service, which StockApiClient calls through a
 * proxy. Each method is a form-encoded POST whose fields come from the params map. Each is tagged
 * with a requestCode through CustomAnnotation and sent to either the public or the private service
 * path. Methods return void and take the callback as their last parameter, so Retrofit runs them
 * asynchronously and delivers the parsed body there. Most callbacks are ResponseCallback typed to
 * a model. getSdkConfig and getUserIdentityResult use StringCallback with the LuJsonV2 envelope,
 * whose code, subcode, message and result the client inspects itself.
 */
package com.garrira.android.stock.model.b;

import com.garrira.android.http.annotation.CustomAnnotation;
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
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface StockApi {

    /**
     * Posted to the public path. The LuJsonV2 envelope lets loadSdkConfig check the result code
     * itself before it applies the config.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1011")
    @POST("/m-stock/service/public")
    void getSdkConfig(@FieldMap Map<String, String> params, StringCallback<LuJsonV2<StockSdkConfig>> callback);

    /**
     * Shares request code S1014 and the private path with getUserIdentity; only the callback type
     * differs, and this one receives the raw envelope.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1014")
    @POST("/m-stock/service/private")
    void getUserIdentityResult(@FieldMap Map<String, String> params, StringCallback<LuJsonV2<UserIdentity>> callback);

    /**
     * Private path. Its fields come from UrlBuilder.buildParams applied to a JSON string of
     * source, ver, scene and dest.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1004")
    @POST("/m-stock/service/private")
    void getOtcHoldAdr(@FieldMap Map<String, String> params, ResponseCallback<OTCHoldAdr> callback);

    /**
     * Public path; the px, width and height fields are filled by StockApiClient.getBanner.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1005")
    @POST("/m-stock/service/public")
    void getBanner(@FieldMap Map<String, String> params, ResponseCallback<StockBannerModel> callback);

    /**
     * The holding, rank and detail requests all go to the private path and return a generic
     * JsonModel rather than a typed model. Each carries a stockList payload.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1006")
    @POST("/m-stock/service/private")
    void getStockHolding(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1007")
    @POST("/m-stock/service/private")
    void getSelfModel(@FieldMap Map<String, String> params, ResponseCallback<StockSelfModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1008")
    @POST("/m-stock/service/private")
    void getStockRank(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1009")
    @POST("/m-stock/service/private")
    void getStockDetail(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * The news and news-item requests are public, and their params are built from a raw string the
     * caller supplies.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1012")
    @POST("/m-stock/service/public")
    void getStockNews(@FieldMap Map<String, String> params, ResponseCallback<StockNewsEntity> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1013")
    @POST("/m-stock/service/public")
    void getStockNewItem(@FieldMap Map<String, String> params, ResponseCallback<StockNewItem> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1014")
    @POST("/m-stock/service/private")
    void getUserIdentity(@FieldMap Map<String, String> params, ResponseCallback<UserIdentity> callback);

    /**
     * The broker-open and broker-bind lists are fetched from the public path with only source and
     * ver. Saving, signing status and unbinding below go to the private path.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1015")
    @POST("/m-stock/service/public")
    void getBrokerOpen(@FieldMap Map<String, String> params, ResponseCallback<BrokerOpenModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1016")
    @POST("/m-stock/service/public")
    void getBrokerBind(@FieldMap Map<String, String> params, ResponseCallback<BrokerBindModel> callback);

    /**
     * Carries brokerCode, brokerAccount, channel and isValid (as 1 or 0) alongside source and ver.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1017")
    @POST("/m-stock/service/private")
    void saveBrokerBinding(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1018")
    @POST("/m-stock/service/private")
    void getBrokerSigned(@FieldMap Map<String, String> params, ResponseCallback<BrokerSignedModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1019")
    @POST("/m-stock/service/private")
    void unbindBroker(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * The portfolio list is private, while the count for one portfolioId below is public.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1020")
    @POST("/m-stock/service/private")
    void getPortfolio(@FieldMap Map<String, String> params, ResponseCallback<PortfolioModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1021")
    @POST("/m-stock/service/public")
    void getPortfolioNumber(@FieldMap Map<String, String> params, ResponseCallback<PortfolioNumber> callback);

    /**
     * Private; sends portfolioId and isValid exactly as the caller's strings.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1022")
    @POST("/m-stock/service/private")
    void updatePortfolioValidity(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * The market entry, market item and quote requests are public and take a payload string built
     * by the caller.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1023")
    @POST("/m-stock/service/public")
    void getMarketEntry(@FieldMap Map<String, String> params, ResponseCallback<MarketEntry> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1024")
    @POST("/m-stock/service/public")
    void getMarketItem(@FieldMap Map<String, String> params, ResponseCallback<StockMarketItem> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1025")
    @POST("/m-stock/service/public")
    void getStockQuotes(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * Public; the client sends only source and ver.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1029")
    @POST("/m-stock/service/public")
    void getAddedServices(@FieldMap Map<String, String> params, ResponseCallback<StockAddedServiceModel> callback);

    /**
     * Live entries and invest data are public too, and both send the caller's string unchanged as
     * the whole payload.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1031")
    @POST("/m-stock/service/public")
    void getStockLives(@FieldMap Map<String, String> params, ResponseCallback<StockLivesEntry> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1032")
    @POST("/m-stock/service/public")
    void getInvestData(@FieldMap Map<String, String> params, ResponseCallback<StockInvestDataModel> callback);

    /**
     * Private; the trade address is requested with only source and ver.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1033")
    @POST("/m-stock/service/private")
    void getTradeAddress(@FieldMap Map<String, String> params, ResponseCallback<ZXTradeAddress> callback);

    /**
     * Public; sends only source and ver and returns the notice model.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "S1034")
    @POST("/m-stock/service/public")
    void getStockNotice(@FieldMap Map<String, String> params, ResponseCallback<StockNoticeModel> callback);
}
