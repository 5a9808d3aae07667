/*
 * Requests a voice one-time code while merging a login, using values loaded from a Bundle by
 * setInfo. sendGetDynamicCode picks one of two requests by bind type: the login type sends the
 * token, username and password, and any other type sends only the token. Both fix isVoiceOTP to
 * "1", start the tip and countdown right after the request, and report reply code 1111 through the
 * SendFailCallback. setInfo and setSendFailCallback need to be called before a send.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.other.request.MergeLoginRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeLoginOTPHelper extends OtpVerifier {
    private String mToken;
    private String mPassword;
    private String mUsername;
    private String mBindType;


    public void setSendFailCallback(SendFailCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before a reply with code 1111 can arrive, because both response handlers call it
     * directly.
     */
    private SendFailCallback callback;

    public interface SendFailCallback {
        void onSendFail();
    }

    public MergeLoginOTPHelper(Activity activity, View parent) {
        super(activity, parent, false, true);
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.MERGELOGIN;
    }

    @Override
    protected void sendGetDynamicCode() {
        final LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);
        // Only the exact bind type "login" sends credentials; null or any other value takes the
        // token-only branch.
        if ("login".equals(mBindType)) {
            // built with JSONObject so that quotes or backslashes in the credentials are escaped
            JSONObject params = new JSONObject();
            try {
                // String.valueOf turns a value missing from the Bundle into the text "null" rather
                // than leaving the key out.
                params.put("token", String.valueOf(mToken));
                params.put("isVoiceOTP", "1");
                params.put("username", String.valueOf(mUsername));
                params.put("password", String.valueOf(mPassword));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MergeLoginRequests.loadOtpCode(params.toString(), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                        @Override
                        protected boolean beforeOnMappCallback(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {
                            // A reply code of 1111 triggers onSendFail before the normal success
                            // or failure handling.
                            if (responseInfo.getCode().equals("1111")) {
                                callback.onSendFail();
                            }
                            return false;
                        }

                        @Override
                        public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                        }

                        @Override
                        public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                        }
                    }
            );

            visibleTipAndStart();
        } else {

            // Token-only request, with the JSON text built by String.format and voice fixed to
            // "1".
            MergeLoginRequests.loadOtpCodeAlt(String.format("{\"token\":\"%s\", \"isVoiceOTP\":\"%s\"}", mToken, "1"), new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {

                        @Override
                        protected boolean beforeOnMappCallback(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {
                            if ("1111".equals(responseInfo.getCode())) {
                                callback.onSendFail();
                            }
                            return false;
                        }

                        @Override
                        public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                        }

                        @Override
                        public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                        }
                    }
            );

            visibleTipAndStart();
        }
    }


    /**
     * Reads the keys token, pswd, luname and bindtype; any key absent from the Bundle leaves its
     * field null.
     */
    public void setInfo(Bundle b) {
        mToken = b.getString("token");
        mPassword = b.getString("pswd");
        mUsername = b.getString("luname");
        mBindType = b.getString("bindtype");
    }
}
