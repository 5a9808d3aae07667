/*
 * Collects the OTP send and verify requests. Most are form posts to the mapp service paths that
 * differ only by requestCode and by public, private or v2 private path, and most decode into
 * OTPDynamicCodeDataModel. sendBindCardOtp and the two verify calls use other models. The first
 * method is a GET with a raw reply, and the last two post to a security sendOtp path with no
 * requestCode, so only their param maps tell them apart.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.BindCardOtpModel;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface OtpApi {

    /**
     * The platform argument goes out as the channel query parameter; for example, a value x gives
     * GET /service/token/get-authentication-type?channel=x. The reply reaches the callback
     * unparsed.
     */
    @GET("/service/token/get-authentication-type")
    void fetchAuthenticationType(@Query("channel") String platform, RawResponseCallback responseCallback);

    /**
     * Each sendOtpType method repeats its annotation's request code in its name, so the two have
     * to change together when one does.
     */
    @CustomAnnotation(key = "requestCode", value = "M7032")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType7032(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7035")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType7035(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);


    @CustomAnnotation(key = "requestCode", value = "M7069")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType7069(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);


    @CustomAnnotation(key = "requestCode", value = "M7337")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType7337(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3015")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType3015(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    /**
     * This is the only send method here that decodes into BindCardOtpModel instead of
     * OTPDynamicCodeDataModel, so its callers need their own handler.
     */
    @CustomAnnotation(key = "requestCode", value = "M3010")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendBindCardOtp(@FieldMap Map<String, String> param, ResponseCallback<BindCardOtpModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M3095")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType3095(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M2145")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType2145(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    /**
     * sendOtpPublic2104, 7331 and 7327 post to the public path; the Public infix in their names
     * marks this, as V2Private does for sendOtpV2Private3038.
     */
    @CustomAnnotation(key = "requestCode", value = "M2104")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void sendOtpPublic2104(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7331")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void sendOtpPublic7331(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M7327")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void sendOtpPublic7327(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    /**
     * This is the only method in the interface on the v2 private path.
     */
    @CustomAnnotation(key = "requestCode", value = "M3038")
    @FormUrlEncoded
    @POST("/mapp/service/v2/private")
    void sendOtpV2Private3038(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M2108")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void sendOtpType2108(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    /**
     * sendVerifyOtp posts to the public path and verifyUserOtp to the private one, yet both decode
     * into OTPUserVerifyDataModel.
     */
    @CustomAnnotation(key = "requestCode", value = "M8007")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void sendVerifyOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPUserVerifyDataModel> responseCallback);

    @CustomAnnotation(key = "requestCode", value = "M8008")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void verifyUserOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPUserVerifyDataModel> responseCallback);

    /**
     * Carries no requestCode annotation and shares path, encoding and reply type with
     * sendResetTradePwdOtp. The two calls therefore send the same request whenever their param
     * maps match.
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/security/sendOtp")
    void sendSecurityOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);

    /**
     * Reset-trade-password code; sent like sendSecurityOtp.
     */
    @FormUrlEncoded
    @POST("/api/m-my/service/security/sendOtp")
    void sendResetTradePwdOtp(@FieldMap Map<String, String> param, ResponseCallback<OTPDynamicCodeDataModel> responseCallback);
}
