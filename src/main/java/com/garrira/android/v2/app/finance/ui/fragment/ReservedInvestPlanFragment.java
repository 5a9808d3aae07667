/*
 * Drives the screen for creating or modifying a scheduled investment plan, handing input binding,
 * remote loading and submission to a ReservedPlanEditor. ensureUI builds the views, reads the
 * arguments and starts the plan-info request, and the form stays hidden until onResult(boolean)
 * fills in the title, bank card, limits, agreement links and pay-date tip. The debit-date picker
 * has two columns, frequency and day, and keeps a live selection apart from a committed one, which
 * is written to the editor only on confirm. Confirming first validates the input and submits the
 * plan. Only a successful submit opens the password prompt, and onPasswordResult then finishes the
 * plan with operation code "2" for modify or "1" for create.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBasePwdUIFragment;
import com.garrira.android.v2.app.finance.invest.ReservedPlanEditor;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.myaccount.service.ResultCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定期投资计划，包含创建与修改
 */
public class ReservedInvestPlanFragment extends GarriraBasePwdUIFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback {
    /**
     * Fallback product category, used when the loaded product detail carries no category of its
     * own.
     */
    private static final String defaultCategory = ProductCategory.LHB.getCode();
    private ScrollView scrollView;
    private View hostView;
    private TextView planTitleView;
    private IconFontTextView iconFont;
    private TextView bankNameView;
    private TextView bankNoView;
    private TextView bankLimitView;
    private TextView planAgreementView;
    private Button confirmButton;
    private TextView investValueChinese;
    private BasicEditItem investAmountItem;
    private TextView debitDateView;
    private CheckBox agreementCheckBox;
    /**
     * Holds the arguments (productId, productName, forModify), the loaded planInfo and the chosen
     * planType/planDay, all of which this fragment reads and writes directly.
     */
    private ReservedPlanEditor planPresenter;
    private JSONObject payDateTipJson;

    /**
     * Last committed picker selection as left (frequency) and right (day) column indices; the
     * picker reopens on it and falls back to it on dismiss.
     */
    private int savedLeftIndex;
    private int savedRightIndex;
    /**
     * Live picker selection, updated on every column change while the dialog is open and reverted
     * to the saved pair on dismiss.
     */
    private int leftIndex;
    private int rightIndex;
    /**
     * Created on first open and reused afterwards, so its callbacks stay bound to this fragment's
     * index fields.
     */
    private PickerDialog datePicker;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // The editor must read the arguments before any view setup, because refreshTitleAndButton
        // and loadPlanInfo depend on forModify and productId.
        planPresenter = new ReservedPlanEditor();
        planPresenter.readArguments(getArguments());

        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_reserved_invest_plan, null);
        initWebView(scrollView, R.id.rsawebview);

        hostView = scrollView.findViewById(R.id.reserved_hostview);
        // Kept invisible until onResult(true) has plan data to show, so an empty form is never
        // shown.
        hostView.setVisibility(View.INVISIBLE);

        confirmButton = (Button) scrollView.findViewById(R.id.btn_confirm);
        agreementCheckBox = (CheckBox) scrollView.findViewById(R.id.checkbox_agreement);
        // The agreement checkbox gates the confirm button through onCheckedChanged.
        agreementCheckBox.setOnCheckedChangeListener(this);

        investValueChinese = (TextView) scrollView.findViewById(R.id.reserved_invest_val_chinese);
        investAmountItem = (BasicEditItem) scrollView.findViewById(R.id.reserved_invest_val);
        debitDateView = (TextView) scrollView.findViewById(R.id.reserved_debit_date);
        debitDateView.setOnClickListener(this);

        planTitleView = (TextView) scrollView.findViewById(R.id.reserved_invest_plan_title);
        iconFont = new IconFontTextView(getActivity());
        bankNameView = (TextView) scrollView.findViewById(R.id.bank_name);
        bankNoView = (TextView) scrollView.findViewById(R.id.bank_no);
        bankLimitView = (TextView) scrollView.findViewById(R.id.bank_limit);
        planAgreementView = (TextView) scrollView.findViewById(R.id.plan_agreement);

        // Relies on planPresenter.forModify, which readArguments set above.
        refreshTitleAndButton();

        planPresenter.bindAmountInput(investAmountItem, this, investValueChinese);
        planPresenter.setNextFireDateView((TextView) scrollView.findViewById(R.id.next_debit_date));
        planPresenter.bindInputViews(debitDateView, investAmountItem);

        // Tapping blank form space hides the keyboard; see onClick.
        hostView.setOnClickListener(this);
        scrollView.findViewById(R.id.plan_debit_date_tip).setOnClickListener(this);

        container.addView(scrollView);
        // The loaded info comes back through this fragment's onResult(boolean).
        planPresenter.loadPlanInfo(getActivity(), this, planPresenter.productId);
        // An existing plan already has a schedule, so its next debit date is fetched at once; a
        // new plan gets it only when the user confirms a date in the picker.
        if (planPresenter.forModify) {
            planPresenter.loadNextFireDate(getActivity());
        }
        // mark this fragment has a customized back action
        setBackCustomTag("ReservedInvestPlanFragment");
    }

    /**
     * Modify mode shows a bare title and "修改"; create mode adds a back arrow and "创建".
     */
    private void refreshTitleAndButton() {
        if (planPresenter.forModify) {
            TitleBarHelper.getInstance().setupTitleOnly(titleView, "定期投资计划");
            confirmButton.setText("修改");

        } else {
            TitleBarHelper.getInstance().setupTitleWithLeftBack(titleView, getActivity(), null, "定期投资计划");
            confirmButton.setText("创建");
        }
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    private void hideKeyboardAndClearFocus() {
        SoftInputManage.hideKeyboard(getActivity());
        investAmountItem.getEditText().clearFocus();
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        // Clicks on the question key and on the amount item fall through to the trace exit without
        // doing anything.
        if (id != R.id.key_id_reserver_question && id != R.id.reserved_invest_val) {
            if (id == R.id.reserved_debit_date) {
                showDebitDatePicker();
            } else if (id == R.id.reserved_hostview) {
                hideKeyboardAndClearFocus();
            } else if (id == R.id.btn_confirm) {
                // The trace exit is called before this early return so that every
                // onClickEventEnter is paired with an exit.
                if (!validateInput()) {
                    hideKeyboardAndClearFocus();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                EventTracker.trackEvent("create_cycle_invest", "create");
                // The operation code is "2" for modify and "1" for create; the password prompt
                // opens only when the submit reports success, and the entered password then
                // reaches onPasswordResult.
                planPresenter.submitPlanAction(investAmountItem.getEditString(), planPresenter.forModify ? "2" : "1", this, new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            showPasswordInput();
                        }
                    }

                    @Override
                    public void onResult() {
                    }
                });
            } else if (id == R.id.plan_debit_date_tip && payDateTipJson != null) {
                planPresenter.showDatePicker(payDateTipJson, this);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Checks the amount first and then the date, and shows a toast only for the first failure: an
     * empty amount gives the amount toast even when no date is chosen. The date counts as missing
     * while the field still shows the "请选择" placeholder.
     */
    private boolean validateInput() {
        boolean ok = false;
        if (StringUtils.isEmpty(investAmountItem.getEditString())) {
            Toasts.showText("请填写每期投资金额");
        } else {
            String chosenPayDate = debitDateView.getText().toString();
            if ("请选择".equals(chosenPayDate)) {
                Toasts.showText("请选择扣款日期");
            } else {
                ok = true;
            }
        }
        return ok;
    }

    private synchronized void showDebitDatePicker()
    {
        // Scrolls to the bottom and drops the keyboard so the date field and the picker anchored
        // to it are visible.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        hideKeyboardAndClearFocus();
        // On reuse, the right column is rebuilt for the committed frequency and the committed pair
        // is selected again, discarding any earlier unconfirmed change.
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker.setData(planPresenter.planFrequencyList, planPresenter.getOptionList(savedLeftIndex));
            datePicker.setSelected(savedLeftIndex, savedRightIndex);
            datePicker.showAt(debitDateView);
            return;
        }

        datePicker = new PickerDialog();
        datePicker.create(getActivity(), new PickerDialog.DismissCallback() {
            @Override
            public void selectCallback(PickerDialog.PickerColumn pickerColumn, int selected) {
                switch (pickerColumn) {
                case LEFT:
                    // Changing the frequency resets the day to the first entry, because the day
                    // list is rebuilt for the new frequency.
                    leftIndex = selected;
                    rightIndex = 0;
                    datePicker.setRightColumn(planPresenter.getOptionList(selected), 0);
                    break;
                case RIGHT:
                    rightIndex = selected;
                    break;
                }
                // The date field previews the live selection while the user scrolls.
                debitDateView.setText(planPresenter.getOption(leftIndex, rightIndex));
            }

            @Override
            public void clickCallback() {
                // Confirm commits the live pair to the saved fields and to the editor's
                // planType/planDay, then refreshes the next debit date. The saved fields are set
                // before dismiss, so onDismiss3 keeps the confirmed choice.
                savedLeftIndex = leftIndex;
                savedRightIndex = rightIndex;
                planPresenter.planType = leftIndex;
                planPresenter.planDay = rightIndex;
                debitDateView.setText(planPresenter.getOption(savedLeftIndex, savedRightIndex));
                planPresenter.loadNextFireDate(getActivity());
                datePicker.dismiss();
            }

            @Override
            public void onDismiss3() {
                // Dismiss without confirm rolls back: if the saved pair is (0,0) and the user
                // scrolled to (1,5) and closed, both the indices and the field return to option
                // (0,0).
                leftIndex = savedLeftIndex;
                rightIndex = savedRightIndex;
                debitDateView.setText(planPresenter.getOption(savedLeftIndex, savedRightIndex));
            }
        });
        datePicker.setButtonLineVisible(false);
        datePicker.setData(planPresenter.planFrequencyList, planPresenter.getOptionList(savedLeftIndex));
        datePicker.setSelected(savedLeftIndex, savedRightIndex);
        datePicker.showAt(debitDateView);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideKeyboardAndClearFocus();
        // Confirm stays enabled only while the agreement is checked.
        confirmButton.setEnabled(isChecked);
    }

    @Override
    public void onResult(boolean isSuccess) {
        // A failed load, or one with no data, leaves the form hidden.
        if (!isSuccess) {
            return;
        }
        if (planPresenter.planInfo == null || planPresenter.planInfo.data == null) {
            return;
        }
        hostView.setVisibility(View.VISIBLE);
        // With plan data and a display name, an empty planType is treated as no schedule yet: the
        // placeholder and the amount hint are shown. Otherwise the existing plan is pre-filled.
        if (planPresenter.planInfo.planData != null && StringUtils.isNotEmpty(planPresenter.planInfo.planData.productDisplayName)) {
            planTitleView.setText(planPresenter.planInfo.planData.productDisplayName);
            if (StringUtils.isEmpty(planPresenter.planInfo.planData.planType)) {
                debitDateView.setText("请选择");
                if (planPresenter.planInfo.data.productDetail != null) {
                    investAmountItem.setHint(planPresenter.planInfo.data.productDetail.minInvestAmount + "元起，"
                            + planPresenter.planInfo.data.productDetail.increaseInvestAmount + "元递增");
                }
            } else {
                debitDateView.setText(planPresenter.planInfo.planData.periodDesc);
                // planType "1" maps to frequency index 1 and anything else to 0. specificDay is
                // 1-based, so day 15 becomes index 14. The saved, live and editor values all get
                // the same pair, so the picker opens on the current plan.
                savedLeftIndex = leftIndex = planPresenter.planType = "1".equals(planPresenter.planInfo.planData.planType) ? 1 : 0;
                savedRightIndex = rightIndex = planPresenter.planDay = planPresenter.planInfo.planData.specificDay - 1;
                investAmountItem.getEditText().setText(String.valueOf(planPresenter.planInfo.planData.investAmount));
            }
        } else {
            // Without plan data, the title falls back to the productName from the arguments.
            planTitleView.setText(StringUtils.nullToEmpty(planPresenter.productName));
            debitDateView.setText("请选择");
            // Update investAmount hint
            if (planPresenter.planInfo.data.productDetail != null) {
                investAmountItem.setHint(planPresenter.planInfo.data.productDetail.minInvestAmount + "元起，"
                        + planPresenter.planInfo.data.productDetail.increaseInvestAmount + "元递增");
            }
        }

        if (planPresenter.planInfo.data.bankAccountDetailDTO != null) {
            // The confirm click listener is attached only here, so without bank account details
            // the button never submits.
            confirmButton.setOnClickListener(this);
            bankNameView.setText(planPresenter.planInfo.data.bankAccountDetailDTO.bankName);
            int bankIconResId = getBankIconResId(planPresenter.planInfo.data.bankAccountDetailDTO.bankCode);
            // getIdentifier returns 0 for an unknown name and getBankIconResId returns -1 on
            // error; both skip the icon.
            if (bankIconResId > 0) {
                bankNameView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(bankIconResId), null, null, null);
            }
            String accountNo = StringUtils.nullToEmpty(planPresenter.planInfo.data.bankAccountDetailDTO.bankAccount);
            // Only the last four digits are shown: "6222001234" gives "尾号1234". Shorter or empty
            // numbers leave the field unchanged.
            if (accountNo.length() >= 4) {
                bankNoView.setText("尾号" + accountNo.substring(accountNo.length() - 4));
            }

        }
        if (planPresenter.planInfo.data.rechargeInfo != null) {
            // The limits are divided by 10000 and truncated, so 55000 shows as 5 and anything
            // under 10000 shows as 0.
            int limitPerWan = (int) (Double.valueOf(planPresenter.planInfo.data.rechargeInfo.rechargeMaxAmount) / 10000);

            int limitDayWan = (int) (Double.valueOf(planPresenter.planInfo.data.rechargeInfo.rechargeMaxAmountEveryday) / 10000);
            bankLimitView.setText("限额： " + limitPerWan + "万/笔，" + limitDayWan + "万/日");
        }
        if (planPresenter.planInfo.data.contracts != null) {
            List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();
            links.clear();
            // Each contract becomes a link item in the same order, carrying its URL, name and
            // needParam flag.
            for (ReservedPlanInfoJsonModel.DataEntity.ContractsEntity entity : planPresenter.planInfo.data.contracts) {
                LinkSpanUtils.LinkItem li = new LinkSpanUtils.LinkItem();
                li.url = entity.contractLink;
                li.name = entity.contractName;
                li.enabled = entity.needParam;
                links.add(li);
            }
            String category = defaultCategory;
            if (planPresenter.planInfo.data.productDetail == null
                    || StringUtils.isEmpty(planPresenter.planInfo.data.productDetail.productCategory)) {
                category = defaultCategory;
            } else {
                category = planPresenter.planInfo.data.productDetail.productCategory;
            }
            // The formatter appends the amount field's text, passed through
            // StringUtils.emptyToZero, to each contract URL.
            LinkSpanUtils.setLinkText(getActivity(), planAgreementView, planPresenter.planInfo.contractInfo, links, new LinkSpanUtils.LinkUrlFormatter() {

                @Override
                public String formatUrl(int linkIndex, String url) {
                    return url + StringUtils.emptyToZero(investAmountItem.getEditString());
                }
            });
        }
        // Builds {"content":[items...],"title":"扣款日说明"} for the pay-date tip. A JSONException is
        // swallowed, which can leave the object partly filled.
        if (planPresenter.planInfo.planPayDateInfo.items != null) {
            JSONArray payDateArray = new JSONArray();
            payDateTipJson = new JSONObject();

            for (String item : planPresenter.planInfo.planPayDateInfo.items) {
                payDateArray.put(item);
            }

            try {
                payDateTipJson.put("content", payDateArray);
                payDateTipJson.put("title", "扣款日说明");
            } catch (JSONException e) {

            }
        }
        ((ClearEditText) investAmountItem.getEditText()).onFocusChange(null, false);
    }

    @Override
    public void onResult() {
    }

    /**
     * Builds a drawable name from "bank" plus the lower-cased code, so "ICBC" looks up "bankicbc".
     * A null code or any lookup error returns -1.
     */
    private int getBankIconResId(String code) {
        int iconResId = -1;
        try {
            iconResId = getResources().getIdentifier("bank" + code.toLowerCase(), "drawable", getActivity().getPackageName());
        } catch (Exception e) {
        }
        return iconResId;
    }

    @Override
    public void onPasswordResult(final String password) {
        EventTracker.trackEvent("create_cycle_invest", "confirm");
        // The confirm request is started from a Runnable posted to the activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                planPresenter.confirmPlanWithPassword(planPresenter.forModify ? "2" : "1", password, ReservedInvestPlanFragment.this);
            }
        });
    }

    @Override
    public boolean onKeyBack(boolean isSystem) {
        // While the editor reports its date picker as shown, back calls attachDatePicker and
        // consumes the key; otherwise the base class handles it.
        if (planPresenter.datePickerShown) {
            planPresenter.attachDatePicker(this);
            return true;
        }
        return super.onKeyBack(isSystem);
    }

    @Override
    public String getScreenName() {
        return "create_cycle_invest";
    }
}
