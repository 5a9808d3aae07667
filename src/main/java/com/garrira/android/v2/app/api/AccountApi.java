/*
 * Declares the account-area HTTP calls as a Retrofit 1 interface in which every method returns
 * void and delivers its parsed result asynchronously through the trailing callback. Each GET goes
 * under /api/m-my/service and takes no parameters, a @QueryMap, or a single category query. Each
 * POST is form-encoded, with its @FieldMap entries sent as the form body. Fifteen of the twenty
 * POSTs use /mapp/service/private or /mapp/service/v2/private with identical request lines, so the
 * requestCode value in CustomAnnotation is what tells those operations apart.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountAssetSingleModuleModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillStatus;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountIncomeModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountRecommendBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.ActivityRecommendJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetsAnalyticsModel;
import com.garrira.android.v2.app.api.entity.myaccount.AvailableAmountInfoModel;
import com.garrira.android.v2.app.api.entity.myaccount.BXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.BuyBackNamesModel;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.EXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.HuiXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.IncomesAnalyticsDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.api.entity.myaccount.MyAccountInvestListFilterModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.TokenJsonModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * getAccountWithCallback is the only call here that takes a RawCallback instead of a typed
 * ResponseCallback. getFilterSorts is the only one with a named query parameter, category. Four
 * GETs on different paths return AccountAssetSingleModuleModel, getFilterSorts and
 * getFilterSortsByMonth share FilterSortsGson, and three calls return only the base JsonModel. Any
 * change to one of these models touches every call that returns it. The path, not the method name,
 * identifies each endpoint.
 */
public interface AccountApi {
    /**
     * 获取账户信息
     */
    @GET("/api/m-my/service/account/accountInfo")
    void getAccountBusiness(ResponseCallback<AccountBusinessModel> callback);

    /**
     * 活动推荐
     */
    @CustomAnnotation(key = "requestCode", value = "M3112")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getActivityRecommend(@FieldMap Map<String, String> params, ResponseCallback<ActivityRecommendJsonModel> callback);

    /**
     * 获取T0开通信息
     */
    @GET("/api/m-my/service/account/getT0OpenInfo")
    void getLjbPromotion(ResponseCallback<CheckLjbPromotionJsonDataModel> callback);

    /**
     * 请求银行卡的信息
     */
    @CustomAnnotation(key = "requestCode", value = "M6126")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankAccount(@FieldMap Map<String, String> params, ResponseCallback<PABankAccountJsonModel> callback);

    /**
     * 账户推荐信息
     */
    @CustomAnnotation(key = "requestCode", value = "M6075")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAccountRecommend(@FieldMap Map<String, String> params, ResponseCallback<AccountRecommendBusinessModel> callback);

    /**
     * token请求
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M8058")
    @POST("/mapp/service/private")
    void getToken(@FieldMap Map<String, String> params, ResponseCallback<TokenJsonModel> callback);

    /**
     * 我的投资，条件筛选项
     */
    @CustomAnnotation(key = "requestCode", value = "M6062")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestListFilter(@FieldMap Map<String, String> params, ResponseCallback<MyAccountInvestListFilterModel> callback);

    /**
     * 我的投资列表
     */
    @CustomAnnotation(key = "requestCode", value = "M6059")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAccountInvestList(@FieldMap Map<String, String> params, ResponseCallback<AccountInvestListBusinessModel> callback);

    /**
     * 获取质押回购额度
     */
    @GET("/api/m-my/service/account/getPledgeRePurchase")
    void getLimitAmount(ResponseCallback<LimitAmountModel> callback);

    /**
     * 资产分析数据
     */
    @CustomAnnotation(key = "requestCode", value = "M6060")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAssetsAnalytics(@FieldMap Map<String, String> params, ResponseCallback<AssetsAnalyticsModel> callback);

    /**
     * 其他资产
     */
    @GET("/api/m-my/service/account/getOtherAsset")
    void getAssetSummaryModule(ResponseCallback<AccountAssetSingleModuleModel> callback);

    /**
     * 资产兑换
     */
    @GET("/api/m-my/service/account/getAssetExchange")
    void getAssetDetailModule(ResponseCallback<AccountAssetSingleModuleModel> callback);

    /**
     * 投资服务
     */
    @GET("/api/m-my/service/account/getInvestService")
    void getAssetRiskModule(ResponseCallback<AccountAssetSingleModuleModel> callback);

    /**
     * 活动奖励
     */
    @GET("/api/m-my/service/account/getActivityReward")
    void getAssetStatusModule(ResponseCallback<AccountAssetSingleModuleModel> callback);

    /**
     * 检查月度账单状态
     */
    @GET("/api/m-my/service/account/checkMonthAccount")
    void getAccountBillStatus(ResponseCallback<AccountBillStatus> callback);

    /**
     * 获取月度账单
     */
    @GET("/api/m-my/service/account/openMonthAccount")
    void getAccountBill(@QueryMap Map<String, String> params, ResponseCallback<AccountBillModel> callback);

    /**
     * 获取收益明细
     */
    @GET("/api/m-my/service/account/getIncomeDetail")
    void getAccountIncome(@QueryMap Map<String, String> params, ResponseCallback<AccountIncomeModel> callback);

    /**
     * 获取收益类型
     */
    @GET("/api/m-my/service/account/getIncomeType")
    void getFilterSortsByMonth(@QueryMap Map<String, String> params, ResponseCallback<FilterSortsGson> callback);

    /**
     * v2私有请求
     */
    @CustomAnnotation(key = "requestCode", value = "M6100")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getStatusResult(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * 发送银行卡认证的请求
     */
    @FormUrlEncoded
    @POST("/service/bank/authentication")
    void getAccountWithCallback(@FieldMap Map<String, String> params, RawCallback callback);

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M3202")
    @POST("/mapp/service/private")
    void getRealNameAuth(@FieldMap Map<String, String> params, ResponseCallback<GATRealNameAuthJsonDataModel> callback);

    /**
     * 获取资产控制安全通道
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/security/getSecurityChannels")
    void getAssetControlChannel (@FieldMap Map<String, String> params, ResponseCallback<AssetControlSecChannelModel> callback);

    /**
     * 资产控制安全鉴权
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/security/securityAuth")
    void commitAssetControl (@FieldMap Map<String, String> params, ResponseCallback<AssetControlSecCommitModel> callback);

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/security/changePhoneNo")
    void getOperationResult (@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * 获取PayUnion信息
     */
    @CustomAnnotation(key = "requestCode", value = "M7324")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getPayUnion (@FieldMap Map<String, String> params, ResponseCallback<PayUnionJsonModel> callback);

    /**
     * 请求回购列表
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/buyback/list")
    void getHuiXiangList(@FieldMap Map<String, String> params, ResponseCallback<HuiXiangListModel> callback);

    /**
     * 获取回购名单
     */
    @GET("/api/m-my/service/buyback/nameList")
    void getBuyBackNames(ResponseCallback<BuyBackNamesModel> callback);

    /**
     * 获取可用总金额
     */
    @GET("/api/m-my/service/account/getAvailableTotalAmount")
    void getAvailableAmount(ResponseCallback<AvailableAmountInfoModel> callback);

    /**
     * 获取回购条件筛选项
     */
    @GET("/api/m-my/service/buyback/filter")
    void getFilterSorts(@Query("category")String category, ResponseCallback<FilterSortsGson> callback);

    /**
     * 获取银行卡信息
     */
    @CustomAnnotation(key = "requestCode", value = "M9000")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankAccountV2(@FieldMap Map<String, String> params, ResponseCallback<PABankAccountJsonModelV2> callback);

    /**
     * 私有请求
     */
    @CustomAnnotation(key = "requestCode", value = "M9001")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitOperation(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * 收益分析数据
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6074")
    @POST("/mapp/service/private")
    void getIncomesAnalytics(@FieldMap Map<String, String> params, ResponseCallback<IncomesAnalyticsDataModel> callback);

    /**
     * 请求E享列表
     */
    @CustomAnnotation(key = "requestCode", value = "M3205")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getEXiangList (@FieldMap Map<String, String> params, ResponseCallback<EXiangListModel> callback);

    /**
     * 请求B享列表
     */
    @CustomAnnotation(key = "requestCode", value = "M3070")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getBXiangList (@FieldMap Map<String, String> params, ResponseCallback<BXiangListModel> callback);
}
