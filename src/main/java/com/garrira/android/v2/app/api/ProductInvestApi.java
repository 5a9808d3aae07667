package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestMenuDataModel;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestStatusDataModel;
import com.garrira.android.v2.app.api.entity.finance.CommonApplyCancelModel;
import com.garrira.android.v2.app.api.entity.finance.LHBCancelModel;
import com.garrira.android.v2.app.api.entity.finance.LJBShowUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.OtpValidateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.PhoneConfirmJsonData;
import com.garrira.android.v2.app.api.entity.finance.PrivateEquityCancelModel;
import com.garrira.android.v2.app.api.entity.finance.ProductDetailModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.SetTradePwdResultModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 投资相关
 */
public interface ProductInvestApi {

    /**
     * 获得投资前验证信息
     */
    @CustomAnnotation(key = "requestCode", value = "M3034")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestPreCheck(@Query(value = "spCategory", encodeValue = false) String spCategory, @FieldMap Map<String, String> data, ModelCallback<ProductInvestPreCheckJsonDataModel> callback);

    /**
     * 获取产品详情
     */
    @CustomAnnotation(key = "requestCode", value = "M4100")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getProductDetail(@FieldMap Map<String, String> data, ModelCallback<ProductDetailModel> callback);

    /**
     * 提交收货地址
     */
    @CustomAnnotation(key = "requestCode", value = "M3035")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void submitInvestAddress(@FieldMap Map<String, String> data, ModelCallback<ProductInvestSubmitAddressJsonDataModel> callback);

    /**
     * 点击我要投资
     */
    @CustomAnnotation(key = "requestCode", value = "M3030")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestDetail(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestDetailJsonDataModel> callback);

    /**
     * 获取产品风险信息
     */
    @CustomAnnotation(key = "requestCode", value = "M3097")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getProductRisk(@FieldMap Map<String, String> data, ModelCallback<ProductRiskJsonDataModel> callback);


    /**
     * 点击确认投资
     */
    @CustomAnnotation(key = "requestCode", value = "M3037")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestPayment(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestPaymentJsonDataModel> callback);

    /*
    * 设置交易密码用户确认
    * */
    @CustomAnnotation(key = "requestCode", value = "M3094")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void confirmPhone(@FieldMap Map<String, String> data, ModelCallback<PhoneConfirmJsonData> callback);

	/*
	 * 投资
	 */
    @CustomAnnotation(key = "requestCode", value = "M3032")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvest(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestJsonDataModel> callback);

    /*
    * 设置OTP方式校验码是否有效
    * */
    @CustomAnnotation(key = "requestCode", value = "M3096")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void validateOtp(@FieldMap Map<String, String> data, ModelCallback<OtpValidateJsonDataModel> callback);

	/*
	 * 投资成功
	 */
    @CustomAnnotation(key = "requestCode", value = "M3033")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestSuccess(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestSuccessJsonDataModel> callback);

    /**
     * 自动投标开关初始化
     */
    @CustomAnnotation(key = "requestCode", value = "M3051")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAutoInvest(@FieldMap Map<String, String> data, ModelCallback<AutoInvestDataModel> callback);

    /**
     * 投资前校验
     */
    @CustomAnnotation(key = "requestCode", value = "M3036")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void recheckInvest(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestPreCheckJsonDataModel> callback);

    /**
     * 自动投标查询二次促活状态
     */
    @CustomAnnotation(key = "requestCode", value = "M3052")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAutoInvestStatus(@FieldMap Map<String, String> data, ModelCallback<AutoInvestStatusDataModel> callback);

    /**
     * 终极投资检测未认证用户
     */
    @CustomAnnotation(key = "requestCode", value = "M7570")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void preCheckInvestV2(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestPreCheckJsonDataModel> callback);

    /**
     * 自动投标状态初始化获得详情
     */
    @CustomAnnotation(key = "requestCode", value = "M3050")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAutoInvestMenu(@FieldMap Map<String, String> data, ModelCallback<AutoInvestMenuDataModel> callback);

    /**
     * 终极投资-我要投资 (step1)
     */
    @CustomAnnotation(key = "requestCode", value = "M7571")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestDetailV2(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestDetailJsonDataModel> callback);

    /**
     * 自动投标成功查看合同
     */
    @CustomAnnotation(key = "requestCode", value = "M3053")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getAutoInvestContract(@FieldMap Map<String, String> data, ModelCallback<AutoInvestContractDataModel> callback);

    /**
     * 终极投资-确认投资 (step2)
     */
    @CustomAnnotation(key = "requestCode", value = "M7572")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestPaymentV2(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestPaymentJsonDataModel> callback);

    /**
     * 开通流金宝
     */
    @CustomAnnotation(key = "requestCode",value ="M2183")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void openLjb(@FieldMap Map<String,String> data, ModelCallback<OpenLJBDataModel> callback);

    /**
     * 终极投资-我要投资 (step3)
     */
    @CustomAnnotation(key = "requestCode", value = "M7573")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestV2(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestJsonDataModel> callback);

    /*
    * 终极投资开通流金宝判断是否可以升级
    * */
    @CustomAnnotation(key = "requestCode", value = "M3098")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void showLjbUpgrade(@FieldMap Map<String, String> data, ModelCallback<LJBShowUpgradeJsonDataModel> callback);

	/*
	 * 投资成功
	 */
    @CustomAnnotation(key = "requestCode", value = "M7574")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void getInvestSuccessV2(@Query(value = "spCategory", encodeValue = false) String category, @FieldMap Map<String, String> data, ModelCallback<ProductInvestSuccessJsonDataModel> callback);

    /*
    * 终极投资点击确认升级，开通流金宝
    * */
    @CustomAnnotation(key = "requestCode", value = "M3099")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void upgradeLjb(@FieldMap Map<String, String> data, ModelCallback<LJBUpgradeJsonDataModel> callback);

    /**
     * 三期投资升级---产品详情
     */
    @CustomAnnotation(key = "requestCode", value = "M7028")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void preCheckInvestV3(@FieldMap Map<String, String> data, ModelCallback<ProductInvestPreCheckJsonDataModel> callback);

    /**
     * 三期投资升级---立即投资
     */
    @CustomAnnotation(key = "requestCode", value = "M7029")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestDetailV3(@FieldMap Map<String, String> data, ModelCallback<ProductInvestDetailJsonDataModel> callback);

    /**
     * 三期投资升级---投资成功
     */
    @CustomAnnotation(key = "requestCode", value = "M7030")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestSuccessV3(@FieldMap Map<String, String> data, ModelCallback<ProductInvestSuccessJsonDataModel> callback);
    
    /**
     * 三期终极流金宝判断升级数据接口
     */
    @CustomAnnotation(key = "requestCode", value = "M7075")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void showLjbUpgradeV2(@FieldMap Map<String, String> data, ModelCallback<LJBShowUpgradeJsonDataModel> callback);
    
    /* 
     * 三期终极流金宝升级接口 
     */
    @CustomAnnotation(key = "requestCode", value = "M7076")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void upgradeLjbV2(@FieldMap Map<String, String> data, ModelCallback<LJBUpgradeJsonDataModel> callback);

    /**
     * 取消私募股权申请
     */
    @CustomAnnotation(key = "requestCode", value = "M7005")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void cancelPrivateEquity(@FieldMap Map<String, String> data, ModelCallback<PrivateEquityCancelModel> callback);

    /**
     * 取消零花宝预约申请  投资终极接口
     */
    @CustomAnnotation(key = "requestCode", value = "M8094")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void cancelLhb(@FieldMap Map<String, String> data, ModelCallback<LHBCancelModel> callback);

    /**
     * 通用的预约申请取消接口 精品理财、人群定向标的、权益配售、私募股权
     */
    @CustomAnnotation(key = "requestCode", value = "M7778")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void cancelCommonApply(@FieldMap Map<String, String> data, ModelCallback<CommonApplyCancelModel> callback);

    /**
     * 设置交易密码
     */
    @CustomAnnotation(key = "requestCode", value = "M7338")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void setTradePassword(@FieldMap Map<String, String> data, ModelCallback<SetTradePwdResultModel> callback);

    /**
     * 计划归还
     */
    @GET("/service/product/collection-plan")
    void getCollectionPlan(@Query("productId") String productId, RawCallback callback);
}
