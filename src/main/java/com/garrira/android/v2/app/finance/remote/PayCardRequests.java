/*
 * Sends the pay-card plan requests: introduction, plan list, plan detail, settings, operation and
 * auto-transfer records, credit-card repayment amounts, next debit date, creation status, project
 * lists and contracts. Each method makes one call to a JSON-mode service from ApiClient.requestAs
 * and forwards its map and callback; most go to PayCardApi, but plan deletion goes to
 * ReservedPlanApi. requestAs is called for every request, and nothing is stored between calls.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.PayCardApi;
import com.garrira.android.v2.app.api.ReservedPlanApi;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.CreditCardRepaymentAmountDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardContractDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardIntroduceDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardNextDateDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanDetailDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailInvestRecordDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailOperationRecordDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.codec.UrlBuilder;

import java.util.Map;

/**
 * This class has only static methods and no state.
 */
public class PayCardRequests {

    /**
     * 薪金计/理财计详情
     */
    public static void loadPayCardIntroduce(Map<String, String> params, ResponseCallback<PayCardIntroduceDataModel> callback) {
        // The introduction params are forwarded unchanged to fetchPayCardIntroduce.
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardIntroduce(params, callback);
    }

    /**
     * 计划列表
     */
    public static void loadPayCardPlanList(ResponseCallback<PayCardPlanListDataModel> callback) {
        // The plan list takes no caller input, so an empty JSON object "{}" is converted by
        // buildParams so that the request still carries a parameter map.
        Map<String, String> jsonStr = UrlBuilder.buildParams("{}");
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardPlanList(jsonStr, callback);
    }

    /**
     * 计划删除接口
     */
    public static void loadReservedCrudResult(Map<String, String> params, ResponseCallback<ReservedCrudResultJsonModel> callback) {
        // Deletion calls ReservedPlanApi.cancelReservedPlan, the same service method that
        // ReservedPlanRequests.loadReservedCrudResultById uses, so both share one endpoint and one
        // result model.
        ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json).cancelReservedPlan(params, callback);
    }

    /**
     * 计划详情接口
     */
    public static void loadPayCardPlanDetail(Map<String, String> params, ResponseCallback<PayCardPlanDetailDataModel> callback) {
        // Plan detail, settings and the two record lists below each forward params unchanged to
        // their own PayCardApi method.
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardPlanDetail(params, callback);
    }

    /**
     * 获取设置页面基本信息
     */
    public static void loadPayCardSettings(Map<String, String> params, ResponseCallback<PayCardSettingDataModel> callback) {
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardSettings(params, callback);
    }

    /**
     * 计划操作记录接口
     */
    public static void loadPlanOperationRecords(Map<String, String> params, ResponseCallback<PlanDetailOperationRecordDataModel> callback) {
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPlanOperationRecords(params, callback);
    }

    /**
     * 活期计划自动转出记录
     */
    public static void loadPlanInvestRecords(Map<String, String> params, ResponseCallback<PlanDetailInvestRecordDataModel> callback) {
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPlanInvestRecords(params, callback);
    }

    /**
     * 信用卡还款类关联详情
     */
    public static void loadCreditCardRepaymentAmount(Map<String, String> params, ResponseCallback<CreditCardRepaymentAmountDataModel> callback) {
        // The repayment amount for a linked credit card is fetched with the caller's params as
        // given.
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchCreditCardRepaymentAmount(params, callback);
    }

    /**
     * 获取计划下次扣款日
     */
    public static void loadPayCardNextDate(Map<String, String> params, ResponseCallback<PayCardNextDateDataModel> callback) {
        // The next debit date comes from a separate request; nothing here ties it to a plan detail
        // call.
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardNextDate(params, callback);
    }

    /**
     * 查询创建状态
     */
    public static void loadPayCardSuccess(Map<String, String> params, ResponseCallback<PayCardSuccessDataModel> callback) {
        // Creation status is queried with the caller's params, so the caller decides when and how
        // often to poll.
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json).fetchPayCardSuccess(params, callback);
    }

    /**
     * isInvestSuccess为false获取活期计划holding projectlist
     * isInvestSuccess为true补全地址后获取 计划维度的project
     */
    public static void loadPayCardByFlag(Map<String, String> params, boolean isInvestSuccess, ResponseCallback callback) {
        // The callback is raw because the response model depends on the flag: true fetches the
        // investment project list and false fetches the holding project list, and the caller must
        // parse the result accordingly.
        PayCardApi apiClient = ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json);
        if (isInvestSuccess) {
            apiClient.fetchPCInvestProjectList(params, callback);
        } else {
            apiClient.fetchPCHoldingProjectList(params, callback);
        }
    }

    /**
     * Fetches the contract data into PayCardContractDataModel, passing params through unchanged.
     */
    public static void loadPayCardContract(Map<String, String> params, ResponseCallback<PayCardContractDataModel> callback) {
        ApiClient.requestAs(PayCardApi.class, ApiClient.ResponseType.Json)
                .fetchPayCardContract(params, callback);
    }

}
