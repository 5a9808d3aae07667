/*
 * Sends an invest-recommend query: it turns a JSONObject into request params with UrlBuilder and
 * passes them to the service endpoint with the caller's callback.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.InvestRecommendModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import org.json.JSONObject;

public class InvestRecommendApi {

    public static void getInvestRecommend(JSONObject jsonObject, ResponseCallback<InvestRecommendModel> responseCallback) {
        // buildJsonParams takes the JSONObject itself, not a JSON string.
        Map<String, String> params = UrlBuilder.buildJsonParams(jsonObject);
        ApiClient.requestAs(com.garrira.android.v2.app.api.InvestRecommendApi.class, ApiClient.ResponseType.Json).getInvestRecommend(params, responseCallback);
    }
}
