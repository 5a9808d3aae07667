/*
 * Drives the screen for setting up or changing a salary pay-card plan, with its type fixed to
 * STORAGE_SALARY. ensureUI inflates the content, binds the top flow widget and adds the content to
 * the container. It then calls setupViews and loadData in that order. setupViews arranges the
 * views differently depending on the inherited modifyMode flag. When the model arrives,
 * onModelLoaded applies the amount limits and, only when creating, sends the create request before
 * refreshing the view state.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.finance.ui.widget.paycard.TopFlowHolder;
import com.garrira.android.v2.app.finance.util.EditTextScrollHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class StorageSalarySettingFragment extends PayCardSettingBaseFragment {

    private TopFlowHolder storageFlowWidget;

    @Override
    public FinanceTextHelper.RepaymentType getPayCardType() {
        return FinanceTextHelper.RepaymentType.STORAGE_SALARY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the soft-input mode on the activity's window, so it affects the whole window
        // and not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        super.ensureUI(inflater, container);
        View contentView = inflater.inflate(R.layout.fragment_storage_salary_setting, null);
        storageFlowWidget = new TopFlowHolder();
        storageFlowWidget.bindView(contentView.findViewById(R.id.storage_setting_top_flow));
        storageFlowWidget.setTexts("", "", "每月自动转入");
        container.addView(contentView);
        // setupViews toggles storageFlowWidget's visibility, so the widget must be bound first.
        // loadData comes last so the load callback finds every view ready.
        setupViews(contentView);
        loadData();
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        // In modify mode the mask covers the base layout, the action button starts enabled, the
        // agreement is pre-checked and the flow is hidden. Creating shows the flow and masks a
        // different layout.
        if (modifyMode) {
            titleView.setTitle("");
            maskView = (GarriraMaskView) contentView.findViewById(R.id.storage_salary_base_layout);
            actionView.setEnabled(true);
            storageFlowWidget.setVisible(false);
            agreementView.getAgreementCheckBox().setChecked(true);
        } else {
            titleView.setTitle("");
            maskView = (GarriraMaskView) contentView.findViewById(R.id.storage_salary_setting_lll);
            storageFlowWidget.setVisible(true);
        }
        amountItem.setVisibility(View.VISIBLE);
        topTipView.setLeftText((CharSequence) "");
        amountItem.setTitleText("");
        // The bottom margin is set only when the layout params carry margins; otherwise the view
        // keeps its layout-defined spacing.
        if (amountItem.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) amountItem.getLayoutParams()).bottomMargin = DensityUtil.dip2px(21.0F);
        }
        tipView.setVisibility(View.VISIBLE);
        tipText = new SpannableStringBuilder("可选择发工资的后");
        // index marks where the appended text begins, right after the prefix, and the colour span
        // starts there.
        final int index = tipText.length();
        tipText.append("");
        tipText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), index, index + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        FinanceTextHelper.appendSpacedText(tipView, tipText);
        // The 90 dp offset is converted to pixels for the current screen density before it is
        // passed.
        EditTextScrollHelper.attach(amountItem.getEditText(), amountItem, DensityUtil.dip2px(90.0F));
    }


    @Override
    public void onModelLoaded(PayCardSettingDataModel model) {
        // Limits apply only when a setting model exists and either the minimum or the increment is
        // non-zero. With both at zero, or no model, only the hint is reset.
        if (settingModel != null
                && (settingModel.minInvestAmount != 0.0 || settingModel.increaseInvestAmount != 0.0)) {
            setAmountLimit(settingModel.minInvestAmount, settingModel.increaseInvestAmount,
                    settingModel.firstMinInvestAmountDisplay);
        } else {
            amountItem.setHintText("");
        }
        if (modifyMode) {
            // index is zero-based and is shown one-based; the create request below also sends
            // index + 1.
            topTipView.setRightText("" + (index + 1) + "");
        }
        // A create request goes out only when not modifying and the inherited needCreate flag is
        // set.
        if (!modifyMode && needCreate) {
            presenter.requestAction(getPayCardType().getCode(), index + 1, "create", this,
                    PayCardSettingBaseFragment.SettingScene.STORAGE_OR_REPAYMENT);
        }
        refreshViewState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onPageVisible runs only when the fragment becomes shown again, not when it is hidden.
        if (!hidden) {
            onPageVisible();
        }
    }

    @Override
    public String getScreenName() {
        // The screen name differs by mode, so the create and modify screens are reported
        // separately.
        return modifyMode ? "wage_in_modify" : "wage_in";
    }
}
