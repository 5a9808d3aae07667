/*
 * Handles the one-time code for redeeming to a bank account. It sends the product category, the
 * voice flag and the redeem amount to the redeem OTP endpoint. parseJsonData fills both values
 * from the page data after the base parsing. setRedeemAmount sets the amount directly, but a later
 * parseJsonData call with non-null data overwrites it.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.view.View;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;

import org.json.JSONObject;

public class RedeemToBankOTPHelper extends OtpVerifier {
    /**
     * Set by setRedeemAmount or parseJsonData, whichever ran last.
     */
    private String redeemAmount;

    private String productCategory;// 取token或短信时需要的产品类型

    /**
     * shouldExecute-style flag forwarded to the base class unchanged.
     */
    public RedeemToBankOTPHelper(Activity activity, View rootView, boolean should) {
        super(activity,rootView, should);
    }

    public RedeemToBankOTPHelper(Activity activity, View rootView) {
        super(activity,rootView);
    }

    public void setRedeemAmount(String amount) {
        redeemAmount = amount;
    }

    @Override
    protected void sendGetDynamicCode() {
        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        // productCategory is null until parseJsonData runs with data.
        OtpApi.requestRedeemOtp(productCategory, mCurrentDynamicType == DynamicCodeType.VOICE,
                redeemAmount, new ResponseCallback(loadingOptions) {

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
        // The countdown starts right after the request is issued.
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.RedeemToBank;
    }

    @Override
    protected int maxTitleWordNumber(){
        return 4;
    }

    @Override
    public void parseJsonData(JSONObject data){
        super.parseJsonData(data);

        if(data != null){
            // optDouble yields NaN when "amount" is missing or not numeric, so NaN is formatted in
            // that case. For example, 100 becomes "100.0" before NumberUtils.formatTrimmedString
            // is applied. optString gives "" for a missing category.
            redeemAmount = NumberUtils.formatTrimmedString(String.valueOf(data.optDouble("amount")));
            productCategory = data.optString("productCategory");
        }
    }
}
