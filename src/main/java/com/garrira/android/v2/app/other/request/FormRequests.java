/*
 * Forwards a field map to PublicInfoApi.queryPublicInfo through ApiClient.request.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.PublicInfoApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;

public class FormRequests {

    public static void submitForm(@FieldMap Map<String, String> fields, ResponseCallback callback){
        ApiClient.request(PublicInfoApi.class).queryPublicInfo(fields,callback);
    }
}
