/*
 * One wrapper for each PrivateServiceApi settings call (get, post, put, delete and patch). Each
 * forwards the map and an untyped callback through ApiClient.request and returns at once.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.PrivateServiceApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

public class SettingsRequests {
    /**
     * The wrapper adds nothing of its own; the request shape is whatever the matching
     * PrivateServiceApi method declares.
     */
    public static void getSettings(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(PrivateServiceApi.class).getSettings(param,callback);
    }
    public static void postSettings(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(PrivateServiceApi.class).postSettings(param,callback);
    }
    public static void putSettings(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(PrivateServiceApi.class).putSettings(param,callback);
    }
    public static void deleteSettings(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(PrivateServiceApi.class).deleteSettings(param,callback);
    }
    public static void patchSettings(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(PrivateServiceApi.class).patchSettings(param,callback);
    }
}
