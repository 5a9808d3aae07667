/*
 * Configures the pay-card settings form for the loan repayment type on top of
 * PayCardSettingBaseFragment. ensureUI chooses the scrolling layout in modify mode, then calls
 * bindViews and requestSettingData. onSettingDataLoaded fills the amount limit, refreshes a
 * RepaymentSettingContainer target, and in modify mode shows the transfer day. Unlike the
 * credit-card form, it shows no repayment-day or divider views and leaves the amount tip
 * unchanged.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.finance.util.EditTextScrollHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class LoanRepaymentSettingFragment extends PayCardSettingBaseFragment {
    private View baseLayout;
    private View settingBaseLayout;

    @Override
    public FinanceTextHelper.RepaymentType getRepaymentType() {
        return FinanceTextHelper.RepaymentType.LOAN_REPAYMENT;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        super.ensureUI(inflater, container);

        // Only modify mode gets the scrolling layout, and the screen name also depends on this
        // flag.
        if (modifyMode)
            baseLayout = inflater.inflate(R.layout.pay_card_setting_base_with_scroll, null);
        else
            baseLayout = inflater.inflate(R.layout.pay_card_setting_base_no_scroll, null);
        container.addView(baseLayout);
        settingBaseLayout = baseLayout.findViewById(R.id.pay_card_setting_base_ll);
        // Hidden here, then shown again inside bindViews before requestSettingData runs.
        settingBaseLayout.setVisibility(View.GONE);
        bindViews(baseLayout);
        requestSettingData();
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        Fragment targetFragment = getTargetFragment();
        // The container's mask view is shared only in add mode, with at most one fragment in the
        // container. Otherwise root itself must be a GarriraMaskView.
        if (targetFragment != null && targetFragment instanceof RepaymentSettingContainer && !modifyMode && ((RepaymentSettingContainer) targetFragment).getFragmentMap().size() <= 1) {
            rootLayout = ((RepaymentSettingContainer) targetFragment).getMaskView();
        } else {
            rootLayout = (GarriraMaskView) root;
        }
        // Add mode hides the title. Modify mode enables submit and pre-checks the agreement for an
        // existing plan.
        if (!modifyMode) titleView.setVisibility(View.GONE);
        else {
            FinanceTextHelper.setTitleWithSubtitle(titleView, "修改转出计划", "还贷款", "");
            submitButton.setEnabled(true);
            agreementView.getAgreementCheckBox().setChecked(true);
        }
        settingBaseLayout.setVisibility(View.VISIBLE);
        noteInput.setVisibility(View.VISIBLE);
        noteInput.setContentText("备注可选填，如“房贷”");
        bankCardInput.setLabelText((CharSequence) "转出到银行卡");
        accountDateInput.setLabelText((CharSequence) "转出到账日");
        tipView.setVisibility(View.VISIBLE);
        spannableText = new SpannableStringBuilder("我们将在转出到账日前，为您赎回资金");
        FinanceTextHelper.appendSpacedText(tipView, spannableText);
        amountInput.setLabelText("转出多少");
        // Scroll offsets of 110 and 60, passed through DensityUtil.toPixels, keep the amount and
        // note fields in view while typing.
        EditTextScrollHelper.attach(amountInput.getEditText(), amountInput, DensityUtil.toPixels(110.0F));
        EditTextScrollHelper.attach(noteInput.getEditText(), noteInput, DensityUtil.toPixels(60.0F));

    }

    @Override
    public void attachMaskView() {
        // The cast fails unless this fragment's own baseLayout is a GarriraMaskView.
        rootLayout = (GarriraMaskView) baseLayout;
    }


    @Override
    public void onSettingDataLoaded(PayCardSettingDataModel payCardInfoModel) {
        // Any maxRedeemAmount that is not positive, or missing settingData, leaves the prompt text
        // in the amount field.
        if (settingData != null && settingData.maxRedeemAmount > 0.0) {
            setMaxRedeemAmount(settingData.maxRedeemAmount);
        } else {
            amountInput.setContentText("请先选择转出项目");
        }

        // Here the container refresh follows the amount update, the reverse of the credit-card
        // form.
        if (getTargetFragment() != null && getTargetFragment() instanceof RepaymentSettingContainer)
            ((RepaymentSettingContainer) getTargetFragment()).refreshFragments();

        if (modifyMode) {
            // transferDay is zero-based, so 0 shows as the 1st of each month.
            accountDateInput.setContentText("每月" + (transferDay + 1) + "号");
        }
        // A null or empty default note leaves the note field untouched.
        if (StringUtils.isNotEmpty((CharSequence) defaultNote)) {
            noteInput.setEditText(defaultNote);
        }
        updateSubmitState();
    }

    @Override
    public String getScreenName() {
        // Modify mode reports "wage_return_modify", and add mode reports "wage_return", the same
        // name the credit-card form uses.
        return modifyMode ? "wage_return_modify" : "wage_return";
    }

}
