/*
 * Gives the OTP verifier for the KYCCHECK page its own code request and look. When OtpVerifier
 * calls sendGetDynamicCode, a callback tied to the hosting activity is built and
 * OtpApi.requestVoiceCall is issued with a flag that is true only for the VOICE dynamic type.
 * visibleTipAndStart is then called straight away. changeOTPAppearance works on the holder
 * returned by getOTPViewHolder and restyles its code input hint, bottom line and description text,
 * skipping any part that is null.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpApi;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class RiskConfirmOTPHelper extends OtpVerifier {

    public RiskConfirmOTPHelper(Activity activity, View otpView) {
        super(activity, otpView);
    }

    /**
     * The extra flag is only forwarded to the OtpVerifier constructor; this class does not read it
     * again.
     */
    public RiskConfirmOTPHelper(Activity context, View otpView, boolean shouldAddBottomMargin) {
        super(context, otpView, shouldAddBottomMargin);
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);
        // The anonymous callback casts each response model to OTPDynamicCodeDataModel before
        // passing it to its own handleSuccess or handleFailure, whose bodies are empty here.
        ResponseCallback responseCallback = new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((OTPDynamicCodeDataModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((OTPDynamicCodeDataModel) model, info);
            }

            public void handleSuccess(OTPDynamicCodeDataModel model, ResponseInfo info) {}

            public void handleFailure(OTPDynamicCodeDataModel model, ResponseInfo info) {}
        };
        boolean isVoiceOn = (mCurrentDynamicType == DynamicCodeType.VOICE);
        OtpApi.requestVoiceCall(isVoiceOn, responseCallback);

        // Runs right after the request call returns, whatever the callback later receives.
        visibleTipAndStart();
    }

    @Override
    protected OtpPage assignOTPPage() {
        return OtpPage.KYCCHECK;
    }

    @Override
    public void changeOTPAppearance() {
        OtpViewHolder holder = getOTPViewHolder();
        if (holder == null) {
            return;
        }
        BasicEditItem codeInput = holder.codeItem;
        if (codeInput != null && codeInput.getEditText() != null) {
            codeInput.getEditText().setHintTextColor(
                    mContext.getResources().getColor(R.color.color_edit_hint));
        }
        View lineDown = holder.lineBottom;
        // Margins change only when the params support them; 15dp on each side is converted to
        // pixels for the current screen density.
        if (lineDown != null && lineDown.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lineDown.getLayoutParams()).leftMargin = DensityUtil.dpToPx(mContext, 15);
            ((ViewGroup.MarginLayoutParams) lineDown.getLayoutParams()).rightMargin = DensityUtil.dpToPx(mContext, 15);
        }
        LinkClickSpanTextView descText = holder.codeDesc;
        if (descText != null) {
            // Only the top padding changes, to 5dp; left, right and bottom keep their current
            // values.
            descText.setPadding(descText.getPaddingLeft(), DensityUtil.dpToPx(mContext, 5),
                    descText.getPaddingRight(), descText.getPaddingBottom());
            // The unit is pixels, so the dimen's pixel size is used as it is and
            // not scaled a second time.
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_standard_5));
            descText.setTextColor(mContext.getResources().getColor(R.color.color_common_2));
        }

    }

}
