/*
 * Passes a parameter map to SingleRequestApi.submitSingleRequest through ApiClient.request and
 * reports back only through the untyped callback.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.SingleRequestApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

public class ConfigRequests {
    public static void loadConfig(Map<String,String> params, ResponseCallback callback){
        ApiClient.request(SingleRequestApi.class).submitSingleRequest(params,callback);
    }
}
