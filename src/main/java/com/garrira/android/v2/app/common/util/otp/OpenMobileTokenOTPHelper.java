/*
 * Runs the one-time-code step for the OPENMOBILETOKEN page. It requests a dynamic code from the
 * server and reports the attempt, the success and the failure to TokenTracker, tagged with the
 * tokenStatus the caller set. setTokenStatus should be called before a code is requested;
 * otherwise every tracked event carries null. setNeedOTP(false) hides the whole OTP view once the
 * SMS type is handled, and it makes validateOTPCode pass without checking any input.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.myaccount.security.TokenTracker;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMobileTokenOTPHelper extends OtpVerifier {
    /**
     * Passed unchanged as the status argument to every TokenTracker call in this class, and null
     * until setTokenStatus runs.
     */
    private String tokenStatus;
    /**
     * Defaults to true, so the inherited view handling and validation apply unless the caller
     * turns the code off.
     */
    private boolean needOTP = true;

    public OpenMobileTokenOTPHelper(Activity context, View rootView) {
        super(context,rootView);
    }

    public void setTokenStatus(String tokenStatus) {
        this.tokenStatus = tokenStatus;
    }

    @Override
    protected void sendGetDynamicCode() {
        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        JSONObject params = new JSONObject();
        try {
            // True only for the VOICE type, so every other dynamic type sends false.
            params.put("isVoiceOTP", mCurrentDynamicType == DynamicCodeType.VOICE);
            params.put("channel", "ONLY_DYNAMIC_TYPE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The attempt is tracked before the request goes out, so each call logs one M7337 event
        // even if no response ever arrives.
        TokenTracker.trackEvent("M7337",tokenStatus);
        // The params are serialized to a string through NBSJSONObjectInstrumentation, and both
        // callbacks cast the response model to OTPDynamicCodeDataModel.
        OtpApi.checkOtpCode(NBSJSONObjectInstrumentation.toString(params), new ResponseCallback(loadingOptions) {
            @Override
            public void onMappFailure(JsonModel data, ResponseInfo info) {
                handleFailure((OTPDynamicCodeDataModel) data, info);
            }

            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo info) {
                handleSuccess((OTPDynamicCodeDataModel) data, info);
            }

            @Override
            public void afterResponse() {

            }

            public void handleSuccess(OTPDynamicCodeDataModel data, ResponseInfo info) {
                TokenTracker.trackSuccess("M7337",tokenStatus);
            }

            public void handleFailure(OTPDynamicCodeDataModel data, ResponseInfo info) {
                TokenTracker.trackFailure("M7337", tokenStatus, info.getCode(), info.getMessage());
            }
        });
        // Called right after the request is issued rather than from the callback, so the tip and
        // countdown start whatever the later response is.
        visibleTipAndStart();
    }

    @Override
    protected void onGetOTPParamsMappFailed(ResponseCallback.ResponseInfo info) {
        // The base failure handling runs first, then the failure is tracked under M8008 with the
        // response code and message.
        super.onGetOTPParamsMappFailed(info);
        TokenTracker.trackFailure("M8008",tokenStatus,info.getCode(),info.getMessage());
    }

    @Override
    protected int maxTitleWordNumber(){
        return 4;
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.OPENMOBILETOKEN;
    }

    public void setNeedOTP(boolean needOTP) {
        this.needOTP = needOTP;
    }

    @Override
    protected void handleOtpTypeSMS(OTPUserVerifyDataModel info) {
        super.handleOtpTypeSMS(info);
        // The base SMS handling runs first so its setup is applied, then the OTP root view is
        // hidden when no code is needed.
        if(!needOTP) {
            mOTPViewHolder.rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validateOTPCode() {
        // With needOTP false this returns true at once, so the user can go on without entering a
        // code.
        if(!needOTP) {
            return true;
        }

        return super.validateOTPCode();
    }
}
