/*
 * Builds OTP-related request bodies and sends each one through the OtpApi service interface, with
 * the Json response type everywhere except queryOtpStatus. A body is either JSON text formatted
 * directly as a string or a JSONObject that gets serialized; strings are wrapped by
 * UrlBuilder.buildParams and objects by buildJsonParams, while bindCardOtp passes its map straight
 * through. The voice/SMS flag is encoded differently per endpoint: as a bare boolean, a JSON
 * boolean, "1"/"0", or "true"/"false" strings, under isVoiceOTP, isVoice or isVoiceOtp. Each
 * builder's form therefore goes with its own endpoint. The class keeps no state, and only
 * sendVerifyOtp reads device and user data from caches.
 */
package com.garrira.android.v2.app.common.request;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.v2.app.api.entity.finance.BindCardOtpModel;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.ResultCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP相关API封装
 *
 */
public class OtpApi {

    /**
     * 请求Otp
     */
    public static void requestVoiceOtp(boolean isVoiceCall, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // %b writes the flag as a bare JSON boolean; for example, true gives {"isVoiceOTP":true}.
        String params = String.format("{\"isVoiceOTP\":%b}", isVoiceCall);
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType3015(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 发送语音验证码
     *
     * @param isVoiceSend 是否发送语音验证码 {true: 语音验证码, false: 短信验证码}
     */
    public static void requestVoiceCall(boolean isVoiceSend, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // A JSONObject stores the flag as a boolean, giving {"isVoice":true} or {"isVoice":false}
        // once serialized below.
        JSONObject json = new JSONObject();
        try {
            json.put("isVoice", isVoiceSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType3095(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(json)), callback);
    }

    /**
     * 获取Otp (带source及金额字段)
     *
     * @param amount    金额
     * @param isVoice   {true: 语音验证码, false: 短信验证码}
     * @param otpSource 以type字段传入
     */
    public static void sendOtpForAmount(String amount, boolean isVoice, String otpSource, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // Arguments are inserted verbatim, so they must not contain characters that need JSON
        // escaping; for example, otpSource "pay", isVoice true and amount "10" give
        // {"type":"pay","source": "android","isVoice":"1","amount":"10"}.
        String params = String.format("{\"type\":\"%s\",\"source\": \"android\",\"isVoice\":\"%s\",\"amount\":\"%s\"}",
            otpSource, isVoice ? "1" : "0", amount);
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType2145(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 请求Otp
     *
     * @param isWithdraw true时带stepId请求
     * @param isVoice    语音验证码 OR 短信验证码
     */
    public static void verifyOtpStep(boolean isWithdraw, boolean isVoice, String otpStep, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // Both branches send this "1"/"0" string under isVoiceOTP.
        String voiceCode = isVoice ? "1" : "0";
        if (isWithdraw) {
            // The withdraw path adds stepId from otpStep; for example, otpStep "s1" with SMS gives
            // {"stepId":"s1","isVoiceOTP":"0"}.
            ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpPublic2104(
                UrlBuilder.buildParams(String.format("{\"stepId\":\"%s\",\"isVoiceOTP\":\"%s\"}", otpStep, voiceCode)), callback);
        } else {
            // Otherwise only the flag is sent, and otpStep is not used.
            ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType2108(
                UrlBuilder.buildParams(String.format("{\"isVoiceOTP\":\"%s\"}", voiceCode)), callback);
        }
    }

    public static void requestOtpForPayment(String channel, boolean isVoiceOtp, boolean isSetPassword, String amount, String refId, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        String voiceOtp = isVoiceOtp ? "1" : "0";
        String setPassword = isSetPassword ? "1" : "0";
        // Both flags go out as "1"/"0" strings, amount goes out as paymentAmount and refId as
        // productName.
        JSONObject json = new JSONObject();
        try {
            json.put("isVoiceOTP", voiceOtp);
            json.put("otpChannel", channel);
            json.put("isSetPassword", setPassword);
            json.put("paymentAmount", amount);
            json.put("productName", refId);
        } catch (JSONException e) {
            // A failed put keeps the fields already added, and the request is still sent.
            e.printStackTrace();
        }
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpV2Private3038(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(json)), callback);
    }

    /**
     * 发送用户OTP校验
     *
     * @param scenarioId 以channel字段传入
     */
    public static void sendVerifyOtp(boolean isVoice, String scenarioId, JSONObject extInfo, ResponseCallback<OTPUserVerifyDataModel> callback) {
        com.garrira.android.v2.app.api.OtpApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json);

        JSONObject params = new JSONObject();
        try {
            params.put("channel", scenarioId);
            // deviceId, uniqueKey and tokenId are read at call time from DeviceIdUtil,
            // AppStateCache and UserDatabase.
            params.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            params.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
            // The token id is looked up under the current user's id with key "token_id", so
            // GlobalApp.user must be non-null here.
            params.put("tokenId", UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "token_id"));

            // extInfo is nested as an object, not a string, and is left out when null.
            if (extInfo != null) {
                params.put("extInfo", extInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // true routes to verifyUserOtp and false to sendVerifyOtp; both get the same body.
        if (isVoice) {
            api.verifyUserOtp(UrlBuilder.buildJsonParams(params), callback);
        } else {
            api.sendVerifyOtp(UrlBuilder.buildJsonParams(params), callback);
        }
    }

    /**
     * 获取用户Authentication类型
     */
    public static void queryOtpStatus(String otpTokenId, ResultCallback callback) {
        // Plain builder with no Json type; the token id is passed as it is rather than inside a
        // JSON body.
        ApiClient.request(com.garrira.android.v2.app.api.OtpApi.class).fetchAuthenticationType(otpTokenId, callback);
    }

    /**
     * 发送赎回相关的Otp
     *
     * @param productFilter 以productCategory字段传入
     * @param isVoice       是否语音
     * @param channel       以redeemAmount字段传入
     */
    public static void requestRedeemOtp(String productFilter, boolean isVoice, String channel, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        com.garrira.android.v2.app.api.OtpApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json);

        JSONObject params = new JSONObject();
        try {
            params.put("isVoiceOTP", isVoice ? "1" : "0");
            params.put("redeemAmount", channel);
            params.put("productCategory", productFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The serialized object is wrapped by buildParams and sent to sendOtpType7032.
        api.sendOtpType7032(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(params)), callback);
    }

    /**
     * 请求Otp
     *
     * @param isVoice 是否语音
     */
    public static void sendOtpVoiceFlag(boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // Concatenated by hand; for example, true gives {"isVoiceOTP":"1"}.
        String params = "{\"isVoiceOTP\":\""+ (isVoice ? "1" : "0") + "\"}";
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType7035(UrlBuilder.buildParams(params), callback);
    }

    public static void sendOtpBoolFlag(boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // Same key as sendOtpVoiceFlag but with "true"/"false" strings, e.g.
        // {"isVoiceOTP":"false"}.
        String params = "{\"isVoiceOTP\":\""+ (isVoice ? "true" : "false") + "\"}";
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType7069(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 按手机号发送Otp
     */
    public static void requestOtpByMobile(String mobile, boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        com.garrira.android.v2.app.api.OtpApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json);
        JSONObject params = new JSONObject();
        try {
            // The key here is isVoiceOtp with a string flag, and scenarioId is fixed at "60" for
            // every call.
            params.put("isVoiceOtp", isVoice ? "true" : "false");
            params.put("mobileNo", mobile);
            params.put("scenarioId", "60");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.sendOtpPublic7331(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(params)), callback);
    }

    /**
     * 获取OtpCode
     */
    public static void getOtpCode(String nonce, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // The nonce string is handed to buildParams as it is, in the slot that other methods fill
        // with JSON text.
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpPublic7327(UrlBuilder.buildParams(nonce), callback);
    }

    /** The card-binding OTP, under the name QuickBindOTPHelper calls with the card's params. */
    public static void getOtpCode(Map<String, String> params, ResponseCallback<BindCardOtpModel> callback) {
        // A Map argument selects this overload, which forwards unchanged to bindCardOtp.
        bindCardOtp(params, callback);
    }

    public static void submitOtpCode(String params, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // The caller's prebuilt params string is wrapped by buildParams and sent to
        // sendSecurityOtp.
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendSecurityOtp(UrlBuilder.buildParams(params), callback);
    }

    /**
     * 校验OtpCode
     */
    public static void checkOtpCode(String params, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        // The caller's prebuilt params string is wrapped by buildParams and sent to
        // sendOtpType7337.
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendOtpType7337(UrlBuilder.buildParams(params), callback);
    }

    /**
     * Bank Card Bind Otp
     */
    public static void bindCardOtp(Map<String, String> params, ResponseCallback<BindCardOtpModel> callback) {
        // The map goes straight to sendBindCardOtp with no buildParams wrapping.
        ApiClient.requestAs(com.garrira.android.v2.app.api.OtpApi.class, ApiClient.ResponseType.Json).sendBindCardOtp(params, callback);
    }
}
