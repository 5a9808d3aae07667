/*
 * Handles the one-time code for password retrieval, on the page type given at construction, which
 * the code compares with LOGINPWDRETRIEVE and TRADINGPWDRETRIEVE. Both constructors turn off the
 * mobile-token option. sendGetDynamicCode sends a step verification request identified by stepId
 * and then starts the tip and countdown. handleOtpEnable shows the optional view set through
 * setOtpView and notifies the PwdRetrieveCallback. handleOtpDisable shows an alert whose button
 * leads back through BackStackManager.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;

public class PwdRetrieveOTPHelper extends OtpVerifier {
    /**
     * Notified from handleOtpEnable each time it runs, when a callback was given.
     */
    public interface PwdRetrieveCallback{
        void onEnabled();
    }

    private String mStepId;
    private PwdRetrieveCallback mCallback;
    /**
     * Also returned by assignOTPPage, so the page type stays fixed for the helper's lifetime.
     */
    private OtpPage mCurrentOtpPageType;
    /**
     * Optional. While it is null, handleOtpEnable only notifies the callback.
     */
    private View mOtpView;

    public PwdRetrieveOTPHelper(Activity activity, View rootView, OtpPage currentPageType, String stepId, PwdRetrieveCallback callback) {
        super(activity,rootView);
        mCurrentOtpPageType = currentPageType;
        mStepId = stepId;

        //移动接口,忘记密码不支持
        mMobileTokenUsable = false;

        mCallback = callback;
    }

    public PwdRetrieveOTPHelper(Activity activity, View rootView, boolean shouldExecute, OtpPage currentPageType, String stepId, PwdRetrieveCallback callback) {
        // Same setup as the other constructor; shouldExecute is only forwarded to the base class.
        super(activity,rootView,shouldExecute);
        mCurrentOtpPageType = currentPageType;
        mStepId = stepId;
        //移动接口,忘记密码不支持
        mMobileTokenUsable = false;

        mCallback = callback;
    }

    @Override
    protected void sendGetDynamicCode() {

        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        // The first flag is true only for LOGINPWDRETRIEVE, so TRADINGPWDRETRIEVE and any other
        // type send false. The voice flag is true only for VOICE.
        OtpApi.verifyOtpStep(mCurrentOtpPageType == OtpPage.LOGINPWDRETRIEVE, mCurrentDynamicType == DynamicCodeType.VOICE, mStepId, new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel info, ResponseInfo info1) {
                handleFailure((OTPDynamicCodeDataModel) info, info1);
            }

            @Override
            public void onMappSuccess(JsonModel info, ResponseInfo info1) {
                handleSuccess((OTPDynamicCodeDataModel) info, info1);
            }

            public void handleSuccess(OTPDynamicCodeDataModel dayDetails, ResponseInfo info) {

            }

            public void handleFailure(OTPDynamicCodeDataModel info, ResponseInfo info1) {

            }


        });
        // The countdown starts right after the request is issued, not from the response.
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return mCurrentOtpPageType;
    }

    @Override
    public String getLogCategory(){
        // Only trading-password retrieval gets its own log category; every other page type uses
        // the base category.
        if(mCurrentOtpPageType == OtpPage.TRADINGPWDRETRIEVE){
            return "myaccount_pws_refix";
        }

        return super.getLogCategory();
    }

    public void setOtpView(View view) {
        mOtpView = view;
    }

    @Override
    protected void handleOtpEnable() {
        // The null check lets a helper that has no view still reach the callback.
        if(mOtpView!=null){
            mOtpView.setVisibility(View.VISIBLE);
        }

        if(mCallback != null){
            mCallback.onEnabled();
        }
    }

    @Override
    protected void handleOtpDisable(){
        AlertHelper.newBuilder(mContext)
                .setMessage("暂时无法进行本操作，请稍后再试")
                .setButtons((CharSequence) "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int buttonId) {
                        // Only button ids other than 8 lead to navigation; with id 8 this listener
                        // does nothing.
                        if(buttonId != 8) {
                            // The back model uses the tag "BACK" and refresh model 0. Navigation
                            // happens only when mContext is a FragmentActivity; otherwise the
                            // alert's action has no effect.
                            BackModel backModel = new BackModel().setBackTag("BACK").setRefreshModel(0);
                            if(mContext instanceof FragmentActivity){
                                BackStackManager.handleBack((FragmentActivity) mContext, backModel);
                            }

                        }
                    }
                })
                .show();
    }
}
