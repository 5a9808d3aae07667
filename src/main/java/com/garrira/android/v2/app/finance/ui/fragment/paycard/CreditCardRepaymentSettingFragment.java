/*
 * Configures the pay-card settings form for the credit-card repayment type on top of
 * PayCardSettingBaseFragment. ensureUI inflates a scrolling layout in modify mode or a
 * non-scrolling one otherwise, then calls bindViews and requestSettingData in that order.
 * bindViews picks the mask view, sets the title and labels, and attaches scroll helpers.
 * onSettingDataLoaded first refreshes a RepaymentSettingContainer target, then fills the amount,
 * both monthly days, the note and the amount tip before updating the submit state.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.XjyTipEntity;
import com.garrira.android.v2.app.finance.util.EditTextScrollHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class CreditCardRepaymentSettingFragment extends PayCardSettingBaseFragment {

    private View baseLayout;
    private View settingBaseLayout;

    @Override
    public FinanceTextHelper.RepaymentType getRepaymentType() {
        return FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        super.ensureUI(inflater, container);
        // Only modify mode gets the scrolling layout, and getScreenName switches on the same flag.
        if (modifyMode)
            baseLayout = inflater.inflate(R.layout.pay_card_setting_base_with_scroll, null);
        else
            baseLayout = inflater.inflate(R.layout.pay_card_setting_base_no_scroll, null);
        container.addView(baseLayout);
        settingBaseLayout = baseLayout.findViewById(R.id.pay_card_setting_base_ll);
        // Hidden here, but bindViews, called next, makes it visible again before any setting data
        // is requested.
        settingBaseLayout.setVisibility(View.GONE);
        bindViews(baseLayout);
        // Must come after bindViews, because onSettingDataLoaded writes into the inputs that
        // bindViews sets up.
        requestSettingData();
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        Fragment targetFragment = getTargetFragment();
        // In the add flow with at most one fragment in the container, the container's mask view is
        // shared. Otherwise root must itself be a GarriraMaskView.
        if (targetFragment != null && targetFragment instanceof RepaymentSettingContainer && !modifyMode && ((RepaymentSettingContainer) targetFragment).getFragmentMap().size() <= 1) {
            rootLayout = ((RepaymentSettingContainer) targetFragment).getMaskView();
        } else {
            rootLayout = (GarriraMaskView) root;
        }
        // Add mode hides the title. Modify mode sets the title, enables submit and pre-checks the
        // agreement box, so an existing plan can be saved without ticking it again.
        if (!modifyMode) titleView.setVisibility(View.GONE);
        else {
            FinanceTextHelper.setTitleWithSubtitle(titleView, "修改转出计划", "还信用卡", "");
            submitButton.setEnabled(true);
            agreementView.getAgreementCheckBox().setChecked(true);
        }
        settingBaseLayout.setVisibility(View.VISIBLE);
        spannableText = new SpannableStringBuilder("我们将在转出到账日前，为您赎回资金");
        tipView.setVisibility(View.VISIBLE);
        FinanceTextHelper.appendSpacedText(tipView, spannableText);
        dayInput.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        noteInput.setVisibility(View.VISIBLE);
        noteInput.setContentText("备注可选填，如“平安银行信用卡”");
        bankCardInput.setLabelText((CharSequence) "转出到银行卡");
        accountDateInput.setLabelText((CharSequence) "转出到账日");
        amountInput.setLabelText("当月转出金额");
        // The extra scroll offsets are 110 for the amount field and 60 for the note field,
        // converted by DensityUtil.toPixels.
        EditTextScrollHelper.attach(amountInput.getEditText(), amountInput, DensityUtil.toPixels(110.0F));
        EditTextScrollHelper.attach(noteInput.getEditText(), noteInput, DensityUtil.toPixels(60.0F));
    }

    @Override
    public String getScreenName() {
        return modifyMode ? "wage_return1_modify" : "wage_return";
    }

    @Override
    public void attachMaskView() {
        // Requires baseLayout to be a GarriraMaskView. Otherwise the cast throws
        // ClassCastException.
        rootLayout = (GarriraMaskView) baseLayout;
    }

    @Override
    public void onSettingDataLoaded(PayCardSettingDataModel payCardInfoModel) {
        // The container is refreshed before this fragment fills its own fields.
        if (getTargetFragment() != null && getTargetFragment() instanceof RepaymentSettingContainer)
            ((RepaymentSettingContainer) getTargetFragment()).refreshFragments();

        // A positive maxRedeemAmount sets the limit. Zero, a negative value or missing settingData
        // shows the prompt instead.
        if (settingData != null && settingData.maxRedeemAmount > 0.0) {
            setMaxRedeemAmount(settingData.maxRedeemAmount);
        } else {
            amountInput.setContentText("请先选择转出项目");
        }
        if (modifyMode) {
            // Days are stored zero-based: transferDay 14 is shown as the 15th of each month.
            // repayDay follows the same rule.
            accountDateInput.setContentText("每月" + (transferDay + 1) + "号");
            dayInput.setContentText("每月" + (repayDay + 1) + "号");
        }
        if (!TextUtils.isEmpty(defaultNote)) {
            noteInput.setEditText(defaultNote);
        }
        // amountTip is replaced only when the server sent a non-empty tip and tipSource is set.
        // Otherwise the current value stays.
        if (payCardInfoModel != null && payCardInfoModel.notification != null && StringUtils.isNotEmpty((CharSequence) payCardInfoModel.notification.amountTip) && tipSource != null)
            amountTip = payCardInfoModel.notification.amountTip;
        // Called with null on every load, so the tip state is reset from fields alone before the
        // submit state is recomputed.
        showXjyTip((XjyTipEntity) null);
        updateSubmitState();
    }
}
