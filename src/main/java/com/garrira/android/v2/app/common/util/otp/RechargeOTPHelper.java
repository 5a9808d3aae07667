/*
 * Handles the one-time code for recharges. It sends the amount set through setAmount, the voice
 * flag and the fixed business type "recharge". An optional RechargeInterceptor acts as a gate:
 * when one is present, a code is requested only if intercept() returns true, and without one the
 * request is always sent.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;

public class RechargeOTPHelper extends OtpVerifier {
    public interface RechargeInterceptor{
        /**
         * Returning true lets the request go ahead.
         */
        boolean intercept();
    }

    private RechargeInterceptor mIntercept;
    /**
     * Null until setAmount runs, and sent exactly as given.
     */
    private String amount;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public RechargeOTPHelper(Activity activity, View rootView) {
        super(activity,rootView);
    }

    public RechargeOTPHelper(Activity activity, View rootView,RechargeInterceptor intercept) {
        super(activity,rootView);
        this.mIntercept = intercept;
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.RECHARGE;
    }

    @Override
    protected int maxTitleWordNumber(){
        return 4;
    }

    @Override
    protected void sendGetDynamicCode() {
        // When intercept returns false, nothing is sent and the countdown does not start.
        if(mIntercept != null){
            if(mIntercept.intercept()){
                startSendGetDynamicCode();
            }
        } else {
            startSendGetDynamicCode();
        }
    }

    private void startSendGetDynamicCode(){
        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        // The voice flag is true only for the VOICE type.
        OtpApi.sendOtpForAmount(amount, mCurrentDynamicType == DynamicCodeType.VOICE, "recharge", new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel info, ResponseInfo info1) {
                handleFailure((OTPDynamicCodeDataModel) info, info1);
            }

            @Override
            public void onMappSuccess(JsonModel info, ResponseInfo info1) {
                handleSuccess((OTPDynamicCodeDataModel) info, info1);
            }

            // Both handlers are empty, so the response changes nothing here.
            public void handleSuccess(OTPDynamicCodeDataModel dayDetails, ResponseInfo info) {

            }

            public void handleFailure(OTPDynamicCodeDataModel info, ResponseInfo info1) {

            }

        });
        // The countdown starts right after the request is issued, whatever the response.
        visibleTipAndStart();
    }
}
