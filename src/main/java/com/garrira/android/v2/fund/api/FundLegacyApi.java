/*
 * Declares a subset of the fund endpoints against the older /mapp/service paths instead of
 * /mapp-jijin/service. Each method repeats the request code, form map type and callback model of
 * its same-named counterpart in FundApi, so a caller moving between the two interfaces changes
 * only the path. It has none of the spCategory invest-flow methods, and no search, super currency
 * fund or H5 configuration calls.
 */
package com.garrira.android.v2.fund.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ProductBatchInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestAssignedAmountJsonDataModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestCreateJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestOperateRecordModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordDetailJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordListJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.MyFundJsonModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * A map built for a FundApi call produces the same form body here; only the URL path differs.
 */
public interface FundLegacyApi {
    /**
     * The only public-path call in this interface, with the same M6021 code as
     * FundApi.queryRecommendation.
     */
    @FormUrlEncoded
    @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M6021")
    void queryRecommendation(@FieldMap Map<String, String> bannerParams,
                             ResponseCallback<FundRecommendation> bannerCallback);

    /**
     * M11001 and M11002 stand alone here; the pre-check, detail, payment, submit and success steps
     * exist only in FundApi.
     */
    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11001")
    void queryAssignedAmount(@FieldMap Map<String, String> getAssignedAmountParams,
                             ResponseCallback<ProductOTInvestAssignedAmountJsonDataModel> callBack);
    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11002")
    void batchInvest(@FieldMap Map<String, String> batchInvestParams,
                     ResponseCallback<ProductBatchInvestJsonDataModel> callBack);

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11004")
    void queryMyFund(@FieldMap Map<String, String> myFundParams,
                     ResponseCallback<MyFundJsonModel> callBack);

    // 定投--------start
    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11009")
    void queryPeriodicalInvest(@FieldMap Map<String, String> investParams,
                               ResponseCallback<FundPeriodicalInvestJsonModel> callBack);
    /**
     * The periodical methods from M11008 to M11015 match FundApi's set one for one, including the
     * generic JsonModel replies for cancel, status check and pause.
     */
    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11012")
    void queryPeriodicalRecordList(@FieldMap Map<String, String> sipRecord,
                                   ResponseCallback<FundPeriodicalInvestRecordListJsonModel> callBack);//总的Model

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11011")
    void queryPeriodicalRecordDetail(@FieldMap Map<String, String> sipDetail,
                                     ResponseCallback<FundPeriodicalInvestRecordDetailJsonModel> callBack);//返回的json数据

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11010")
    void createPeriodicalInvest(@FieldMap Map<String, String> sipCreate,
                                ResponseCallback<FundPeriodicalInvestCreateJsonModel> callBack);

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11013")
    void cancelPeriodicalInvest(@FieldMap Map<String, String> sipCancel,
                                ResponseCallback<JsonModel> callBack);//终止定投用的response

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11015")
    void queryPeriodicalOperateRecord(@FieldMap Map<String, String> sipRecordModify,
                                      ResponseCallback<FundPeriodicalInvestOperateRecordModel> callBack);

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11008")
    void checkInvestStatus(@FieldMap Map<String, String> sipCheckAccout,
                           ResponseCallback<JsonModel> callBack);//检查定投产品状态接口

    /**
     * Named map sipCancel but request code M11014, the pause code, not the M11013 terminate code.
     */
    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M11014")
    void pausePeriodicalInvest(@FieldMap Map<String, String> sipCancel,
                               ResponseCallback<JsonModel> callBack);//暂停定投用的response


    //定投------end
}
