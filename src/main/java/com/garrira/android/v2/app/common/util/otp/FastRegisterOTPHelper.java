/*
 * Sends a one-time code to a given mobile number during quick registration. sendGetDynamicCode
 * requests the code, starts the countdown and notifies the listener right away, so onOtpSuccess
 * signals that the request was issued, not that it succeeded. autoGetDynamicCode goes through the
 * base countDownClick, so a send can start without the user pressing anything.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class FastRegisterOTPHelper extends OtpVerifier {
    OtpSuccessListener mOnOTPSuccessListener;
    /**
     * Can be replaced through setMobileNo; each send reads the current value.
     */
    String mobileNo;

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public FastRegisterOTPHelper(Activity activity, View parent, String mobileNo, OtpSuccessListener listener) {
        super(activity, parent, false, false);
        mOnOTPSuccessListener = listener;
        this.mobileNo = mobileNo;
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);

        OtpRequests.requestOtpByMobile(mobileNo, mCurrentDynamicType == DynamicCodeType.VOICE, new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {
            @Override
            public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

            }

            @Override
            public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

            }
        });
        // Calls startCountDown directly, where the other helpers call visibleTipAndStart.
        startCountDown();
        // The listener may be null; when set, it is told right after the request is issued, before
        // any reply.
        if (mOnOTPSuccessListener != null) {
            mOnOTPSuccessListener.onOtpSuccess();
        }
    }

    public void autoGetDynamicCode() {
        countDownClick();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.QUICK_REGISTER;
    }

    public interface OtpSuccessListener {
        public void onOtpSuccess();
    }
}
