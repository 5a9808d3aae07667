/*
 * Shows the detail page for setting up a fund periodic-investment plan and takes the user from
 * entering an amount and a debit day to submitting with a trade password. loadDetail asks
 * PeriodicalInvestManager for the plan detail. onSuccess fills the product, bank-card, bank-limit,
 * agreement and debit-day guide views from the FundPeriodicalInvestJsonModel, and stores the
 * amount limits that validateInput checks later. The confirm button stays disabled until an amount
 * is typed, the agreement is ticked and a debit day is picked in the two-column PickerDialog.
 * Confirming calls submitFundOperation and then opens a PaymentConfirmWidget; onPasswordResult
 * sends the plan through createPlan, and a FundPeriodicalInvestCreateJsonModel arriving in
 * onSuccess leads on to FundPeriodicalInvestSuccessFragment.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestCreateJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBasePwdUIFragment;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.widget.GuiderHelper;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.fund.about.DingtouHelpLauncher;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.biz.PeriodicalInvestManager;
import com.garrira.android.v2.fund.widget.BasicFloatEditItem;
import com.garrira.android.codec.UrlBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金定期投资产品详情页
 */
public class FundPeriodicalInvestFragment extends GarriraBasePwdUIFragment implements View.OnClickListener,
        ResponseHandler.ResponseListener, LoadCallback, CompoundButton.OnCheckedChangeListener {
    // 整体UI滚动视图，用于手动滚动完成纵向选择框
    private ScrollView scrollView;
    // 加载完成后显示的内容容器
    private LinearLayout reservedHostView;
    // 数据管理者
    private PeriodicalInvestManager investManager;
    // 产品ID
    private String productId;
    // 基金代码
    private String fundCode;
    // 基金名称
    private String productName;
    // 基金名称
    private TextView titleText;
    // 基金状态，如：申购期，认购期等
    private TextView statusText;
    // 买入费用
    private TextView feeText;
    // 风险等级
    private TextView riskLevelText;
    // 银行名称
    private TextView bankNameText;
    // 银行卡号
    private TextView bankNoText;
    // 银行限额
    private TextView bankLimitText;
    // 协议
    private TextView agreementText;
    // 定投金额
    private BasicFloatEditItem investAmountItem;
    // 扣款日期
    private TextView debitDateText;
    // 确认按钮
    private Button confirmButton;
    // 扣款日说明提示
    private GuiderHelper guiderHelper;
    // 协议勾选
    private CheckBox agreementCheckBox;
    // 交易密码弹窗
    private PaymentConfirmWidget paymentWidget;

    // 下次扣款日期
    private Date nextDebitDate;

    // 定投扣款日期的选择
    private PickerDialog datePicker;
    // 记录滚轮对应的值，以在下次选择时回显
    private int cycleIndex, dayIndex;

    // 最大扣款金额
    private int maxDebitAmount;

    // 起投金额
    private long minInvestAmount;
    // 递增金额
    private long increaseInvestAmount;

    /**
     * Reloads the detail when a user logs in and sends the app to the main tab on logout; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private UserSwitchWatcher userSwitchWatcher;

    // 最高可投资金额
    private long maxInvestAmount = -1;
    /**
     * Shows the computed next debit date as yyyy-MM-dd; it is set in updateDebitDateText.
     */
    private TextView nextDebitDateText;
    /**
     * Shows the typed amount in Chinese capital form and is refreshed on every text change.
     */
    private TextView amountChineseText;
    /**
     * Mirrors the agreement checkbox and is one of the three conditions checked in
     * updateConfirmState.
     */
    private boolean agreementChecked;
    /**
     * Becomes true the first time updateDebitDateText runs and is never cleared, so once any day
     * is picked the date condition of updateConfirmState stays met.
     */
    private boolean debitDateSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher is tied to this fragment and its class name. On login, loadDetail fetches
        // the detail again for the current user; on logout, the page is left for the main tab.
        userSwitchWatcher = new UserSwitchWatcher<>(this, getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean isLogin) {
                if (isLogin) {
                    loadDetail();
                } else {
                    HomeJumpBuilder.create(getActivity()).setTab(NaviTab.NAVI_MAIN).build();
                }
            }
        });
        userSwitchWatcher.register();
    }

    /**
     * Builds the view tree, binds the view fields and wires the listeners. investManager is
     * created only here, after the views are bound, so loadDetail does nothing before this runs.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        scrollView = (ScrollView) inflater.inflate(R.layout.fund_periodical_invest_product, null);
        reservedHostView = (LinearLayout) scrollView.findViewById(R.id.reserved_hostview);
        initWebView(scrollView, R.id.rsawebview);

        TitleBarHelper.getInstance().setupTitleWithLeftBack(titleView, getActivity(),
                this, "定期投资计划");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        container.addView(scrollView);

        titleText = (TextView) scrollView.findViewById(R.id.fund_periodical_tv_title);
        statusText = (TextView) scrollView.findViewById(R.id.fund_periodical_tv_item1);
        feeText = (TextView) scrollView.findViewById(R.id.fund_periodical_tv_item3);
        riskLevelText = (TextView) scrollView.findViewById(R.id.fund_periodical_tv_item2);

        bankNameText = (TextView) scrollView.findViewById(R.id.bank_name);
        bankNoText = (TextView) scrollView.findViewById(R.id.bank_no);
        bankLimitText = (TextView) scrollView.findViewById(R.id.bank_limit);
        agreementText = (TextView) scrollView.findViewById(R.id.plan_agreement);

        investAmountItem = (BasicFloatEditItem) scrollView.findViewById(R.id.reserved_invest_val);
        // Limits the amount field to 10 characters and 2 decimal places, which matches
        // yuan-and-fen input.
        investAmountItem.setMaxLength(10);
        investAmountItem.setDecimalLimit(true, 2);
        debitDateText = (TextView) scrollView.findViewById(R.id.reserved_debit_date);
        confirmButton = (Button) scrollView.findViewById(R.id.btn_confirm);
        agreementCheckBox = (CheckBox) scrollView.findViewById(R.id.checkbox_agreement);
        nextDebitDateText = (TextView) scrollView.findViewById(R.id.next_debit_date);
        amountChineseText = (TextView) scrollView.findViewById(R.id.reserved_invest_val_chinese);

        agreementCheckBox.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);
        debitDateText.setOnClickListener(this);
        investAmountItem.setAbstractTextChangeWatcher(new BasicFloatEditItem.TextChangeWatcher() {
            @Override
            public void onTextChanged(Editable s) {
                // Grouping commas are removed before the Chinese conversion; for example,
                // "1,200.50" becomes "1200.50".
                String str = investAmountItem.getEditString().replaceAll(",", "");
                amountChineseText.setText(NumberUtils.toChineseAmount(str));
                updateConfirmState();
            }
        });
        scrollView.findViewById(R.id.plan_debit_date_tip).setOnClickListener(this);

        // If there are no arguments, investManager stays null and the page never loads any detail.
        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("productId");
            investManager = new PeriodicalInvestManager(this, getActivity());
            loadDetail();

        }
    }

    /**
     * Enables confirm only when the amount field is non-empty, the agreement is ticked and a debit
     * day has been picked; the numeric limits are checked later by validateInput.
     */
    private void updateConfirmState() {
        boolean amout = StringUtils.isNotEmpty(investAmountItem.getEditString());
        confirmButton.setEnabled(amout && agreementChecked && debitDateSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userSwitchWatcher.unregister();
    }

    /**
     * 加载基金定投产品详情
     */
    private void loadDetail() {
        // investManager is null until ensureUI has read its arguments, which also covers a login
        // event that arrives before the view exists.
        if (investManager != null) {
            investManager.loadPlanDetail(productId);
        }
    }

    /**
     * Dispatches clicks by view id. Each path ends with onClickEventExit, including the early
     * return after failed validation, so the click trace is always closed.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.key_id_reserver_question) {
            // 问号的帮助
            DingtouHelpLauncher.openHelpPage(getActivity());
        }
        else if (v.getId() == R.id.reserved_debit_date) {
            // 选择扣款日期
            showDebitDatePicker();
        }
        else if (v.getId() == R.id.btn_confirm) {
            // validateInput has already shown a toast. The keyboard is closed, the amount field
            // loses focus, and no request is sent.
            if (!validateInput()) {
                hideKeyboardAndClearFocus();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            EventTracker.track("create_cycle_invest", "create");
            submitCreate();
        }
        else if (v.getId() == R.id.plan_debit_date_tip) {
            if (guiderHelper != null) {
                GlobalApp.getApp().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // guiderHelper is checked again inside the Runnable, because the Runnable
                        // is run through GlobalApp apart from this click; Integer.MAX_VALUE is
                        // passed to show.
                        if (guiderHelper != null) {
                            guiderHelper.show(FundPeriodicalInvestFragment.this, Integer.MAX_VALUE);
                        }

                    }
                }, 5L);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows the loading view with no retry and an empty message, then calls submitFundOperation
     * with the product id and the fund category code. Only onMappSuccess opens the password
     * widget, and afterResponse calls onComplete to dismiss the loading view.
     */
    private void submitCreate() {
        onFinished(false, "");
        Map<String, String> param = UrlBuilder.buildParams(String.format("{\"productId\":\"%s\", \"productCategory\":\"%s\"}", productId, ProductCategory.JIJIN.getCode()));
        FundApi2.submitFundOperation(param, new ResponseCallback<JsonModel>(getActivity()) {

            @Override
            public void onMappSuccess(JsonModel modelObject, ResponseCallback.ResponseInfo info) {


                // A new widget is built on each successful submit and kept in paymentWidget, so
                // onComplete, onPasswordResult and onPreHandleHttpCode act on the latest one.
                paymentWidget = new PaymentConfirmWidget(
                        getActivity(), scrollView);

                paymentWidget.setPaymentTypeFirst(false); // 密码为顶
                paymentWidget.setPageTitle("确认定投");
                paymentWidget.setBackButtonTextRes(R.string.alertclose);
                paymentWidget.setConfirmText("确认");
                paymentWidget.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
                    @Override
                    public void onPasswordSubmit(String password) {
                        callJs(password);
                    }
                });

                paymentWidget.show();
            }

            @Override
            public void onMappFailure(JsonModel modelObject, ResponseCallback.ResponseInfo info) {

            }


            @Override
            public void afterResponse() {
                onComplete();

            }

        });
    }

    /**
     * 提交数据输入校验
     *
     * @return 输入是否有效
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(investAmountItem.getEditString())) {
            Toasts.showText("请填写每期投资金额");
            return false;
        }
        // updateDebitDateText replaces this text with the chosen day, so a label that still reads
        // "请选择" means no day was picked.
        if ("请选择".equals(debitDateText.getText().toString())) {
            Toasts.showText("请选择扣款日期");
            return false;
        }
        // If the text does not parse, value stays 0 and is rejected by the minimum check below
        // whenever minInvestAmount is above 0.
        double value = 0;
        try {
            value = Double.parseDouble(investAmountItem.getEditString());
        } catch (Exception ignore) {
        }
        // maxDebitAmount is the card's per-transaction limit in whole yuan, set in onSuccess.
        // Until that data arrives it is 0, so any positive amount is rejected here.
        if (value > maxDebitAmount) {
            Toasts.showText("您的投资金额超过银行卡代扣限额");
            return false;
        }
        if (value < minInvestAmount) {
            Toasts.showText("起投金额为" + minInvestAmount + "元");
            return false;
        }

        // maxInvestAmount starts at -1 and acts as a cap only once the detail supplies a value of
        // 0 or more.
        if (maxInvestAmount >= 0 && value > maxInvestAmount) {
            Toasts.showText("最高可投资金额为" + maxInvestAmount + "元");
            return false;
        }

        // The amount must equal the minimum plus a whole number of increments. For example, with a
        // minimum of 100 and an increment of 10, 130 passes (30 % 10 = 0) but 135 fails (35 % 10 =
        // 5). An increment of 0 skips this check.
        if (increaseInvestAmount > 0 && (value - minInvestAmount) % increaseInvestAmount != 0) {
            Toasts.showText("金额必须等于“递增金额的整数倍+起投金额”");
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking or unticking the agreement also closes the keyboard and takes focus away from
        // the amount field.
        hideKeyboardAndClearFocus();
        agreementChecked = isChecked;
        updateConfirmState();
    }

    private void hideKeyboardAndClearFocus() {
        SoftInputManage.hideKeyboard(getActivity());
        investAmountItem.getEditText().clearFocus();
    }

    /**
     * 显示日期选择dialog
     */
    private synchronized void showDebitDatePicker() {

        // Scrolls to the bottom of the page and closes the keyboard before anchoring the picker at
        // debitDateText.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        hideKeyboardAndClearFocus();
        // One PickerDialog is reused. Reopening it dismisses it, reloads both columns for the
        // current cycle and restores the last cycleIndex and dayIndex.
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker.setData(investManager.cycleOptions, investManager.getDayOptions(cycleIndex));
            datePicker.setSelected(cycleIndex, dayIndex);
            datePicker.showAt(debitDateText);
        } else {
            // 创建
            datePicker = new PickerDialog();
            datePicker.create(getActivity(),
                    new PickerDialog.DismissCallback() {

                        @Override
                        public void selectCallback(PickerDialog.PickerColumn column, int position) {
                            // The left column picks the cycle. Changing it reloads the day column
                            // for that cycle and resets the day to the first entry, because the
                            // old index may not exist in the new list.
                            switch (column) {
                                case LEFT:
                                    cycleIndex = position;
                                    dayIndex = 0; // 重置为第一个
                                    datePicker.setRightColumn(investManager.getDayOptions(position), 0);
                                    break;
                                case RIGHT:
                                    dayIndex = position;
                                    break;
                                default:
                                    break;
                            }
                            // Every wheel move, the confirm click and the dismissal all call
                            // updateDebitDateText, so the label and the next debit date follow the
                            // wheels as they turn.
                            updateDebitDateText();
                        }

                        @Override
                        public void clickCallback() {
                            updateDebitDateText();
                            datePicker.dismiss();
                        }

                        @Override
                        public void onDismiss3() {
                            updateDebitDateText();
                        }
                    });
            datePicker.setButtonLineVisible(false); // 没有线
            datePicker.setData(investManager.cycleOptions, investManager.getDayOptions(cycleIndex));
            datePicker.setSelected(cycleIndex, dayIndex);
            datePicker.showAt(debitDateText);
        }
    }

    /**
     * 更新选择后的日期显示、下一次扣款日等
     */
    private void updateDebitDateText() {
        // The label is the day text for the current cycle, prefixed for cycle 1 and cycle 2; cycle
        // 0 uses the text unchanged.
        String dayStr = investManager.getDayOptions(cycleIndex).get(dayIndex);
        if (cycleIndex == 1) {
            dayStr = "每" + dayStr;
        } else if (cycleIndex == 2) {
            dayStr = "每双" + dayStr;
        }
        debitDateText.setTextColor(getResources().getColor(R.color.color_strong_2));
        debitDateText.setText(dayStr);


        Calendar c = Calendar.getInstance();

        // 15点之前不需要顺延，15点后需要顺延一天
        int todayIsAfter3 = c.get(Calendar.HOUR_OF_DAY) >= 15 ? 1 : 0;
        // Monthly: dayIndex 0 is the 1st. For example, on the 10th minus is 9. Picking the 15th
        // (dayIndex 14) adds 5 days and stays in this month. Picking the 10th (dayIndex 9) adds 0
        // days and, because 9 <= 9, moves on a month. From 15:00 onward, the 11th also moves on a
        // month.
        if (cycleIndex == 0) { // 月
            int minus = Calendar.getInstance().get(Calendar.DATE) - 1;
            c.add(Calendar.DATE, dayIndex - minus);
            // 所选日期已过（或当天已过15点）时顺延到下个月
            if (dayIndex <= (minus + todayIsAfter3)) {
                c.add(Calendar.MONTH, 1);
            }
        } else { // 周
            // Weekly: DAY_OF_WEEK runs from 2 for Monday to 7 for Saturday, so week is 0 on
            // Monday. For example, on Wednesday week is 2. Picking Friday (dayIndex 4) adds 2
            // days. Picking Monday (dayIndex 0) adds -2 days and then 7, which gives next Monday.
            int week = c.get(Calendar.DAY_OF_WEEK) - 2; // 周一为0
            c.add(Calendar.DATE, dayIndex - week);
            // 所选日期已过（或当天已过15点）时顺延一周
            if (dayIndex <= (week + todayIsAfter3)) {
                c.add(Calendar.DATE, 7);
            }
        }

        // nextDebitDate is kept as the fallback first debit date passed on after a plan is
        // created.
        nextDebitDate = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nextDate = df.format(nextDebitDate);
        nextDebitDateText.setText("下期扣款日：" + nextDate);
        debitDateSelected = true;
        updateConfirmState();
    }

    /**
     * Shows the shared loading view with the given message and retry flag.
     */
    @Override
    public void onFinished(boolean isRetryable, String message) {
        LoadingHelper.getInstance().show(getActivity(), message, isRetryable);
    }

    /**
     * Hides the shared loading view and, when a password widget exists, that widget's own loading
     * state.
     */
    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
        if (paymentWidget != null) {
            paymentWidget.hideLoading();
        }
    }

    /**
     * Both responses arrive through this one callback and are told apart by model type: the plan
     * detail fills the page, and the creation result leads to the success page.
     */
    @Override
    public void onSuccess(JsonModel modelObject) {
        // 加载完成
        if (modelObject instanceof FundPeriodicalInvestJsonModel) {

            FundPeriodicalInvestJsonModel.ProductDetailEntity pd = ((FundPeriodicalInvestJsonModel) modelObject).productDetail;
            if (pd != null) {
                fundCode = pd.fundCode; // 基金代码
                productName = pd.displayName;
                titleText.setText(pd.displayName + " " + fundCode);
                // An onlineStatusFlag of "1" shows the subscription-period label; any other value
                // shows the initial-offer label.
                statusText.setText("1".equals(pd.onlineStatusFlag) ? "申购期" : "认购期");
                riskLevelText.setText(pd.riskLevelName);
                feeText.setText(pd.buyerTransactionFee);

                // These limits drive validateInput and the field hint; for example, 100 and 10
                // give the hint "100元起，10元递增".
                minInvestAmount = pd.minInvestAmount;
                maxInvestAmount = pd.maxInvestAmount;
                increaseInvestAmount = pd.increaseInvestAmount;
                investAmountItem.setHintText(
                        pd.minInvestAmount + "元起，"
                                + pd.increaseInvestAmount
                                + "元递增"
                );
            }
            ReservedPlanInfoJsonModel.DataEntity.BankAccountDetailDTOEntity bad = ((FundPeriodicalInvestJsonModel) modelObject).bankAccountDetailDTO;
            // The bank views are filled only when a bank name is present. The card shows only its
            // last four digits, and a number shorter than four digits leaves the field unchanged.
            if (bad != null && (bad.bankName != null)) {
                bankNameText.setText(bad.bankName);
                int bankIconResId = getBankIconResId(bad.bankCode);
                // Bank icons are looked up by resource name; a value of 0 or below means no icon
                // was found, and the text is shown without one.
                if (bankIconResId > 0) {
                    bankNameText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(bankIconResId), null, null, null);
                }
                String bankAccount = StringUtils.nullToEmpty(bad.bankAccount);
                if (bankAccount.length() >= 4) {
                    bankNoText.setText("尾号" + bankAccount.substring(bankAccount.length() - 4));
                }

            }
            ReservedPlanInfoJsonModel.DataEntity.RechargeInfoEntity re = ((FundPeriodicalInvestJsonModel) modelObject).rechargeInfo;
            if (re != null) {
                try {
                    // The per-transaction limit is truncated to whole yuan for validateInput. Both
                    // limits are shown in units of 10,000 yuan, also truncated; for example, 50000
                    // and 200000 give "5万/笔，20万/日". A parse failure stops at the failing line, so
                    // values set before it are kept and the limit text stays unset.
                    maxDebitAmount = (int) (Double.valueOf(re.rechargeMaxAmount) * 1);
                    int rechargeMaxAmount = (int) (Double.valueOf(re.rechargeMaxAmount) / 10000);
                    int rechargeMaxAmountEveryday = (int) (Double.valueOf(re.rechargeMaxAmountEveryday) / 10000);
                    bankLimitText.setText("限额： " + rechargeMaxAmount + "万/笔，"
                            + rechargeMaxAmountEveryday
                            + "万/日"
                    );
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            List<ReservedPlanInfoJsonModel.DataEntity.ContractsEntity> contracts = ((FundPeriodicalInvestJsonModel) modelObject).contracts;
            if (contracts != null) {
                // One link item is built per contract, carrying its URL, its name and its
                // needParam flag as enabled.
                List<LinkSpanUtils.LinkItem> lis = new ArrayList<LinkSpanUtils.LinkItem>();
                lis.clear();
                for (ReservedPlanInfoJsonModel.DataEntity.ContractsEntity contract : contracts) {
                    LinkSpanUtils.LinkItem item = new LinkSpanUtils.LinkItem();
                    item.url = contract.contractLink;
                    item.name = contract.contractName;
                    item.enabled = contract.needParam;
                    lis.add(item);
                }
                // The formatter appends the amount in the field at the moment the link URL is
                // built, using emptyToZero when the field is empty.
                LinkSpanUtils.setLinkText(getActivity(), agreementText, ((FundPeriodicalInvestJsonModel) modelObject).contractInfo, lis, new LinkSpanUtils.LinkUrlFormatter() {
                    @Override
                    public String formatUrl(int index, String url) {
                        // 拼接定投金额
                        return url + StringUtils.emptyToZero(investAmountItem.getEditString());
                    }
                });
            }
            ReservedPlanInfoJsonModel.PlanPayDateInfoEntity planPayDateInfo = ((FundPeriodicalInvestJsonModel) modelObject).planPayDateInfo;
            if (planPayDateInfo != null && planPayDateInfo.items != null) {
                // The debit-day guide gets a JSON object with "content" holding the item strings
                // and a "title". The guide is created only once, so later detail loads keep the
                // first one.
                JSONArray content = new JSONArray();
                JSONObject invoker = new JSONObject();
                for(String p : planPayDateInfo.items){
                    content.put(p);
                }
                try {
                    invoker.put("content", content);
                    invoker.put("title", planPayDateInfo.title);
                } catch (JSONException e) {
                }

                if (guiderHelper == null) {
                    guiderHelper = new GuiderHelper(invoker);
                    guiderHelper.setListener(new GuiderHelper.GuiderListener() {
                        @Override
                        public void onGuiderEvent(GuiderHelper g, int msg) {
                            // Event 3 from the guide calls hasGuider on this fragment.
                            if (msg == 3) {
                                guiderHelper.hasGuider(FundPeriodicalInvestFragment.this);
                            }
                        }
                    });
                }
            }
            // The content container is shown only after a detail response has been applied.
            reservedHostView.setVisibility(View.VISIBLE);
        } else if (modelObject instanceof FundPeriodicalInvestCreateJsonModel) {

            // The password widget is dismissed through GlobalApp's UI-thread runner before
            // navigating away.
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (paymentWidget != null) {
                        paymentWidget.dismissPayment();
                    }

                }
            }, 0);

            Bundle bundle = new Bundle();
            bundle.putString("bankName", bankNameText.getText().toString());
            bundle.putString("bankAccount", bankNoText.getText().toString());
            bundle.putString("productName", productName);
            // debitValue goes through Double, so the text is normalised; for example, "100"
            // becomes "100.0".
            bundle.putString("debitValue", String.valueOf(Double.parseDouble(investAmountItem.getEditString())));

            // The server's firstInvestDate, in yyyyMMdd form, replaces the locally computed date.
            // If it is missing or cannot be parsed, nextDebitDate from updateDebitDateText is
            // passed instead.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date dueDate = nextDebitDate;
            try {
                dueDate = sf.parse(((FundPeriodicalInvestCreateJsonModel) modelObject).createFixedInvestmentResultContent.firstInvestDate);
            } catch (Exception e) {
                e.printStackTrace();
            }


            bundle.putString("debitDate", debitDateText.getText().toString());
            bundle.putString("productId", productId);
            bundle.putString("fundCode", fundCode);
            bundle.putSerializable("nextDate", dueDate);
            JumpRouter.from(this).withExtras(bundle).to(FundPeriodicalInvestSuccessFragment.class);
        }

    }

    /**
     * Resolves a drawable named "bank" plus the lower-cased bank code. getIdentifier returns 0
     * when no such drawable exists, and an exception, such as one from a null code, leaves the
     * result at -1.
     */
    private int getBankIconResId(String bankCode) {
        int result = -1;
        try {
            result = getResources().getIdentifier("bank" + bankCode.toLowerCase(), "drawable", getActivity().getPackageName());
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public void onFailure2(JsonModel modelObject) {
    }

    /**
     * While a guide helper exists, its hasGuider result decides how the back key is handled;
     * otherwise the base class handles it.
     */
    @Override
    public boolean onKeyBack(boolean is_close_handler) {
        return guiderHelper != null ? guiderHelper.hasGuider(this) : super.onKeyBack(is_close_handler);
    }

    /**
     * Builds the creation request from the current inputs and sends it through createPlan, showing
     * the widget's loading state first. Fixed values are sent for source, investTime,
     * investTimeValue and savePlanFlag.
     */
    @Override
    public void onPasswordResult(String password) {
        JSONObject reserveParam = new JSONObject();
        try {
            reserveParam.put("source", "4");
            reserveParam.put("fundCode", fundCode); // 基金代码
            reserveParam.put("firstInvestAmount", String.valueOf(Double.parseDouble(investAmountItem.getEditString()))); // 投资额
            reserveParam.put("investTime", "0");
            reserveParam.put("investTimeValue", "99991231");
            reserveParam.put("savePlanFlag", "1");
            reserveParam.put("investCycle", String.valueOf(cycleIndex)); // 定投周期
            // The day is sent as dayIndex + 1, zero-padded to two digits for monthly plans; for
            // example, dayIndex 4 gives "05" for a monthly plan and "5" for a weekly one.
            reserveParam.put("investCycleValue", cycleIndex == 0 ? String.format(Locale.getDefault(), "%02d", dayIndex + 1) : String.valueOf(dayIndex + 1));
            reserveParam.put("password", password);
            if (paymentWidget != null) {
                paymentWidget.showLoading();
            }
            // 创建定投计划
            investManager.createPlan(reserveParam);
        } catch (JSONException e_4) {
            e_4.printStackTrace();
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int http_status, ResponseContext extras) {
        boolean is_handled = false;
        if (extras.isCustom() && http_status == 1) {
            if (paymentWidget != null) {
                paymentWidget.resetPasswordInput();
            }
            is_handled = true;
        }
        return is_handled;

    }

    @Override
    public void onAfterHandleHttpCode(int http_status, ResponseContext extras, boolean handled) {

    }
}
