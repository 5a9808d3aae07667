/*
 * Handles the one-time code step for two flows that share one verifier, choosing LBOPURCHASE or
 * LJBCHECK from the channel found in JSON passed to parseJsonData. sendGetDynamicCode reads that
 * choice, sends the matching request, then starts the tip and countdown. changeOTPAppearance
 * restyles the code field's hint colour, the bottom line's margins and the description text. For
 * the purchase flow to be chosen, parseJsonData must run before a send, because mChannel starts
 * null and null maps to LJBCHECK.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.other.OTPDynamicCodeDataModel;
import com.garrira.android.v2.app.common.request.OtpRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONObject;

public class LjbOTPHelper extends OtpVerifier {
    /**
     * Null until parseJsonData finds a channel key.
     */
    private String mChannel;

    public LjbOTPHelper(Activity activity, View parent) {
        super(activity, parent);
    }

    @Override
    protected OtpPage assignOTPPage() {
        // For example, channel "lboPurchase" gives LBOPURCHASE, while null or any other value
        // gives LJBCHECK.
        return "lboPurchase".equals(mChannel) ? OtpPage.LBOPURCHASE : OtpPage.LJBCHECK;
    }

    @Override
    protected void sendGetDynamicCode() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(mContext);
        // Recomputed on each send, so a channel set after construction still takes effect.
        OtpPage mOtpPage = assignOTPPage();
        if(mOtpPage == OtpPage.LJBCHECK){
            OtpRequests.sendOtpVoiceFlag(mCurrentDynamicType == DynamicCodeType.VOICE, new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {
                @Override
                public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }

                @Override
                public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }
            });
        }else if(mOtpPage == OtpPage.LBOPURCHASE){
            OtpRequests.sendOtpBoolFlag(mCurrentDynamicType == DynamicCodeType.VOICE, new ResponseCallback<OTPDynamicCodeDataModel>(loadingOptions) {
                @Override
                public void onMappFailure(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }

                @Override
                public void onMappSuccess(OTPDynamicCodeDataModel object, ResponseInfo responseInfo) {

                }
            });
        }
        // Runs for both branches, after the request has been issued.
        visibleTipAndStart();
    }

    @Override
    public void changeOTPAppearance() {
        OtpViewHolder holder = getOTPViewHolder();
        // Returns early when there is no holder; below, each view is null-checked on its own, so a
        // missing view skips only its own styling.
        if(holder == null){
            return;
        }
        if (holder.codeItem != null && holder.codeItem.getEditText() != null) {
            holder.codeItem.getEditText().setHintTextColor(mContext.getResources().getColor(R.color.color_edit_hint));
        }
        if (holder.lineBottom != null) {
            // Margins can only be set through MarginLayoutParams; with any other params type the
            // line is left unchanged. 15 dp on each side is converted to pixels for the screen
            // density.
            if (holder.lineBottom.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)holder.lineBottom.getLayoutParams()).leftMargin = DensityUtil.dp2px(mContext,15.0F);
                ((ViewGroup.MarginLayoutParams)holder.lineBottom.getLayoutParams()).rightMargin = DensityUtil.dp2px(mContext,15.0F);
            }
        }
        if (holder.codeDesc != null) {
            // Only the top padding changes, to 5 dp; left, right and bottom keep their current
            // values.
            holder.codeDesc.setPadding(holder.codeDesc.getPaddingLeft(), DensityUtil.dp2px(mContext,5.0F),holder.codeDesc.getPaddingRight(), holder.codeDesc.getPaddingBottom());
            // getDimensionPixelSize already returns pixels, so the unit is PX to avoid scaling the
            // size a second time.
            holder.codeDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_standard_5));
            holder.codeDesc.setTextColor(mContext.getResources().getColor(R.color.color_common_2));
        }
    }


    @Override
    public void parseJsonData(JSONObject object) {
        // A missing key leaves mChannel as it was, so an earlier channel stays in effect.
        if(object != null && object.has("channel")){
            mChannel = object.optString("channel");
        }
    }
}
