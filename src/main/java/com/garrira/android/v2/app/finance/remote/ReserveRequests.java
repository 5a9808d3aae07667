/*
 * Sends the reservation-flow requests through ReserveApi: reserve detail, cloud data, recent deals
 * and reservations, check, confirm, create and query, fee computation, payment, investment result
 * and detail, Ljb opening, and message jump targets. Each method obtains a JSON-mode ReserveApi
 * service and forwards its params map and callback to one service method, with no branching,
 * parsing or stored state. All callbacks are raw ResponseCallback, so these signatures do not fix
 * the response model and callers must choose the matching one themselves.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.ReserveApi;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentDealInfoJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentReserveListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCloudDataJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveConfirmJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCreateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveFeeComputeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveMsgSchemaJumpModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class ReserveRequests {

    /**
     * Reserve detail, cloud data and the two recent lists below are plain pass-throughs, and each
     * is told apart only by the ReserveApi method it calls.
     */
    public static void loadReserveDetail(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getReserveDetail(params, callback);
    }

    public static void loadReserveCloudData(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getReserveCloudData(params, callback);
    }

    public static void loadRecentDealInfo(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getRecentDealInfo(params, callback);
    }

    public static void loadRecentReserveList(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getRecentReserveList(params, callback);
    }

    /**
     * Check, confirm and create are separate requests; nothing here enforces an order between
     * them, so any ordering is left to the caller.
     */
    public static void loadReserveCheck(Map<String, String> params, ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.checkReserve(params, callback);
    }

    public static void loadReserveConfirm(Map<String, String> params, final ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.confirmReserve(params, callback);
    }

    /**
     * Creation forwards params to createReserve; any reserve id it returns reaches the caller only
     * through the callback.
     */
    public static void loadReserveCreate(Map<String, String> params, final ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.createReserve(params, callback);
    }

    /**
     * Payment for a reservation goes to ReserveApi.payProductInvest, not to the ProductInvestApi
     * payment endpoints in InvestRequests.loadProductPayment, and no category key is built.
     */
    public static void loadInvestPayment(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.payProductInvest(params, callback);
    }

    /**
     * This calls getInvestSuccessInfo, while loadInvestSuccessResult below calls
     * getInvestSuccessStatus, a separate service method.
     */
    public static void loadInvestSuccess(Map<String, String> params, final ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getInvestSuccessInfo(params, callback);
    }

    /**
     * Product detail goes through ReserveApi whatever the insurance switch says, unlike
     * InvestRouteRequests.loadProductDetailByRoute.
     */
    public static void loadInvestDetail(Map<String, String> params, ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getProductInvestDetail(params, callback);
    }

    public static void loadInvestSuccessResult(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getInvestSuccessStatus(params, callback);
    }

    /**
     * This fetches the Ljb opening details; the opening request itself is loadLjbOpen.
     */
    public static void loadLjbOpenDetail(Map<String, String> params,
            final ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.getLjbOpenDetail(params, callback);
    }

    /**
     * This openLjb belongs to ReserveApi, while InvestRequests.loadOpenLjb calls the
     * ProductInvestApi method of the same name.
     */
    public static void loadLjbOpen(Map<String, String> params,
            ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.openLjb(params, callback);
    }

    /**
     * Reservation results are queried with queryReserve, separately from checkReserve.
     */
    public static void loadReserveResult(Map<String, String> params, ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.queryReserve(params, callback);
    }

    public static void loadReserveFeeCompute(Map<String, String> params,
            ResponseCallback callback) {
        // The fee is computed by the server from the caller's params; no amount is calculated
        // locally.
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        service.computeReserveFee(params, callback);
    }

    public static void loadReserveMsgSchemaJump(Map<String, String> params, ResponseCallback callback) {
        ReserveApi service = ApiClient.requestAs(ReserveApi.class, ApiClient.ResponseType.Json);
        // The jump target for a reservation message is fetched as raw data, and the caller must
        // parse and act on it.
        service.getReserveMsgSchemaJump(params, callback);
    }

}
