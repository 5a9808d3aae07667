/*
 * Handles the OTP step for unbinding a bank card on the CHANGECARD page. sendGetDynamicCode calls
 * OtpApi.requestVoiceOtp with a flag that is true only for the VOICE type, then calls
 * visibleTipAndStart. Enabling OTP only makes the view passed to setOtpView visible, and disabling
 * does nothing. The class also fixes the title word limit at 4 and sets its own log category.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class UnbindBankCardOTPHelper extends OtpVerifier {

    /**
     * Null until setOtpView is called; handleOtpEnable does nothing while it is null.
     */
    private View mOtpView;

    /**
     * isFromTC is passed as the third OtpVerifier constructor argument.
     */
    public UnbindBankCardOTPHelper(Activity activity, View otpView, boolean isFromTC) {
        super(activity, otpView, isFromTC);
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);
        boolean isVoiceOn = (mCurrentDynamicType == DynamicCodeType.VOICE);
        ResponseCallback responseCallback = new ResponseCallback(loadingOptions) {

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

            // Empty override, so nothing extra runs after a response.
            @Override
            public void afterResponse() {
            }
        };
        OtpApi.requestVoiceOtp(isVoiceOn, responseCallback);
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.CHANGECARD;
    }

    @Override
    protected void handleOtpEnable() {
        if (mOtpView != null) {
            mOtpView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty override with no super call, so the base disable handling never runs for this helper.
     */
    @Override
    protected void handleOtpDisable() {
    }

    @Override
    protected int maxTitleWordNumber() {
        return 4;
    }

    @Override
    public String getLogCategory(){
        return "my_bankcard_unbund";
    }

    public void setOtpView(View view) {
        mOtpView = view;
    }

}
