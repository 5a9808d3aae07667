/*
 * Handles the one-time code during registration. The base is built with two extra flags, and the
 * appearance is changed in the constructor. sendGetDynamicCode only notifies the
 * RegisterSendListener; the actual request goes out through startSendDynamicCode, which takes the
 * fragment and the mobile number. A failed request resets the helper.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.activity.fragments.RegisterFragment;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.app.common.request.OtpApi;

public class RegisterOTPHelper extends OtpVerifier {
    public interface RegisterSendListener{
        void onSend();
    }

    /**
     * With a null listener, the send trigger does nothing at all.
     */
    private RegisterSendListener mIntercept;

    public RegisterOTPHelper(Activity activity, View rootView, RegisterSendListener listener) {
        super(activity,rootView, false, true);
        mIntercept = listener;

        // Applied once at construction, after the listener is stored.
        changeOTPAppearance();
    }

    @Override
    protected void sendGetDynamicCode() {
        if(mIntercept != null){
            mIntercept.onSend();
        }
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.REGISTER;
    }

    public void startSendDynamicCode(RegisterFragment activity, String mobile){
        // The callback is built from the fragment's activity instead of LoadingOptions. The voice
        // flag is true only for VOICE.
        OtpApi.requestOtpByMobile(mobile, mCurrentDynamicType == DynamicCodeType.VOICE, new ResponseCallback(activity.getActivity()) {

            @Override
            public void onMappFailure(JsonModel info, ResponseInfo info1) {
                handleFailure((OTPDynamicCodeDataModel) info, info1);
            }

            @Override
            public void onMappSuccess(JsonModel info, ResponseInfo info1) {
                handleSuccess((OTPDynamicCodeDataModel) info, info1);
            }

            @Override
            public void afterResponse() {
            }

            public void handleSuccess(OTPDynamicCodeDataModel data, ResponseInfo info) {

            }

            public void handleFailure(OTPDynamicCodeDataModel info, ResponseInfo info1) {
                // A mapped failure resets the helper through the base reset; success does nothing
                // here.
                RegisterOTPHelper.this.reset();
            }

        });
        // The countdown starts right after the request; a later failure then resets it.
        visibleTipAndStart();
    }
}
