/*
 * Drives the one-time code step of changing a bank card on top of OtpVerifier. sendGetDynamicCode
 * asks for a voice or text code and starts the tip and countdown straight after the request. When
 * OTP is enabled, the view given through setOtpView is made visible; when it is disabled, an alert
 * offers a way back. It also sets the title word limit to 4 and logs under the bind_change
 * category.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpRequests;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class ChangeBankCardOTPHelper extends OtpVerifier {

    /**
     * Set through setOtpView; if it is still null when handleOtpEnable runs, enabling shows
     * nothing.
     */
    private View mOtpView;

    public ChangeBankCardOTPHelper(Activity activity, View parent,  boolean showVoiceCode) {
        super(activity, parent, showVoiceCode);
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);

        // Passes true only for the VOICE type and false for any other.
        OtpRequests.requestVoiceOtp(mCurrentDynamicType == DynamicCodeType.VOICE, new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

            @Override
            public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

            }

            @Override
            public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {

            }
        });

        // Called outside the callbacks, so it runs even when the request fails.
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.CHANGECARD;
    }

    @Override
    protected void handleOtpDisable() {
        AlertHelper.newBuilder(mContext)
                .setMessage("暂时无法更换银行卡，请稍后再试")
                .setButtons((CharSequence) "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int index) {
                        if (index != 8) {
                            // Same back navigation as in the other helpers, but the tag is set
                            // with setBackTag instead of through the constructor.
                            BackModel model = new BackModel().setBackTag("BACK").setRefreshModel(0);
                            if (mContext instanceof FragmentActivity) {
                                BackStackManager.handleBack((FragmentActivity) mContext, model);
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    protected void handleOtpEnable() {
        if (mOtpView != null) {
            mOtpView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int maxTitleWordNumber() {
        // Overrides the base class's maximum title word count with 4.
        return 4;
    }

    public void setOtpView(View otpView) {
        mOtpView = otpView;
    }

    @Override
    public String getLogCategory(){
        return "bind_change";
    }
}
