/*
 * Declares the pay card requests. Each is an asynchronous form post to the private service path,
 * told apart by its requestCode. Each of the twelve methods decodes into its own model type, and
 * no two share one. The ResponseCallback type parameter picks the model, so a caller can't compile
 * a call against another method's model.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.paycard.CreditCardRepaymentAmountDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCHoldingProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCInvestProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardIntroduceDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardNextDateDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanDetailDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailInvestRecordDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailOperationRecordDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PayCardApi {

    /**
     * The interface fixes only path, encoding and request code; every business field, such as a
     * card or plan identifier, must be put into the caller's map.
     */
    @CustomAnnotation(key = "requestCode", value = "M3152")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchCreditCardRepaymentAmount(@FieldMap Map<String, String> param, ResponseCallback<CreditCardRepaymentAmountDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3153")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardIntroduce(@FieldMap Map<String, String> param, ResponseCallback<PayCardIntroduceDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3154")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardPlanList(@FieldMap Map<String, String> param, ResponseCallback<PayCardPlanListDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3158")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardSettings(@FieldMap Map<String, String> param, ResponseCallback<PayCardSettingDataModel> responseCallback);

    /**
     * fetchPlanInvestRecords and fetchPlanOperationRecords take the same map shape but decode into
     * different record models, and the callback type keeps each call paired with its own one.
     */
    @CustomAnnotation(key = "requestCode", value = "M3159")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPlanInvestRecords(@FieldMap Map<String, String> param, ResponseCallback<PlanDetailInvestRecordDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3160")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPlanOperationRecords(@FieldMap Map<String, String> param, ResponseCallback<PlanDetailOperationRecordDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3161")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardNextDate(@FieldMap Map<String, String> param, ResponseCallback<PayCardNextDateDataModel> responseCallback);


    /**
     * fetchPCInvestProjectList and fetchPCHoldingProjectList differ only in request code and reply
     * model; both take the same kind of map.
     */
    @CustomAnnotation(key = "requestCode", value = "M7346")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPCInvestProjectList(@FieldMap Map<String, String> param, ResponseCallback<PCInvestProjectListDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7347")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPCHoldingProjectList(@FieldMap Map<String, String> param, ResponseCallback<PCHoldingProjectListDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7348")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardContract(@FieldMap Map<String, String> param, ResponseCallback<PayCardContractDataModel> responseCallback);

    /**
     * fetchPayCardPlanDetail returns the plan as a whole; its invest and operation records come
     * from the separate M3159 and M3160 calls.
     */
    @CustomAnnotation(key = "requestCode", value = "M7349")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardPlanDetail(@FieldMap Map<String, String> param, ResponseCallback<PayCardPlanDetailDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7401")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchPayCardSuccess(@FieldMap Map<String, String> param, ResponseCallback<PayCardSuccessDataModel> responseCallback);

}
