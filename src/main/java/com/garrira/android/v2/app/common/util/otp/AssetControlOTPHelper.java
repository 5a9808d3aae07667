/*
 * Requests a one-time code for account-security operations, choosing the request by the entry
 * string given at construction, and reacts when the shared verifier reports OTP as enabled or
 * disabled. sendGetDynamicCode sends either a reset-trade-password request or a channel-tagged
 * code request, then starts the tip and countdown right after issuing it rather than in its
 * callbacks. handleOtpEnable forwards to the caller's callback, and handleOtpDisable shows an
 * alert that can navigate back. The voice-or-text choice is read from the inherited
 * mCurrentDynamicType field.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.OtpApi;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpRequests;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetControlOTPHelper extends OtpVerifier {

    private String mChannel;
    /**
     * Entry key matched against fixed strings in sendGetDynamicCode; a value that matches none of
     * them sends nothing and starts no countdown.
     */
    private String mEntry;
    /**
     * May be null; handleOtpEnable checks before calling it.
     */
    private OtpEnableCallback mCallback;

    public AssetControlOTPHelper(Activity activity, View parent, boolean showVoiceCode, String channel, String entry, OtpEnableCallback callback) {
        super(activity, parent, showVoiceCode);
        mChannel = channel;
        mEntry = entry;
        mCallback = callback;
    }

    public interface OtpEnableCallback {
        void onOtpEnable();
    }


    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);

        // The reset-trade-password entry uses its own API call and sends the voice flag as a
        // string rather than a boolean.
        if ("resetTradePwd".equals(mEntry)) {

            // With mCurrentDynamicType set to VOICE this builds {"isVoiceOTP":"1"}; any other type
            // gives "0".
            String jsonStr = String.format("{\"isVoiceOTP\":\"%s\"}", mCurrentDynamicType == DynamicCodeType.VOICE ? "1" : "0");

            ApiClient.requestAs(OtpApi.class, ApiClient.ResponseType.Json).sendResetTradePwdOtp(UrlBuilder.buildParams(jsonStr), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                @Override
                public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }

                @Override
                public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }
            });
            // Runs right after the request is issued, not in its callbacks, so the tip and
            // countdown start whatever the reply turns out to be.
            visibleTipAndStart();

        } else {
            // Maps each remaining entry to a server channel name, for example createSecQuestion
            // becomes SET_SEC_QUESTION; any other entry leaves channel null, and then no request
            // is sent.
            String channel = null;
            if ("createTradePwd".equals(mEntry)) {
                channel = "SET_TRADING_PWD";
            } else if ("createSecQuestion".equals(mEntry)) {
                channel = "SET_SEC_QUESTION";
            } else if ("resetSecQuestion".equals(mEntry)) {
                channel = "FIND_SEC_QUESTION";
            } else if ("modifyPhoneNo".equals(mEntry)) {
                channel = "CHANGE_PHONE_NO";
            }

            if (channel != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Here the voice flag is a JSON boolean, unlike the "1"/"0" string of the
                    // reset branch.
                    jsonObject.put("isVoiceOTP", mCurrentDynamicType == DynamicCodeType.VOICE);
                    jsonObject.put("channel", channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OtpRequests.checkOtpCode(jsonObject.toString(), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                    }

                });
                visibleTipAndStart();
            }
        }
    }

    @Override
    protected OtpPage assignOTPPage() {
        // Identifies this verifier's page to the base class as SECURITYAUTH.
        return OtpPage.SECURITYAUTH;
    }

    @Override
    public String getLogCategory(){
        return super.getLogCategory();
    }

    @Override
    protected void handleOtpEnable() {
        if (mCallback != null) {
            mCallback.onOtpEnable();
        }
    }

    @Override
    protected void handleOtpDisable() {
        // Shows a single-button alert; when the listener gets an index other than 8, it builds a
        // BACK model with refresh model 0 and hands it to BackStackManager, but only if the
        // context is a FragmentActivity, since handleBack takes one.
        AlertHelper.newBuilder(mContext)
                .setMessage("暂时无法进行本操作，请稍后再试")
                .setButtons((CharSequence) "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alert, int index) {
                        if (index != 8) {
                            BackModel model = new BackModel("BACK").setRefreshModel(0);
                            if (mContext instanceof FragmentActivity) {
                                BackStackManager.handleBack((FragmentActivity) mContext, model);
                            }
                        }
                    }
                })
                .show();
    }
}
