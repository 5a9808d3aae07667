/*
 * Handles the one-time code for bank-card binding. A QuickBindGetter supplies the card number,
 * decides whether a code may be sent, and receives the result. The tip and countdown start only
 * after the server reports success. Mapped failures and network failures are both reported through
 * onResult with false, and the countdown stays off.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.BindCardOtpModel;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;

public class QuickBindOTPHelper extends OtpVerifier {
    /**
     * May be null. Every use is null-checked, and while it is null no code is ever sent.
     */
    private QuickBindGetter mGetter;

    public QuickBindOTPHelper(Activity activity, View rootView, boolean should, QuickBindGetter getter) {
        super(activity,rootView, should);
        this.mGetter = getter;
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.UPGRADEBANK;
    }

    @Override
    protected void sendGetDynamicCode() {
        // Returns without a request or countdown when the getter is missing or refuses.
        if(mGetter == null || !mGetter.canSend()){
            return;
        }

        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        // The card number is turned into request params by UrlBuilder.buildParams.
        OtpApi.getOtpCode(UrlBuilder.buildParams(mGetter.getCardNo()), new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel info, ResponseInfo info1) {
                handleFailure((BindCardOtpModel) info, info1);
            }

            @Override
            public void onMappSuccess(JsonModel info, ResponseInfo info1) {
                handleSuccess((BindCardOtpModel) info, info1);
            }

            public void handleSuccess(BindCardOtpModel data, ResponseInfo info) {
                // Qualified with the outer instance because this runs inside the anonymous
                // callback.
                QuickBindOTPHelper.this.visibleTipAndStart();

                if(mGetter != null){
                    mGetter.onResult(data, true);
                }
            }

            public void handleFailure(BindCardOtpModel data, ResponseInfo info) {
                if(mGetter != null){
                    mGetter.onResult(data, false);
                }
            }

            @Override
            public void onFailure(NetResponse res) {
                if(mGetter != null){
                    mGetter.onResult(null, false);
                }
            }
        });
    }

    public interface QuickBindGetter{
        /**
         * Read only after canSend has returned true.
         */
        String getCardNo();

        //发送验证码的结果回调
        void onResult(BindCardOtpModel data, boolean result);

        //是否可以发送验证码
        boolean canSend();
    }
}
