/*
 * Requests a one-time code for changing the phone number, taking the number and the permission to
 * send from a ParamGetter set by the caller. sendGetDynamicCode does nothing until a getter is set
 * and its canSend returns true. It then sends one of two requests, depending on whether the
 * fragment name is ModifyPhoneNumFragment. Unlike the other helpers, the tip and countdown start
 * only in the success callback and only when the result is not null.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class ModifyPhoneOTPHelper extends OtpVerifier {

    private ParamGetter mGetter;

    public ModifyPhoneOTPHelper(Activity activity, View parent,  boolean showVoiceCode) {
        super(activity, parent, showVoiceCode);
    }

    @Override
    protected void sendGetDynamicCode() {
        // Without a getter, or with canSend false, nothing is sent and no countdown starts.
        if (mGetter != null && mGetter.canSend()) {
            boolean newCode = false;
            // Only the exact name ModifyPhoneNumFragment selects submitOtpCode; any other name, or
            // null, uses getOtpCode.
            if (mGetter.getFragmentName() != null && "ModifyPhoneNumFragment".equals(mGetter.getFragmentName())) {
                newCode = true;
            }
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setActivity(mContext);

            if (newCode) {
                OtpRequests.submitOtpCode(mGetter.getMobileNo(), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {
                        // Starting here ties the countdown to a reply that carried data; a failure
                        // or a null result starts nothing.
                        if (object != null) {
                            visibleTipAndStart();
                        }
                    }

                    @Override
                    public void afterResponse() {

                    }
                });
            } else {
                OtpRequests.getOtpCode(mGetter.getMobileNo(), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {
                        if (object != null) {
                            visibleTipAndStart();
                        }
                    }

                    @Override
                    public void afterResponse() {

                    }
                });
            }

        }
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.CHANGEPHONENUM;
    }

    public interface ParamGetter {
        String getMobileNo();

        boolean canSend();

        String getFragmentName();
    }

    public void setParamGetter(ParamGetter getter) {
        mGetter = getter;
    }

    /**
     * Lets callers read the voice choice; it is true only for the VOICE type.
     */
    public boolean isVoiceOTP() {
        return mCurrentDynamicType == DynamicCodeType.VOICE;
    }

}
