/*
 * Declares the bank card requests: payment channels and card lists, bind info and transfer
 * binding, salary card password checks, quick-unbind validation and card limit changes. Every
 * method form-POSTs the caller's field map to the one private service path with its own
 * requestCode annotation, and hands its typed result to a ModelCallback. The limit-change calls
 * are labelled as steps, but nothing here enforces their order. Callers must first get the
 * limit-change way, then apply, and query the result themselves.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.finance.QuickBindValidateModel;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitWayModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.SalaryCardPwdCheckDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.TransferBindDataModel;
import com.garrira.android.v2.app.api.entity.user.BankCardChannelModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface BankCardApi {

    @CustomAnnotation(key = "requestCode", value = "M3009")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankCardChannels(@FieldMap Map<String, String> fieldMap, ModelCallback<BankCardChannelModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M3012")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getPayUnionInfo(@FieldMap Map<String, String> fieldMap, ModelCallback<PayUnionJsonModel> callback);

    /**
     * The result type is the generic JsonModel, so this response is not mapped to a card-specific
     * type here. getUpdateLimitResult at the end is declared the same way.
     */
    @CustomAnnotation(key = "requestCode", value = "M3013")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankCardBindInfo(@FieldMap Map<String, String> fieldMap, ModelCallback<JsonModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M3016")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void bindTransferCard(@FieldMap Map<String, String> fieldMap, ModelCallback<TransferBindDataModel> callback);

    /**
     * getBankCardList and getBankCardSummary both return card listings, but they use different
     * request codes and parse into different models (BankCardListDataModel and BankCardListModel).
     * Changing which one a screen calls also changes the model its callback must accept.
     */
    @CustomAnnotation(key = "requestCode", value = "M3155")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankCardList(@FieldMap Map<String, String> fieldMap, ModelCallback<BankCardListDataModel> callback);

    /**
     * No request fields are declared here or anywhere else in this interface. Whatever the server
     * needs, such as card identifiers, must be placed in the map by the caller.
     */
    @CustomAnnotation(key = "requestCode", value = "M7317")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBankCardSummary(@FieldMap Map<String, String> fieldMap, ModelCallback<BankCardListModel> callback);

    /**
     * 工资卡功能检查与变更密码检查
     */
    @CustomAnnotation(key = "requestCode", value = "M3157")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void checkSalaryCardPwd(@FieldMap Map<String, String> fieldMap, ModelCallback<SalaryCardPwdCheckDataModel> callback);

    /**
     * 快捷解绑第一步——验证信息
     */
    @CustomAnnotation(key = "requestCode", value = "M8119")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void validateQuickBind(@FieldMap Map<String, String> fieldMap, ModelCallback<QuickBindValidateModel> callback);

    /**
     * 修改卡限额第一步——获取修改卡限额方式: 智能支付/全面回款
     */
    @CustomAnnotation(key = "requestCode", value = "M8120")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getUpdateLimitWay(@FieldMap Map<String, String> fieldMap, ModelCallback<UpdateLimitWayModel> callback);

    /**
     * 修改卡限额第一步——申请修改卡限额---全面回款
     */
    @CustomAnnotation(key = "requestCode", value = "M8121")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void applyUpdateLimit(@FieldMap Map<String, String> fieldMap, ModelCallback<UpdateLimitApplyModel> callback);

    /**
     * 智能支付修改卡限额——查询状态
     */
    @CustomAnnotation(key = "requestCode", value = "M8122")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getUpdateLimitResult(@FieldMap Map<String, String> fieldMap, ModelCallback<JsonModel> callback);
}
