/*
 * Static wrappers for charge requests. Each gets the charge service interface from ApiClient with
 * JSON responses and passes the caller's map and typed callback to one endpoint.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ChargeResponseJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class ChargeApi {

    /**
     * Sends the caller's map as is; the result arrives as a ChargeJsonDataModel.
     */
    public static void charge(Map<String, String> paramsMap, ResponseCallback<ChargeJsonDataModel> handler) {
        com.garrira.android.v2.app.api.ChargeApi chargeApi = ApiClient.requestAs(com.garrira.android.v2.app.api.ChargeApi.class, ApiClient.ResponseType.Json);
        chargeApi.loadCharge(paramsMap, handler);
    }

    /**
     * Queries the outcome of a charge; the result arrives as a ChargeResponseJsonDataModel.
     */
    public static void getChargeResult(Map<String, String> params,
                                       ResponseCallback<ChargeResponseJsonDataModel> iResponseCallback) {
        com.garrira.android.v2.app.api.ChargeApi chargeApi = ApiClient.requestAs(com.garrira.android.v2.app.api.ChargeApi.class, ApiClient.ResponseType.Json);
        chargeApi.loadChargeResponse(params, iResponseCallback);
    }
}
