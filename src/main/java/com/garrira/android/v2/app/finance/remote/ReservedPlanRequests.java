/*
 * Sends the reserved-plan requests through ReservedPlanApi: plan info, create, update and cancel,
 * next fire date, a single product and the product list, and investment detail and records. Each
 * method obtains a JSON-mode service and forwards params and a typed callback to one service
 * method, without branching or state. Because the callbacks are typed, each call is tied to a
 * single response model, unlike the raw callbacks in ReserveRequests.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.ReservedPlanApi;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudSidJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestDetail;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestRecordModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedNextFireDate;
import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedSingleProductResultJsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class ReservedPlanRequests {

    /**
     * The final modifier on callback only forbids reassigning it inside this method.
     */
    public static void loadReservedPlanInfo(Map<String, String> params, final ResponseCallback<ReservedPlanInfoJsonModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedPlanInfo(params, callback);
    }

    /**
     * This calls cancelReservedPlan, the same service method
     * PayCardRequests.loadReservedCrudResult uses, and both receive ReservedCrudResultJsonModel.
     */
    public static void loadReservedCrudResultById(Map<String, String> params,
            ResponseCallback<ReservedCrudResultJsonModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.cancelReservedPlan(params, callback);
    }

    public static void loadReservedNextFireDate(Map<String, String> params,
            ResponseCallback<ReservedNextFireDate> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedNextFireDate(params, callback);
    }

    /**
     * Creation goes to createReservedPlan and returns ReservedCrudSidJsonModel rather than the
     * result model used by update and cancel.
     */
    public static void loadReservedCrudSid(Map<String, String> params,
            ResponseCallback<ReservedCrudSidJsonModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.createReservedPlan(params, callback);
    }

    /**
     * Update goes to updateReservedPlan and returns the same ReservedCrudResultJsonModel as
     * cancel, so one handler can serve both.
     */
    public static void submitReservedCrudResult(Map<String, String> params,
            ResponseCallback<ReservedCrudResultJsonModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.updateReservedPlan(params, callback);
    }

    /**
     * This fetches one product; loadReservedProductsList below fetches the list through a
     * different service method.
     */
    public static void loadReservedProduct(Map<String, String> params,
            ResponseCallback<ReservedSingleProductResultJsonModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedSingleProduct(params, callback);
    }

    public static void loadReservedProductsList(Map<String, String> params,
            ResponseCallback<ReservedProductsListModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedProductsList(params, callback);
    }

    public static void loadReservedInvestDetail(Map<String, String> params,
            ResponseCallback<ReservedInvestDetail> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedInvestDetail(params, callback);
    }

    /**
     * Investment records come from getReservedInvestRecord, separately from the single investment
     * detail above.
     */
    public static void loadReservedInvestRecords(Map<String, String> params,
            ResponseCallback<ReservedInvestRecordModel> callback) {
        ReservedPlanApi service = ApiClient.requestAs(ReservedPlanApi.class, ApiClient.ResponseType.Json);
        service.getReservedInvestRecord(params, callback);
    }

}
