/*
 * Wraps the single confirmation request: a JSON-typed PEQualifiedConfirmApi proxy gets the
 * caller's params and callback unchanged.
 */
package com.garrira.android.v2.privateequity.service;

import com.garrira.android.v2.app.api.entity.privateequity.PEQualifiedConfirmDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.privateequity.api.PEQualifiedConfirmApi;

import java.util.Map;

/** The qualified-investor confirmation request (M3203). */
public class PEQualifiedConfirmService {

    public static void confirmQualified(Map<String, String> params, ResponseCallback<PEQualifiedConfirmDataModel> callback) {
        ApiClient.requestAs(PEQualifiedConfirmApi.class, ApiClient.ResponseType.Json).confirmQualified(params, callback);
    }
}
