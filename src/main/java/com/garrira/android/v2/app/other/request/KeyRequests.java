/*
 * Passes key straight through as the first argument to DynamicUrlApi, via getByUrl for a plain
 * fetch or postByUrl together with a field map.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.DynamicUrlApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;

public class KeyRequests {
    public static void fetchByKey(String key, ResponseCallback callback){
        ApiClient.request(DynamicUrlApi.class).getByUrl(key,callback);
    }

    public static void fetchByKeyWithFields(String key,@FieldMap Map<String, String> fields, RawResponseCallback callback){
        ApiClient.request(DynamicUrlApi.class).postByUrl(key,fields,callback);
    }
}
