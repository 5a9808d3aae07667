/*
 * Declares the Retrofit 1 callback-style endpoints for fund features: recommendations, the invest
 * flow, the user's fund holdings, periodical (定投) investing, super currency funds, search and H5
 * configuration. Every method form-encodes its parameter map into a POST body and returns nothing.
 * The reply arrives later through the ResponseCallback, parsed into the model named by its type
 * parameter. Three methods post to /mapp-jijin/service/public and the rest share
 * /mapp-jijin/service/private. Apart from the path and the callback type, the requestCode value on
 * each CustomAnnotation is what tells one method's annotations from another's.
 */
package com.garrira.android.v2.fund.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ProductBatchInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestAssignedAmountJsonDataModel;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5ConfigurationModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestCreateJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestOperateRecordModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordDetailJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordListJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.FundSearch;
import com.garrira.android.v2.app.api.entity.fund.MyFundJsonModel;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Form field names come from the map keys, not from the Java parameter names, so renaming a
 * parameter changes nothing on the wire.
 */
public interface FundApi {
    /**
     * Uses the public path, like searchFund and queryOnlineH5Configuration; request code M6021 is
     * the only one here outside the M11xxx range besides F1001.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/public")
    @CustomAnnotation(key = "requestCode", value = "M6021")
    void queryRecommendation(@FieldMap Map<String, String> bannerParams,
                             ResponseCallback<FundRecommendation> bannerCallback);

    /**
     * First of five methods, with codes M11019 to M11023, that also put spCategory in the URL
     * query. With encodeValue false the category is appended exactly as given, so it must already
     * be URL-safe; a value containing & or = would split into extra query parameters.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11019")
    void queryInvestPreCheck(@Query(value = "spCategory", encodeValue = false) String productCategory,
                             @FieldMap Map<String, String> getInvestPreCheckParams,
                             ResponseCallback<ProductInvestPreCheckJsonDataModel> callBack);

    /**
     * Same query-plus-form shape as queryInvestPreCheck; only the request code M11020 and the
     * reply model differ.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11020")
    void queryInvestDetail(@Query(value = "spCategory", encodeValue = false) String productCategory,
                           @FieldMap Map<String, String> getInvestDetailParams,
                           ResponseCallback<ProductInvestDetailJsonDataModel> callBack);

    /**
     * Has no spCategory query, so everything it sends travels in the form map; FundLegacyApi
     * declares the same M11001 code against the /mapp path.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11001")
    void queryAssignedAmount(@FieldMap Map<String, String> getAssignedAmountParams,
                             ResponseCallback<ProductOTInvestAssignedAmountJsonDataModel> callBack);

    /**
     * Payment step of the spCategory group, request code M11021; the category must be URL-safe for
     * the same reason as in queryInvestPreCheck.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11021")
    void queryInvestPayment(@Query(value = "spCategory", encodeValue = false) String productCategory,
                            @FieldMap Map<String, String> getInvestPaymentParams,
                            ResponseCallback<ProductInvestPaymentJsonDataModel> callBack);

    /**
     * One form map for the whole batch produces one ProductBatchInvestJsonDataModel reply.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11002")
    void batchInvest(@FieldMap Map<String, String> batchInvestParams,
                     ResponseCallback<ProductBatchInvestJsonDataModel> callBack);

    /**
     * Request code M11022. Its map is named confirmInvestParams, but it is unrelated to
     * confirmInvest further down, which sends M11025 and gets only a generic JsonModel back.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11022")
    void submitInvest(@Query(value = "spCategory", encodeValue = false) String productCategory,
                      @FieldMap Map<String, String> confirmInvestParams,
                      ResponseCallback<ProductInvestJsonDataModel> callBack);

    /**
     * Holdings query M11004; FundLegacyApi has an identical declaration on the /mapp path.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11004")
    void queryMyFund(@FieldMap Map<String, String> myFundParams,
                     ResponseCallback<MyFundJsonModel> callBack);

    /**
     * Last of the spCategory group, request code M11023.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11023")
    void queryInvestSuccess(@Query(value = "spCategory", encodeValue = false) String productCategory,
                            @FieldMap Map<String, String> getInvestSuccessParams,
                            ResponseCallback<ProductInvestSuccessJsonDataModel> callBack);


    // 定投--------start
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11009")
    void queryPeriodicalInvest(@FieldMap Map<String, String> investParams,
                           ResponseCallback<FundPeriodicalInvestJsonModel> callBack);
    /**
     * The periodical codes run from M11008 to M11015 but are declared out of numeric order, so
     * match on the code, not the position.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11012")
    void queryPeriodicalRecordList(@FieldMap Map<String, String> sipRecord,
                               ResponseCallback<FundPeriodicalInvestRecordListJsonModel> callBack);//总的Model

    /**
     * Request code M11011 is one lower than the record list's M11012 even though it is declared
     * after it.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11011")
    void queryPeriodicalRecordDetail(@FieldMap Map<String, String> sipDetail,
                                 ResponseCallback<FundPeriodicalInvestRecordDetailJsonModel> callBack);//返回的json数据

    /**
     * Creation returns its own typed model, while cancel, pause and the status check return bare
     * JsonModel.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11010")
    void createPeriodicalInvest(@FieldMap Map<String, String> sipCreate,
                            ResponseCallback<FundPeriodicalInvestCreateJsonModel> callBack);

    /**
     * Because the callback is typed JsonModel, no cancel-specific payload is parsed from the
     * reply.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11013")
    void cancelPeriodicalInvest(@FieldMap Map<String, String> sipCancel,
                            ResponseCallback<JsonModel> callBack);//终止定投用的response

    /**
     * Request code M11015, the highest in the periodical group.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11015")
    void queryPeriodicalOperateRecord(@FieldMap Map<String, String> sipRecordModify,
                                   ResponseCallback<FundPeriodicalInvestOperateRecordModel> callBack);

    /**
     * Request code M11008 is declared here, near the end of the group, although it is the lowest
     * code in it.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11008")
    void checkInvestStatus(@FieldMap Map<String, String> sipCheckAccout,
                             ResponseCallback<JsonModel> callBack);//检查定投产品状态接口

    /**
     * Takes a map named sipCancel like cancelPeriodicalInvest, but sends M11014 instead of M11013;
     * swapping the two methods swaps pause and terminate.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11014")
    void pausePeriodicalInvest(@FieldMap Map<String, String> sipCancel,
                               ResponseCallback<JsonModel> callBack);//暂停定投用的response

    //定投------end

    //超级货币基金--start
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11016")
    void querySuperCurrencyFund(@FieldMap Map<String, String> queryMySuperCurrencyFundListParams,
                                ResponseCallback<MySuperCurrencyFundJsonModel> callBack);
    //超级货币基金--end

    /*定投开通确认协议  */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11025")
    void confirmInvest(@FieldMap Map<String, String > confirmInvestInfo,
                         ResponseCallback<JsonModel> callBack);

    /* 基金搜索接口．*/
    @FormUrlEncoded
    @POST("/mapp-jijin/service/public")
    @CustomAnnotation(key = "requestCode", value = "M11027")
    void searchFund(@FieldMap Map<String, String> keyword,
                         ResponseCallback<FundSearch> callBack);

    /**
     * Reply is the generic JsonModel, so callers get no typed action data.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11029")
    void queryInvestAction(@FieldMap Map<String, String> getInvestActionParams,
                           ResponseCallback<JsonModel> callBack);

    /**
     * Request code F1001 is the only one not starting with M; it goes to the public path.
     */
    @FormUrlEncoded
    @POST("/mapp-jijin/service/public")
    @CustomAnnotation(key = "requestCode", value = "F1001")
    void queryOnlineH5Configuration(@FieldMap Map<String, String> onLineConfigurationParams,
                        ResponseCallback<FundOnlineH5ConfigurationModel> callBack);
}
