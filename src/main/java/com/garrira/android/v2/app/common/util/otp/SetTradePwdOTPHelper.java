/*
 * Drives the OTP step on the SETTRADEPWD page. sendGetDynamicCode builds a JSON body with the
 * voice flag and the channel SET_TRADING_PWD. It posts the body with OtpApi.checkOtpCode through a
 * callback that casts responses to OTPDynamicCodeDataModel. It then calls visibleTipAndStart
 * without waiting for a reply.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTradePwdOTPHelper extends OtpVerifier {

    public SetTradePwdOTPHelper(Activity ctx, View otpView) {
        super(ctx, otpView);
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);
        ResponseCallback responseCallback = new ResponseCallback(
                loadingOptions) {

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((OTPDynamicCodeDataModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((OTPDynamicCodeDataModel) model, info);
            }

            public void handleSuccess(OTPDynamicCodeDataModel model, ResponseInfo info) {}

            public void handleFailure(OTPDynamicCodeDataModel model, ResponseInfo info) {}

            // Overridden with an empty body, so no after-response work from the base callback runs
            // for this request.
            @Override
            public void afterResponse() {}
        };
        // True only when the current dynamic type is VOICE; it is sent as isVoiceOTP.
        boolean isVoiceOn = (mCurrentDynamicType == DynamicCodeType.VOICE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isVoiceOTP", isVoiceOn);
            jsonObject.put("channel", "SET_TRADING_PWD");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OtpApi.checkOtpCode(jsonObject.toString(), responseCallback);
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.SETTRADEPWD;
    }

    @Override
    protected void handleOtpDisable() {
        // Only delegates to the base handling.
        super.handleOtpDisable();

    }
}
