/*
 * Declares the registration checks and sign-up requests. Some are coded form posts to the public
 * service path with a model or raw reply. The others are plain REST calls under
 * /service/registerUser that take no requestCode and always return raw replies.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.other.CheckIsRegisterDataModel;
import com.garrira.android.v2.app.api.entity.user.RegisterDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RegisterApi {

    @CustomAnnotation(key = "requestCode", value = "M7332")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void checkIsRegistered(@FieldMap Map<String, String> param, ResponseCallback<CheckIsRegisterDataModel> registeredResponseCallback);

    /**
     * checkUsernameValid is overloaded: this version posts a map under a requestCode, and the
     * other takes a String sent as the username query. The argument type picks which endpoint
     * runs.
     */
    @CustomAnnotation(key = "requestCode", value = "M8003")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void checkUsernameValid(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);

    /**
     * Posts to its own path with no requestCode, unlike the mapp calls, and leaves the reply raw.
     */
    @FormUrlEncoded
    @POST("/service/registerUser/otp/send")
    void sendRegisterOtp(@FieldMap Map<String, String> param, RawResponseCallback responseCallback);

    /**
     * The phone argument goes out as the newPhoneNum query parameter.
     */
    @GET("/service/registerUser/check-phone-is-used")
    void checkPhoneIsUsed(@Query("newPhoneNum") String phone, RawResponseCallback responseCallback);

    @GET("/service/registerUser/is-username-valid")
    void checkUsernameValid(@Query("username") String username, RawResponseCallback responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7330")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void registerUser(@FieldMap Map<String, String> param, ResponseCallback<RegisterDataModel> responseCallback);
}
