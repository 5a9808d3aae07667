/*
 * Calls for the merged login flow. Each runs url through UrlBuilder.buildParams and asks the
 * MergeLoginApi proxy for a Json response, which is bound to the model type of the callback.
 * Token, user info, register, bind and login data each have their own model, while both OTP
 * loaders share OTPDynamicCodeDataModel. Every method returns at once and reports only through its
 * callback.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.v2.app.api.MergeLoginApi;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginBindJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginRegisterJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginTokenJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginUserInfoJsonModel;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.JsonCallback;
import com.garrira.android.v2.base.net.ResponseCallback;

public class MergeLoginRequests {

    public static void loadLoginToken(String url, ResponseCallback<MergeLoginTokenJsonModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).fetchMergeLoginToken(UrlBuilder.buildParams(url),callback);
    }

    public static void loadLoginUserInfo(String url, ResponseCallback<MergeLoginUserInfoJsonModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).fetchMergeLoginUserInfo(UrlBuilder.buildParams(url),callback);
    }

    /**
     * Calls fetchMergeLoginOtp. loadOtpCodeAlt below calls sendMergeLoginOtp with the same model
     * type, so choosing between them changes only the API call.
     */
    public static void loadOtpCode(String url, ResponseCallback<OTPDynamicCodeDataModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).fetchMergeLoginOtp(UrlBuilder.buildParams(url),callback);
    }

    public static void requestRegister(String url, ResponseCallback<MergeLoginRegisterJsonModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).registerMergeLogin(UrlBuilder.buildParams(url),callback);
    }

    /**
     * A pure alias of bindLogin, with the same url processing, API call and callback type.
     */
    public static void requestBind(String url, ResponseCallback<MergeLoginBindJsonModel> callback){
        bindLogin(url, callback);
    }

    public static void bindLogin(String url, ResponseCallback<MergeLoginBindJsonModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).bindMergeLogin(UrlBuilder.buildParams(url),callback);
    }

    public static void loadOtpCodeAlt(String url, ResponseCallback<OTPDynamicCodeDataModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).sendMergeLoginOtp(UrlBuilder.buildParams(url),callback);
    }

    /**
     * Sends through submitMergeLogin and binds the reply to MergeLoginJsonDataModel.
     */
    public static void loadLoginData(String url, ResponseCallback<MergeLoginJsonDataModel> callback){
        ApiClient.requestAs(MergeLoginApi.class, ApiClient.ResponseType.Json).submitMergeLogin(UrlBuilder.buildParams(url),callback);
    }

}
