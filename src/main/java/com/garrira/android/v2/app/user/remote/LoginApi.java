/*
 * Login-time requests. Each builds its body, wraps it with UrlBuilder.buildParams and sends it
 * through a JSON-typed proxy of the endpoint LoginApi interface.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.JsonHelper;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.api.entity.user.LoginVerifyCodeDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.TypedCallback;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;

public class LoginApi {
    /**
     * userName is passed to buildParams as is, not wrapped in a JSON object as postLjbTip does.
     */
    public static void verifyLoginCode(String userName, ResponseCallback<LoginVerifyCodeDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.LoginApi.class, ApiClient.ResponseType.Json).getLoginVerifyCode(UrlBuilder.buildParams(userName), callback);
    }

    public static void postLjbTip(String userName, TypedCallback<LoginLJBTipModel> callback) {
        // The body holds userName, terminal "2" and the device serial read from GlobalApp.user at
        // call time.
        String params = JsonHelper.builder()
                .put("userName", userName)
                .put("terminal", "2")
                .put("mobileSerial", GlobalApp.user.getMobileSerial()).toString();
        ApiClient.requestAs(com.garrira.android.v2.app.api.LoginApi.class, ApiClient.ResponseType.Json).getLoginLjbTip(UrlBuilder.buildParams(params), callback);
    }

    public static void reportLoginResult(boolean isSuccess) {
        // result is "1" for success and "0" otherwise. The caller supplies no callback, so this
        // report is one-way.
        String json = JsonHelper.builder().put("result", isSuccess ? "1" : "0").toString();
        ApiClient.requestAs(com.garrira.android.v2.app.api.LoginApi.class, ApiClient.ResponseType.Json).submitLoginString(UrlBuilder.buildParams(json), new StringCallback() {
            @Override
            protected void onSuccess(Object string, HttpResponse2 response) {
                // The reply object is cast to String and handed to handleString.
                handleString((String) string, response);
            }

            @Override
            protected void onFailure(HttpError error) {
            }

            protected void handleString(String string, HttpResponse2 response) {

            }
        });
    }
}
