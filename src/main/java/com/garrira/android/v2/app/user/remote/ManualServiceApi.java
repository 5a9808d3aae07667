/*
 * Manual-service requests. Each method calls one endpoint of the ManualServiceApi interface on a
 * JSON-typed proxy from ApiClient.requestAs, passing the caller's params map and ResponseCallback.
 * It returns at once, and the typed model arrives later in the callback. The methods do not depend
 * on each other. The endpoint interface is named with its full package because this class shares
 * its simple name.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.v2.app.api.entity.user.CommonContentModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceApplyModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceChangePhoneModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class ManualServiceApi {
    /**
     * Calls requestManualServicePreCheck. The other methods likewise map to requestManualService
     * plus their action, except getCommonContent.
     */
    public static void preCheckService(Map<String, String> params, ResponseCallback<ManualServicePreCheckModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestManualServicePreCheck(params, callback);
    }

    public static void changePhoneService(Map<String, String> params, ResponseCallback<ManualServiceChangePhoneModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestManualServiceChangePhone(params, callback);
    }

    public static void uploadServiceMaterial(Map<String, String> params, ResponseCallback<ManualServiceUploadModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestManualServiceUpload(params, callback);
    }

    public static void applyService(Map<String, String> params, ResponseCallback<ManualServiceApplyModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestManualServiceApply(params, callback);
    }

    /**
     * Pairs with requestManualServicePayUnionResult and yields a ManualServicePayUnionResultModel.
     */
    public static void getPayUnionResult(Map<String, String> params, ResponseCallback<ManualServicePayUnionResultModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestManualServicePayUnionResult(params, callback);
    }

    /**
     * Calls requestCommonContent, the one endpoint here without the ManualService prefix.
     */
    public static void getCommonContent(Map<String, String> params, ResponseCallback<CommonContentModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ManualServiceApi.class, ApiClient.ResponseType.Json).requestCommonContent(params, callback);
    }
}
