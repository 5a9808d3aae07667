/*
 * Sends a parameter map unchanged to RegisterApi as a Json request, either to register a user or
 * to check whether one is registered. The callback receives the typed model.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.RegisterApi;
import com.garrira.android.v2.app.api.entity.other.CheckIsRegisterDataModel;
import com.garrira.android.v2.app.api.entity.user.RegisterDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class RegisterRequests {

    /**
     * Unlike the url-based loaders elsewhere, the map is passed as is, with no UrlBuilder step.
     */
    public static void registerUser(Map<String,String> param, ResponseCallback<RegisterDataModel> callback){
        ApiClient.requestAs(RegisterApi.class, ApiClient.ResponseType.Json).registerUser(param,callback);
    }

    public static void checkIsRegistered(Map<String,String> param, ResponseCallback<CheckIsRegisterDataModel> callback){
        ApiClient.requestAs(RegisterApi.class, ApiClient.ResponseType.Json).checkIsRegistered(param,callback);
    }
}
