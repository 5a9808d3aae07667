/*
 * Handles the one-time code for payments. The caller passes the payment details to setSpecialInfo,
 * which also restyles the OTP input, and sendGetDynamicCode sends those details to the payment OTP
 * endpoint. The page type depends on the private-equity flag, so setSpecialInfo must run before
 * assignOTPPage and sendGetDynamicCode if those values are to apply. The user id captured at
 * construction lets the countdown check notice that a different account has logged in; in that
 * case it sends the user to the invest tab instead of continuing.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.app.common.request.OtpApi;

public class PayOTPHelper extends OtpVerifier {
    /**
     * Captured once in the constructor. A null id is stored as "", so the equals call in
     * needContinueCountDownTimer never runs on null.
     */
    private String mCurrentUserId;
    private boolean mIsPrivateEquity;
    private boolean mIsSetPassword;
    private String mPaymentAmount;
    private String mProductName;
    private String mOtpChannel;

    public PayOTPHelper(Activity activity, View rootView) {
        super(activity,rootView);
        mCurrentUserId = GlobalApp.user.getUserId();
        if (mCurrentUserId == null) {
            mCurrentUserId = "";
        }
    }

    @Override
    protected OtpPage assignOTPPage() {
        // Returns PE when the private-equity flag is set and PAY otherwise; the flag stays false
        // until setSpecialInfo runs.
        return mIsPrivateEquity?OtpPage.PE:OtpPage.PAY;
    }

    @Override
    protected void sendGetDynamicCode() {
        final LoadingOptions loadingOptions=new LoadingOptions();
        loadingOptions.setContext(mContext);

        // The request carries the channel, the voice flag (true only for VOICE), the
        // password-setting flag, the amount and the product name. Each of these is null or false
        // until setSpecialInfo sets it.
        OtpApi.requestOtpForPayment(mOtpChannel, mCurrentDynamicType == DynamicCodeType.VOICE,mIsSetPassword,
                mPaymentAmount, mProductName, new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel info, ResponseInfo info1) {
                handleFailure((OTPDynamicCodeDataModel) info, info1);
            }

            @Override
            public void onMappSuccess(JsonModel info, ResponseInfo info1) {
                handleSuccess((OTPDynamicCodeDataModel) info, info1);
            }

            // Both handlers are empty, so the response changes no state in this helper.
            public void handleSuccess(OTPDynamicCodeDataModel dayDetails, ResponseInfo info) {

            }

            public void handleFailure(OTPDynamicCodeDataModel info, ResponseInfo info1) {

            }


        });
        // The tip and countdown start right after the request is issued, without waiting for the
        // response.
        visibleTipAndStart();
    }

    public void setSpecialInfo(String otpChannel,boolean isPrivateEquity,boolean isSetPassword,String paymentAmount,String productName){
        this.mIsPrivateEquity = isPrivateEquity;
        this.mIsSetPassword = isSetPassword;
        this.mPaymentAmount = paymentAmount;
        this.mProductName=productName;
        this.mOtpChannel=otpChannel;

        // The restyling runs on every call, so calling setSpecialInfo again applies the same
        // layout changes again.
        changeOTPAppearanceForPay();
    }

    private void changeOTPAppearanceForPay(){
        // Every view is null-checked, so a holder that lacks any of these items just skips that
        // part of the styling.
        OtpViewHolder otpViewHolder = getOTPViewHolder();
        if (otpViewHolder != null) {
            BasicEditItem codeInput = otpViewHolder.codeItem;
            if (codeInput != null) {
                if (mIsSetPassword) {//支付时设置交易密码样式特殊化
                    // 45dp is converted to pixels for the screen density. Only this height field
                    // is changed on the item's existing layout params.
                    codeInput.getLayoutParams().height = DensityUtil.dpToPx(mContext,45f);
                }

                if (codeInput.getEditText() != null){
                    codeInput.getEditText().setHintTextColor(mContext.getResources().getColor(R.color.color_edit_hint));
                }
            }

            View lineBottom = otpViewHolder.lineBottom;
            // The instanceof check guards the cast. Plain LayoutParams have no margins, so in that
            // case the line keeps its current layout; otherwise it gets 15dp on both sides.
            if (lineBottom != null && lineBottom.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lineBottom.getLayoutParams()).leftMargin = DensityUtil.dpToPx(mContext,15f);
                    ((ViewGroup.MarginLayoutParams) lineBottom.getLayoutParams()).rightMargin = DensityUtil.dpToPx(mContext,15f);
            }

            LinkClickSpanTextView descText = otpViewHolder.codeDesc;
            if(descText != null){
                // Only the top padding is replaced, with 5dp; left, right and bottom keep their
                // current values. The text is then set to 11sp in the common color.
                descText.setPadding(descText.getPaddingLeft(),DensityUtil.dpToPx(mContext,5f),
                        descText.getPaddingRight(),descText.getPaddingBottom());
                descText.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                descText.setTextColor(mContext.getResources().getColor(R.color.color_common_1));
            }
        }
    }

    @Override
    protected boolean needContinueCountDownTimer(){
        // The initial value is overwritten in both branches.
        boolean b = true;

        //登录账户发生变换
        if(StringUtils.isNotEmpty(GlobalApp.user.getUserId()) && !mCurrentUserId.equals(GlobalApp.user.getUserId())) {
            // The navigation happens inside the check, so stopping the timer and leaving the page
            // happen together.
            BusFacade.goHomeActivity(mContext, NaviTab.NAVI_INVEST);

            b = false;
        } else {
            b = super.needContinueCountDownTimer();
        }
        return b;
    }
}
