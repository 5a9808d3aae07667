/*
 * Wraps the user-account server calls as static methods that pick an API interface through
 * ApiClient and pass the reply straight to the caller's callback. Login is the only call that
 * builds its body here, as a JSON string filled from the request model, the skip data, the device
 * serial and the stored push id. The other calls pass the caller's parameter map or code through
 * unchanged. Several methods only forward to another one, so the method at the end of that chain
 * decides which remote call is made.
 */
package com.garrira.android.v2.app.user.remote;

import android.app.Activity;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.AccountApi2;
import com.garrira.android.v2.app.api.GesturePasswordApi;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.RegisterApi;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSwitchModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.UserInfoDataModel;
import com.garrira.android.v2.app.user.model.LoginRequestModel;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;

import java.util.Map;

public class UserRequests {
    public static void login(LoginRequestModel loginRequestModel, LoginSkipData skipData, Activity activity, ResponseCallback<LoginJsonDataModel> responseCallback) {
        // Each value goes in through a %s inside a quoted field, so each becomes a JSON string;
        // the first four are escaped, so a password a"b goes in as a\"b.
        String body = String.format(
                "{\"userNameLogin\":\"%s\",\"password\":\"%s\",\"validNum\":\"%s\",\"IMVC\":\"%s\",\"mobileSerial\":\"%s\",\"loginFlag\":\"%s\",\"deviceKey\":\"%s\",\"deviceInfo\":\"%s\", \"cid\":\"%s\"}",
                escapeJson(loginRequestModel.userName),
                escapeJson(loginRequestModel.password),
                escapeJson(loginRequestModel.validNum),
                escapeJson(skipData.message),
                GlobalApp.user.getMobileSerial(),
                loginRequestModel.loginFlag,
                loginRequestModel.deviceKey,
                loginRequestModel.deviceInfo,
                StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("push_cid")) ? "" : SharedPrefsHelper.getInstance().getString2("push_cid")
        );
        // The JSON text goes through UrlBuilder.buildParams before LoginApi.login sends it, and
        // the reply is requested as JSON typed to LoginJsonDataModel.
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).login(UrlBuilder.buildParams(body), responseCallback);
    }

    // Escapes backslashes and quotes so a typed value cannot break out of its JSON string.
    private static String escapeJson(Object value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again; a null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void sendSilently() {
        // Sends logout to the api base with a callback that ignores every reply, so the caller
        // gets neither a result nor an error.
        ApiClient.requestAt(UrlBuilder.apiBase, LoginApi.class).logout(new RawResponseCallback() {
            @Override
            public void callback(String s, String s1, NetResponse netResponse) {

            }
        });
    }

    public static void requestAccountAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        // Unlike the api-base calls below, this one goes through ApiClient.request with no base
        // URL, to LoginApi.submitLoginStep.
        ApiClient.request(LoginApi.class).submitLoginStep(params, responseCallback);
    }

    public static void requestSettingsAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, GesturePasswordApi.class).saveGesturePassword(params, responseCallback);
    }

    public static void requestSecurityAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, GesturePasswordApi.class).setGesturePassword(params, responseCallback);
    }

    public static void checkPassword(final Map<String, String> params, final RawResponseCallback responseCallback) {
        // Forwards to requestSecurityAction, so the server call made is
        // GesturePasswordApi.setGesturePassword.
        requestSecurityAction(params, responseCallback);
    }

    public static void requestVerifyAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, GesturePasswordApi.class).closeGesturePassword(params, responseCallback);
    }

    public static void requestAccountInfoAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, GesturePasswordApi.class).resetGesturePassword(params, responseCallback);
    }

    public static void requestApAction(final Map<String, String> params, final RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, RegisterApi.class).sendRegisterOtp(params, responseCallback);
    }

    public static void fetchUserInfo(Map<String, String> params, ResponseCallback<UserInfoDataModel> callback) {
        ApiClient.requestAs(AccountApi2.class, ApiClient.ResponseType.Json).getUserInfo(params, callback);
    }

    public static void fetchAccountStatus(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(AccountApi2.class, ApiClient.ResponseType.Json).getUserSafeInfo(params, callback);
    }

    public static void checkTokenStatus(Map<String, String> params, ResponseCallback<TokenStatusDataModel> callback) {
        // Makes the same call as fetchTokenStatus under another name.
        fetchTokenStatus(params, callback);
    }

    public static void fetchTokenStatus(Map<String, String> params, ResponseCallback<TokenStatusDataModel> callback) {
        ApiClient.requestAs(AccountApi2.class, ApiClient.ResponseType.Json).getTokenStatus(params, callback);
    }

    public static void queryAssetControlSwitch(String code, StringCallback callback) {
        // Passes the raw StringCallback to the typed overload, which sends the code through
        // UrlBuilder.buildParams to AccountApi2.getAssetControlSwitch.
        fetchAssetControlSwitch(code, callback);
    }

    public static void fetchAssetControlSwitch(String code, StringCallback<LuJsonV2<AssetControlSwitchModel>> callback) {
        ApiClient.requestAs(AccountApi2.class, ApiClient.ResponseType.Json).getAssetControlSwitch(UrlBuilder.buildParams(code), callback);
    }

    /**
     * Submits the new trade password of the reset flow (M2110); the raw reply goes to the caller.
     */
    public static void fetchAssetControlSwitch(Map<String, String> params, RawResponseCallback callback) {
        // Although it shares a name with the code-based overload, this sends the map through
        // requestAccountAction to LoginApi.submitLoginStep.
        requestAccountAction(params, callback);
    }
}
