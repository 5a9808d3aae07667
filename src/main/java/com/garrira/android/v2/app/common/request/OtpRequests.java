/*
 * Static pass-through with no state of its own: each of the seven methods hands its arguments
 * unchanged to the OtpApi method of the same name, so how the request is sent and when the
 * callback runs are decided there.
 */
package com.garrira.android.v2.app.common.request;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

/**
 * The OTP calls under the names that the OTP helpers use; each hands on to OtpApi.
 */
public class OtpRequests {

    public static void requestVoiceOtp(boolean isVoiceCall, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.requestVoiceOtp(isVoiceCall, callback);
    }

    public static void requestOtpByMobile(String mobile, boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.requestOtpByMobile(mobile, isVoice, callback);
    }

    /**
     * The params string goes on as given; nothing here parses or checks it.
     */
    public static void submitOtpCode(String params, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.submitOtpCode(params, callback);
    }

    public static void sendOtpVoiceFlag(boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.sendOtpVoiceFlag(isVoice, callback);
    }

    /**
     * Takes the same argument as sendOtpVoiceFlag but reaches a different OtpApi method, so the
     * two are not interchangeable.
     */
    public static void sendOtpBoolFlag(boolean isVoice, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.sendOtpBoolFlag(isVoice, callback);
    }

    public static void getOtpCode(String nonce, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.getOtpCode(nonce, callback);
    }

    public static void checkOtpCode(String params, ResponseCallback<OTPDynamicCodeDataModel> callback) {
        OtpApi.checkOtpCode(params, callback);
    }
}
