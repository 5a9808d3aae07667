/*
 * Thin static wrappers: each builds a JSON-typed proxy of PEComplianceApi through
 * ApiClient.requestAs and passes the caller's params and callback straight through, so results
 * arrive only in the callback.
 */
package com.garrira.android.v2.privateequity.service;

import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceStatusDataModel;
import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceUploadResultDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.privateequity.api.PEComplianceApi;

import java.util.Map;

/** The compliance requests: status (M6071) and the upload of the proofs (M6064). */
public class PEComplianceService {

    public static void fetchComplianceStatus(Map<String, String> params, ResponseCallback<PEComplianceStatusDataModel> callback) {
        // A new proxy is requested on each call; no client is kept between calls.
        ApiClient.requestAs(PEComplianceApi.class, ApiClient.ResponseType.Json).fetchComplianceStatus(params, callback);
    }

    public static void submitComplianceUpload(Map<String, String> params, ResponseCallback<PEComplianceUploadResultDataModel> callback) {
        ApiClient.requestAs(PEComplianceApi.class, ApiClient.ResponseType.Json).submitComplianceUpload(params, callback);
    }
}
