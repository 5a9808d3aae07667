/*
 * Drives the form where a user sets up a recurring pay-card plan: a bank card, a product, an
 * amount, a transfer or repayment day, an optional credit-card statement day, a remark and
 * agreements, for salary storage, loan repayment or credit-card repayment. submitPlan asks
 * payCardBiz for the plan's settings; onSettingLoaded copies the model into fields (bankCard,
 * productInfo, limitInfo, dayIndex and others), fills the views, mirrors the fields into their
 * alias names and then hands the model to subclasses through onModelReady. refreshSubmitState
 * enables the commit button once every visible item holds a value. A commit runs validateInput,
 * which may detour through a notice dialog or a commitment web page, then builds an
 * InfoBuilder.InfoData and sends it. Back navigation from the project list, card authentication or
 * the commitment page feeds new state in through onBackToTarget.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.LeftGravityTextItem;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCContractsEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCInvestProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCLimitInfoEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCProductInfoEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardNextDateDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.SalaryCardPwdCheckDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.XjyTipEntity;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.invest.InvestView;
import com.garrira.android.v2.app.finance.invest.PayCardPlanService;
import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.app.finance.model.paycard.InfoBuilder;
import com.garrira.android.v2.app.finance.model.paycard.InvestItemInfo;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.widget.paycard.ChooseCardListLayout;
import com.garrira.android.v2.app.finance.ui.widget.paycard.DeclarationAndAgreementView;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.RepaymentType;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;
import service.garrira.controller.GarriraRootViewController;

/**
 * Abstract base for the storage and repayment setting screens; it is the click, response and
 * card-chooser callback for its own views and popups, and it reads the plan type through
 * getRepaymentType in nearly every branch.
 */
public abstract class PayCardSettingBaseFragment extends PayCardPopupWindowFragment implements View.OnClickListener, ResponseHandler.ResponseListener, ChooseCardListLayout.ChooseCardListener {
    /**
     * Fallback date tip that handleNextDate shows when the next-date query reports the feature as
     * disabled; joinFieldNames takes it from a subclass's tipText or spannableText.
     */
    protected SpannableStringBuilder dateTipText;
    protected PayCardPlanService payCardBiz = new PayCardPlanService();
    /**
     * Plan id read from the fragment arguments in ensureUI; it is sent when loading settings and
     * is set as the suffix of the commit request.
     */
    protected String planId;
    /**
     * Amount limits; after fillFromModel it is a fresh empty entity rather than null, and a
     * product picked in the project list may replace it.
     */
    protected PCLimitInfoEntity limitInfo;
    /**
     * Extra amount tip from the notification or from the project list; onBackToTarget resets it to
     * null when the project list returns none.
     */
    protected XjyTipEntity xjyTip;
    protected String contractInfo;
    protected LeftGravityTextItem cardItem;
    protected LeftGravityTextItem projectItem;
    protected CustomEditItem amountItem;
    protected LeftGravityTextItem dateItem;
    protected CustomEditItem commentItem;
    protected LeftGravityTextItem creditBillDateItem;
    protected TextView cardTipView;
    protected TextView dateTipView;
    protected TextView amountTipView;
    protected TextView creditBillDateTipView;
    protected DeclarationAndAgreementView agreementView;
    protected Button commitButton;
    protected GarriraMaskView maskView;
    /**
     * Zero-based index of the chosen transfer or repayment day; a loaded specificDay of 15 becomes
     * 14, and the request sends 14 + 1 = 15 again.
     */
    protected int dayIndex;
    /**
     * Zero-based statement-day index for credit cards, derived the same way; an empty or zero
     * statementDay gives index 0, which is sent as day 1.
     */
    protected int creditBillDayIndex;

    /**
     * Set only when the user picks a main date in the picker, never by loading.
     */
    protected boolean dateChosen;
    /**
     * Amount loaded from the plan detail; bindNotification prefills the amount field with it when
     * it is above zero.
     */
    protected double investAmount;
    protected boolean agreementChecked;
    /**
     * Together with productPromiseUrl, decides in needXjyCommitment whether the commitment web
     * page must be shown before committing.
     */
    protected boolean needProductPromise;
    protected String productPromiseUrl;
    /**
     * Product chosen for the plan; buildProductInfo and the project list fill it, and its
     * bankAccount, amount and bankName fields carry product id, category and a display line.
     */
    protected InvestItemInfo productInfo;
    /**
     * Extra text for the amount tip; while empty, only a non-empty xjyTip info makes the tip view
     * visible.
     */
    protected String amountTip = "";
    protected String remark;
    /**
     * 选择日期对话框所在位置
     */
    private RepaymentDateType dateTarget = RepaymentDateType.STORAGE_OR_REPAYMENT;
    /**
     * Listener passed to the card item's recharge-limit row so the user can change the bound card.
     */
    protected PayCardSettingBaseFragment.ChangeCardClickListener cardChangeListener = new ChangeCardClickListener();
    /**
     * Sent with every commit request; it switches to false when the server answers with code 35
     * and stays false for the rest of the fragment's life.
     */
    protected boolean needPasswordCheck = true;
    /**
     * True while the user is away binding a card from this screen; it decides whether the plan
     * reloads immediately on return or only when the page is shown again.
     */
    private boolean cardBindPending;
    // The subclasses read and write these under other names; initViews, ensureUI and joinFieldNames join them.
    protected boolean modifyMode, needCreate;
    protected int index, transferDay, repayDay;
    protected String defaultNote;
    protected PCLimitInfoEntity settingModel, settingData;
    protected InvestItemInfo tipSource;
    protected SpannableStringBuilder tipText, spannableText;
    protected GarriraMaskView rootLayout;
    /**
     * Same service object as payCardBiz under another name, so both names share one state.
     */
    protected PayCardPlanService presenter = payCardBiz;
    protected LeftGravityTextItem bankCardInput, accountDateInput, topTipView, dayInput;
    protected CustomEditItem amountInput, noteInput;
    protected TextView tipView;
    protected Button submitButton, actionView;
    protected View dividerView;

    /** Subclasses override this or getPayCardType. */
    public RepaymentType getRepaymentType() {
        return getPayCardType();
    }

    /**
     * Delegates back to getRepaymentType, so the pair only returns once a subclass overrides one
     * of them.
     */
    public RepaymentType getPayCardType() {
        return getRepaymentType();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Listens for login results under this class name as key, so every subclass registers with
        // the same key.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                switch (loginResult.resultCode) {
                    // A result code of 1 sends the user to the home screen on its main tab instead
                    // of staying on this form.
                    case 1: {
                        BusFacade.goHomeActivity(getActivity(), NaviTab.NAVI_MAIN);
                        break;
                    }
                }
            }

            @Override
            public String getKey() {
                return PayCardSettingBaseFragment.class.getName();
            }
        });
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        super.ensureUI(inflater, container);
        // Copies the inherited modify flag into the alias the subclasses read, and the plan id
        // must be in place before submitPlan runs.
        modifyMode = isModify;
        if (getArguments() != null) {
            planId = getArguments().getString("KEY_PLAN_ID");
        }
    }

    /** The storage screen starts loading its settings under this name. */
    protected void loadData() {
        submitPlan();
    }

    /** The repayment screens start loading their settings under this name. */
    protected void requestSettingData() {
        submitPlan();
    }

    /**
     * Loads the plan settings, not a commit; this fragment is passed as the listener, and
     * onSettingLoaded consumes the loaded model.
     */
    public void submitPlan() {
        // When a subclass has supplied its own mask layout, it replaces maskView so the loading
        // state shows there.
        if (rootLayout != null) {
            maskView = rootLayout;
        }
        // The server is told whether the form edits an existing plan or starts a new one.
        String operation = isModify ? "modify" : "create";
        payCardBiz.saveCardSetting(maskView, getRepaymentType().getCode(), planId, operation, this);
    }

    /**
     * Applies a loaded settings model; the steps run in this order so that bindNotification sees
     * the card, product and amount that fillFromModel set, and subclasses see the alias fields
     * already synced.
     */
    public void onSettingLoaded(PayCardSettingDataModel data) {
        // A response arriving after the activity is gone or finishing is dropped, since every
        // following step touches views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        fillFromModel(data);
        bindNotification(data);
        joinFieldNames();
        onModelReady(data);
        // Runs after bindNotification may have written the amount, so the clear icons end up
        // hidden.
        hideClearIcons();
    }

    /**
     * Copies the base fields into the alias names subclasses use; the aliases are snapshots, so
     * later changes to the base fields are not reflected until this runs again.
     */
    private void joinFieldNames() {
        // A subclass's tipText wins; spannableText is the fallback, and both may be null.
        dateTipText = tipText != null ? tipText : spannableText;
        settingModel = settingData = limitInfo;
        index = transferDay = dayIndex;
        repayDay = creditBillDayIndex;
        defaultNote = remark;
        needCreate = dateChosen;
        tipSource = productInfo;
    }

    private void hideClearIcons() {
        if (null != amountItem) {
            if (amountItem.getEditText() != null && amountItem.getEditText() instanceof ClearEditText) {
                ((ClearEditText) amountItem.getEditText()).setClearIconVisible(false);
            }
        }
        if (null != commentItem) {
            // Unlike the amount field, the comment field's editor is cast without a type check.
            if (commentItem.getEditText() != null) {
                ((ClearEditText) commentItem.getEditText()).setClearIconVisible(false);
            }
        }
    }

    /**
     * Fills the tip texts, the card row, the amount and the contracts from the model; a null model
     * or null notification skips only the tip texts.
     */
    private void bindNotification(PayCardSettingDataModel data) {
        if (data != null && data.notification != null) {
            // A general tip gets the linked next-date text; only when it is empty is the
            // specific-day tip used.
            if (!TextUtils.isEmpty(data.notification.tip)) {
                FinanceTextHelper.TextSpanInfo info = new FinanceTextHelper.TextSpanInfo(data.notification.tip, data.notification.nextFireDateDesc, data.notification.nextTradeDateDesc, data.notification.notificationMsg);
                FinanceTextHelper.setLinkedText(getActivity(), dateTipView, info);
            } else if (!TextUtils.isEmpty(data.notification.specifyDayTip)) {
                if (!TextUtils.isEmpty(data.notification.specifyDayValue)) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(data.notification.specifyDayTip);
                    int start = sb.length();
                    sb.append(data.notification.specifyDayValue).append("天");
                    // Only the first character after the tip is colored: with tip "X" and value
                    // "15", the text becomes "X15天" and only "1" is highlighted.
                    sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_strong_1)), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    FinanceTextHelper.appendSpacedText(dateTipView, sb);
                } else {
                    FinanceTextHelper.appendSpacedText(dateTipView, data.notification.specifyDayTip);
                }
            }
            if (!TextUtils.isEmpty(data.notification.remarkPlaceHolder)) {
                commentItem.setHint(data.notification.remarkPlaceHolder);
            }
            if (StringUtils.isNotEmpty(data.notification.explanation)) {
                cardTipView.setText(data.notification.explanation);
            } else if (getRepaymentType() != RepaymentType.STORAGE_SALARY) {
                cardTipView.setText("暂只能转出到示例平台绑定的银行卡，需手动去" + getRepaymentType().getLabel());
            }
            if (StringUtils.isNotEmpty(data.notification.statementDayTip)) {
                creditBillDateTipView.setText(data.notification.statementDayTip);
            }
        }
        // A card still being verified shows an orange prompt to continue authentication instead of
        // its recharge limit; with no card at all the row is cleared and cannot be tapped.
        if (bankCard != null) {
            cardItem.setClickable(true);
            if (bankCard.status != BankCardInfo.BindStatus.IS_BINDING) {
                FinanceTextHelper.setRechargeLimitItem(getActivity(), cardItem, bankCard.bankCode, bankCard.bankAccount, cardChangeListener, data != null ? data.rechargeInfo : null);
            } else {
                cardItem.getRightTextView().setTextColor(getResources().getColor(R.color.color_fc7946));
                cardItem.setRightText("继续认证");
            }
        } else {
            cardItem.setClickable(false);
            cardItem.setRightIcon("");
            cardItem.setRightHint("");
            cardItem.setRightText("");
        }
        // A loaded amount of 0 leaves the field empty so its hint stays visible.
        if (investAmount > 0) {
            amountItem.setEditText(NumberUtils.formatTrimmedString(String.valueOf(investAmount)));
        }
        bindContractsLayout(data != null ? data.contracts : null);
    }

    /**
     * Makes the agreement block visible and gives each contract a click handler that opens it in
     * the protocols page.
     */
    private void showContracts(String title, final List<PCContractsEntity> contracts) {
        agreementView.setVisibility(View.VISIBLE);
        ArrayList<DeclarationAndAgreementView.Agreement> agreements = new ArrayList<>();
        for (final PCContractsEntity contract : contracts) {
            agreements.add(new DeclarationAndAgreementView.Agreement(contract.contractName, contract.contractLink, new DeclarationAndAgreementView.OnAgreementClickListener() {
                @Override
                public void onAgreementClick(String name, String url) {
                    // Contracts flagged needParam get the current card id and the amount without
                    // commas appended, joined with "&" when the link already has a query and with
                    // "?" otherwise; an amount of "1,000.5" is sent as "1000.5", and a missing
                    // card sends an empty id.
                    if (contract.needParam) {
                        String urlWithArgument;
                        if (url.contains("?")) {
                            urlWithArgument = url + "&" + "id" + "=" + (bankCard != null ? bankCard.cardId : "") + "&" + "amount" + "=" + removeCommas(amountItem.getEditString());
                        } else {
                            urlWithArgument = url + "?" + "id" + "=" + (bankCard != null ? bankCard.cardId : "") + "&" + "amount" + "=" + removeCommas(amountItem.getEditString());
                        }
                        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(getActivity(), name, urlWithArgument);
                    } else {
                        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(getActivity(), name, url);
                    }
                }
            }));
        }
        agreementView.setAgreements(title, agreements, false);
    }

    /**
     * Reads the model into fields; a null model changes nothing.
     */
    private void fillFromModel(PayCardSettingDataModel data) {
        if (data != null) {
            // A bound card takes precedence over a card still binding, and the plan's own bank
            // account is used only when neither produced a card.
            if (data.cardInfo != null && StringUtils.isNotEmpty(data.cardInfo.id)) {
                bankCard = BankCardInfo.fromBinded(data.cardInfo);
            } else if (data.bindingCardInfo != null && !TextUtils.isEmpty(data.bindingCardInfo.id)) {
                bankCard = BankCardInfo.fromBinding(data.bindingCardInfo);
            }
            if (bankCard == null && data.planDetail != null && data.planDetail.bankAccountDetailGson != null && !TextUtils.isEmpty(data.planDetail.bankAccountDetailGson.id)) {
                bankCard = BankCardInfo.fromBankAccount(data.planDetail.bankAccountDetailGson);
            }

            if (data.productInfo != null) {
                productInfo = buildProductInfo(data.productInfo);
            }
            if (data.planDetail != null) {
                // The server's day is one-based and the picker index zero-based; days below 1 fall
                // back to index 0.
                int day = data.planDetail.specificDay;
                if (day >= 1) {
                    day--;
                    this.dayIndex = day;
                } else {
                    dayIndex = 0;
                }
                investAmount = data.planDetail.investAmount;
                remark = data.planDetail.remark;

                int statementDay;
                // The statement day arrives as text; an empty value is treated as 0 and ends at
                // index 0.
                if (StringUtils.isNotEmpty(data.planDetail.statementDay)) {
                    statementDay = StringUtils.toInt(data.planDetail.statementDay);
                } else {
                    statementDay = 0;
                }
                if (statementDay >= 1) {
                    statementDay--;
                    creditBillDayIndex = statementDay;
                } else {
                    creditBillDayIndex = 0;
                }
            }
            limitInfo = data.limitInfo;
            // Replaced by an empty entity so later code can read limits without null checks.
            if (limitInfo == null) {
                limitInfo = new PCLimitInfoEntity();
            }
            // The first-investment minimum comes from the product, overwriting what the limit
            // entity carried.
            if (data.productInfo != null) {
                limitInfo.firstMinInvestAmount = data.productInfo.firstMinInvestAmount;
                limitInfo.firstMinInvestAmountDisplay = data.productInfo.firstMinInvestAmountDisplay;
            }

            if (data.notification != null && data.notification.xjyTip != null) {
                xjyTip = data.notification.xjyTip;
            }

            if (data.contractInfo != null) {
                contractInfo = data.contractInfo;
            }
            needProductPromise = data.isNeedProductPromise;
            productPromiseUrl = data.productPromiseUrl;
        }
    }

    /**
     * Maps the server product into the InvestItemInfo shape the project list also uses; returns
     * null only for a null product.
     */
    private InvestItemInfo buildProductInfo(PCProductInfoEntity productInfo) {
        InvestItemInfo info = null;
        if (productInfo != null) {
            info = new InvestItemInfo();
            // The product id travels in bankAccount and the category in amount; buildRequestParam
            // and onPlanSubmitted read them back from those fields.
            info.bankAccount = String.valueOf(productInfo.id);
            info.name = productInfo.displayName;
            info.amount = (productInfo.productCategory);
            info.period = productInfo.subProductCategory;
            // The second display line is the interest rate for storage plans and the balance text,
            // or an empty string, for repayment plans.
            if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
                info.bankName = productInfo.interestRateDisplayName + " " + productInfo.interestRateDisplay;
            } else {
                info.bankName = (productInfo.balanceDisplay != null) ? productInfo.balanceDisplay : "";
            }
        }
        return info;
    }

    public void onPlaceholder() {

    }

    /**
     * Updates the date tip after a next-date query; results for the statement-day picker are
     * ignored.
     */
    public void handleNextDate(boolean enabled, PayCardNextDateDataModel date, RepaymentDateType destination) {
        FinanceTextHelper.TextSpanInfo spanInfo = null;
        if (date != null) {
            spanInfo = new FinanceTextHelper.TextSpanInfo(date.tip, date.nextFireDateDesc, date.nextTradeDateDesc, date.notificationMsg);
        }
        if (destination != RepaymentDateType.CREDIT_BILL) {
            // When the query reports disabled, the fallback tip from dateTipText is shown;
            // otherwise the linked text is built from the response, which may be null when no date
            // came back.
            if (!enabled) {
                FinanceTextHelper.appendSpacedText(dateTipView, dateTipText);
            } else {
                FinanceTextHelper.setLinkedText(getActivity(), dateTipView, spanInfo);
            }
        }
    }

    /**
     * Strips thousands separators: "1,234,567.89" becomes "1234567.89", null becomes "", and a
     * string without commas comes back unchanged.
     */
    public String removeCommas(String value) {
        if (null == value) {
            value = "";
        } else if (!TextUtils.isEmpty(value) && value.contains(",")) {
            String[] number = value.split(",");
            value = "";
            for (int i = 0, length = number.length; i < length; i++) {
                value += number[i];
            }
        }
        return value;
    }

    /**
     * Binds the form views and their listeners; it must run before any loaded data is applied,
     * since bindNotification and the submit-state check use these views.
     */
    protected void initViews(View root) {
        cardItem = (LeftGravityTextItem) root.findViewById(R.id.choose_card_layout);
        cardItem.setTitleLeftIconVisibility(true, DensityUtil.dipToPixels(7)).setBackgroundResource(R.drawable.pay_card_flow_card);
        cardItem.setOnClickListener(this);
        cardTipView = (TextView) root.findViewById(R.id.choose_card_tip_tv);
        dateItem = (LeftGravityTextItem) root.findViewById(R.id.choose_date_layout);
        dateItem.setOnClickListener(this);
        dateTipView = (TextView) root.findViewById(R.id.choose_date_tip_tv);
        dateTipView.setMovementMethod(LinkMovementMethod.getInstance());
        dateTipView.setTypeface(GlobalApp.iconFont);

        // Storage places the project row below the card row, inflated from the bottom stub;
        // repayment places it above, from the top stub, and shows the card tip.
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            projectItem = (LeftGravityTextItem) ((ViewStub) root.findViewById(R.id.choose_project_vs_bottom)).inflate();
            projectItem.setTitle("转入项目");
            cardItem.setTitle("从银行卡");
            cardTipView.setVisibility(View.GONE);
        } else {
            projectItem = (LeftGravityTextItem) ((ViewStub) root.findViewById(R.id.choose_project_vs_top)).inflate();
            projectItem.setTitle("从项目");
            projectItem.setBottomLine(true, DensityUtil.dipToPixels(15), DensityUtil.dipToPixels(15));
            cardItem.setTitle("转出到银行卡");
            cardItem.setBottomLine(true, 0, 0);
            cardTipView.setVisibility(View.VISIBLE);
        }

        projectItem.setTitleLeftIconVisibility(true, DensityUtil.dipToPixels(7)).setBackgroundResource(R.drawable.pay_card_flow_project);
        projectItem.setOnClickListener(this);
        amountItem = (CustomEditItem) root.findViewById(R.id.input_amount_layout);
        amountItem.setFocusable(true);
        amountItem.setFocusableInTouchMode(true);
        // On losing focus a positive amount is reformatted for display and anything else, empty or
        // zero, is cleared; on gaining focus the commas are removed so the user edits the plain
        // number.
        amountItem.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = amountItem.getEditText().getText().toString();
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(text) && StringUtils.toDouble(text) > 0) {
                        amountItem.setEditText(NumberUtils.formatTrimmedString(text));
                    } else {
                        amountItem.setEditText("");
                    }
                } else {
                    if (StringUtils.isNotEmpty(text)) {
                        amountItem.setEditText(removeCommas(text));
                    }
                }

                // The clear icon shows only while focused with text and is hidden on blur.
                if (v instanceof ClearEditText) {
                    if (hasFocus) {
                        ((ClearEditText) v).setClearIconVisible(StringUtils.isNotEmpty(text) && text.length() > 0);
                    } else {
                        ((ClearEditText) v).setClearIconVisible(false);
                    }
                }
            }
        });
        amountItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rechecks whether commit can be enabled; credit-card repayment also
                // refreshes the amount tip, whose link depends on whether an amount is typed.
                refreshSubmitState();
                if (getRepaymentType() == RepaymentType.CREDIT_CARD_REPAYMENT) {
                    updateLimitTip(xjyTip);
                }
            }
        });
        amountTipView = (TextView) root.findViewById(R.id.input_amount_tip_tv);
        amountTipView.setMovementMethod(LinkMovementMethod.getInstance());
        amountTipView.setTypeface(GlobalApp.iconFont);
        commentItem = (CustomEditItem) root.findViewById(R.id.loan_repayment_comment_layout);
        commentItem.setFocusable(true);
        commentItem.setFocusableInTouchMode(true);
        commentItem.getTitleView().setVisibility(View.GONE);
        EditText editText = commentItem.getEditText();
        editText.setPadding(editText.getPaddingLeft() + DensityUtil.dipToPixels(5), editText.getPaddingTop(), editText.getPaddingRight() + DensityUtil.dipToPixels(10), editText.getPaddingBottom());
        editText.setBackgroundResource(R.color.color_edf2f6);
        // Limits the remark to 20 units, with each Chinese character counting as two.
        editText.setFilters(new InputFilter[]{new ChineseLengthFilter(20)});
        creditBillDateItem = (LeftGravityTextItem) root.findViewById(R.id.choose_credit_bill_date_layout);
        creditBillDateItem.setOnClickListener(this);
        creditBillDateTipView = (TextView) root.findViewById(R.id.choose_credit_bill_date_tip_tv);
        agreementView = (DeclarationAndAgreementView) root.findViewById(R.id.declaration_agreement);
        // Checking or unchecking the agreement updates the flag and the commit button, hides the
        // keyboard and clears focus without moving it to the commit button.
        agreementView.getAgreementCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
                refreshSubmitState();

                GarriraUtils.postDoubleClick(getActivity(), 450);
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                clearFocusAndRequest(false);

                hideClearIcons();
            }
        });

        commitButton = (Button) root.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        // Fills the alias names subclasses use with the same view instances.
        bankCardInput = cardItem; accountDateInput = topTipView = dateItem; tipView = dateTipView; amountInput = amountItem;
        noteInput = commentItem; dayInput = creditBillDateItem; submitButton = actionView = commitButton;
        dividerView = root.findViewById(R.id.choose_credit_bill_date_divider);
        //任意位置点击,清除焦点，隐藏键盘
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Returning false lets the touch continue to child views after focus is cleared and the
        // keyboard hidden.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearFocusAndRequest(true);
                hideSoftInput(v);

                return false;
            }
        });
    }

    /**
     * Alternative entry name for initViews; calling it together with bindViews or initViews binds
     * listeners twice.
     */
    protected void setupViews(View root) {
        initViews(root);
    }

    protected void bindViews(View root) {
        initViews(root);
    }

    /**
     * Acts only while the activity has a focused view; passing true also parks focus on the commit
     * button so the inputs stay unfocused.
     */
    public void clearFocusAndRequest(boolean requestFocus) {
        if (getActivity().getCurrentFocus() != null) {
            if (amountItem != null) {
                amountItem.getEditText().clearFocus();
            }
            if (commentItem != null) {
                commentItem.getEditText().clearFocus();
            }
            // 将焦点给按钮,目地是为了释放实例输入框的焦点
            if (requestFocus) {
                commitButton.requestFocus();
            }
        }
    }

    /**
     * Routes taps on the card, date, statement-day, commit and project rows; the project row is
     * matched by instance because its id comes from a stub.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.choose_card_layout) {
            trackChooseCardEvent();
            // The back tag marks where the bank-card flow returns: a fixed tag for storage and
            // this class's name for repayment, which is also stored in the shared
            // FinanceTextHelper field.
            if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
                setBackCustomTag("AUTH_BACK_STORAGE_SALARY");//从银行卡页面返回设置我的工资
            } else {
                FinanceTextHelper.EMPTY_TEXT = getClass().getName();
                setBackCustomTag(FinanceTextHelper.EMPTY_TEXT);
            }
            // A card still being verified goes straight to authentication instead of the chooser.
            if (bankCard != null && bankCard.status == BankCardInfo.BindStatus.IS_BINDING) {
                sendRequest(bankCard);
            } else {
                showPopup(PopupType.CARD_CHOOSE);
            }
        } else if (id == R.id.choose_date_layout) {
            // dateTarget must be set before showing the popup, since createPopupView reads it to
            // choose which index to preselect and which row to update.
            dateTarget = RepaymentDateType.STORAGE_OR_REPAYMENT;
            showPopup(PopupType.DATE_CHOOSE, DensityUtil.dipToPixels(270));
        } else if (id == R.id.choose_credit_bill_date_layout) {
            dateTarget = RepaymentDateType.CREDIT_BILL;
            showPopup(PopupType.DATE_CHOOSE, DensityUtil.dipToPixels(270));
        } else if (id == R.id.btn_commit) {
            trackCommitEvent();
            // validateInput returns false both for rejected input and when it has opened a dialog
            // or page that will resubmit later.
            if (validateInput()) {
                submitPayCard();
            }
        } else if (view == projectItem) {
            trackChooseProductEvent();
            String tagKey = this.getClass().getSimpleName();
            // When a repayment plan is created inside RepaymentSettingContainer, the project list
            // returns to the container, so its tag is set there instead of on this page.
            if (!isModify && getRepaymentType() != RepaymentType.STORAGE_SALARY && getParentFragment() != null && getParentFragment() instanceof RepaymentSettingContainer) {
                tagKey = RepaymentSettingContainer.class.getSimpleName();
                ((RepaymentSettingContainer) getParentFragment()).setBackCustomTag(tagKey);
            } else {
                setBackCustomTag(tagKey);
            }
            Bundle arguments = new Bundle();
            if (null != productInfo) {
                arguments.putSerializable("SELECT_PRODUCT_INFO", productInfo);
            }
            arguments.putString("KEY_PLAN_TYPE", getRepaymentType().getCode());
            arguments.putString("KEY_BACK_PROJECT_LIST_TO_SETTING", tagKey);
            JumpRouter.of(getActivity()).withBundle(arguments).openFragment(PayCardProjectListFragment.class);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * buildRequestParam returns null only for storage plans without a card, in which case nothing
     * is sent and a debug line is logged.
     */
    private void submitPayCard() {
        InfoBuilder.InfoData data = buildRequestParam();
        if (data != null) {
            commitPlan(data);
        } else {
            Logger.d("param or payCardBiz is null!");
        }
    }

    private void commitPlan(InfoBuilder.InfoData param) {
        payCardBiz.commitPlan(param, this);
    }

    /**
     * Records the commit tap with a category chosen by plan type and mode.
     */
    private void trackCommitEvent() {
        HashMap<String, Object> map = new HashMap<>();
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            if (isModify) {
                map.put("category", "wage_in_modify");
            } else {
                map.put("category", "wage_in");
            }
            map.put("title", "obmit");
        } else {
            if (isModify) {
                if (getRepaymentType() == RepaymentType.LOAN_REPAYMENT) {
                    map.put("category", "wage_return_modify");
                } else {
                    map.put("category", "wage_return1_modify");
                }
            } else {
                map.put("category", "wage_return");
            }
            map.put("title", "obmit");
        }
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    private void trackChooseCardEvent() {
        HashMap<String, Object> map = new HashMap<>();

        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            map.put("category", "wage_in");
            map.put("title", "card");
        } else {
            map.put("category", "card_return_choose");
            map.put("title", "add");
        }
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    private void trackChooseProductEvent() {
        HashMap<String, Object> map = new HashMap<>();

        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            map.put("category", "wage_in");

        } else {
            map.put("category", "wage_return");
        }
        map.put("title", "product_choose");
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    /**
     * Builds the commit request from the form; storage plans without a card get null.
     */
    private InfoBuilder.InfoData buildRequestParam() {
        InfoBuilder.InfoData data = null;

        if (getRepaymentType() == RepaymentType.STORAGE_SALARY && bankCard == null) {
            return data;
        }

        InfoBuilder builder;
        // Builder argument 2 is used when modifying and 1 when creating.
        if (isModify) {
            builder = new InfoBuilder(2);
        } else {
            builder = new InfoBuilder(1);
        }
        builder.withExtra(getRepaymentType().getCode());
        // A hidden amount field sends no amount at all; a visible but empty one sends "0".
        if (amountItem.getVisibility() != View.GONE) {
            String amount = amountItem.getEditString();
            if (StringUtils.isNotEmpty(amount)) {
                builder.withCode(removeCommas(amountItem.getEditString()));
            } else {
                builder.withCode("0");
            }
        }
        // Days go back to one-based: picker index 0 is sent as day 1, and the statement day is
        // converted the same way below.
        builder.withCount(dayIndex + 1);
        if (productInfo != null) {
            builder.withName(productInfo.bankAccount);
            builder.withLabel(productInfo.amount);
        }
        builder.withValue(commentItem.getEditString());
        builder.withDetail(getRepaymentType().getCode());
        builder.withLevel(creditBillDayIndex + 1);
        builder.withBankCard(bankCard);
        // Carries whether the server should still check the password; see onPreHandleHttpCode.
        builder.withEnabled(needPasswordCheck);
        data = builder.build();
        data.suffix = planId;

        return data;
    }

    /**
     * Checks the form before committing and returns false when the commit must not go ahead now.
     */
    private boolean validateInput() {
        if (getRepaymentType() == RepaymentType.LOAN_REPAYMENT || getRepaymentType() == RepaymentType.CREDIT_CARD_REPAYMENT) {
            String amount = amountItem.getEditString();
            if (StringUtils.isNotEmpty(amount)) {
                amount = removeCommas(amount);
                // Only amounts made of digits with at most one dot are range-checked: "5000.5" is
                // checked, while "-5" or "1.2.3" skip the check.
                if (Pattern.compile("^[0-9]+[.]?[0-9]*$").matcher(amount).matches()) {
                    try {
                        double value = StringUtils.toDouble(amount);
                        boolean invalid = false;
                        // A parsed value of -1 from non-blank text is treated as invalid and
                        // reported like an amount over the maximum.
                        if (amount.trim().length() > 0 && value == -1) {
                            invalid = true;
                        }

                        if (null != limitInfo) {
                            // With a maximum of 5000, an input of "6,000" becomes 6000, shows the
                            // maximum toast and stops the commit.
                            if ((value > limitInfo.maxRedeemAmount) || invalid) {//金额最大值
                                Toasts.showText("转出金额最高为" + NumberUtils.formatOneDecimal(limitInfo.maxRedeemAmount) + "元" + "   ");

                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            //限投金额
            String amount = amountItem.getEditString();
            if (StringUtils.isNotEmpty(amount)) {
                amount = removeCommas(amount);
                // Storage checks both bounds, and only when limits are present: with a minimum of
                // 100, an input of "50" shows the minimum toast.
                if (Pattern.compile("^[0-9]+[.]?[0-9]*$").matcher(amount).matches() && limitInfo != null) {
                    try {
                        double value = StringUtils.toDouble(amount);
                        boolean invalid = false;
                        if (amount.trim().length() > 0 && value == -1) {
                            invalid = true;
                        }

                        if ((value > limitInfo.maxInvestAmount) || invalid) {
                            Toasts.showText("转入金额最高为" + NumberUtils.formatOneDecimal(limitInfo.maxInvestAmount) + "元");

                            return false;
                        }
                        if (value < limitInfo.minInvestAmount) {
                            Toasts.showText("转入金额最低为" + NumberUtils.formatOneDecimal(limitInfo.minInvestAmount) + "元");

                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //工资卡未认证成功
            if (bankCard != null && bankCard.status == BankCardInfo.BindStatus.IS_BINDING) {
                Toasts.showText("请先完成工资卡认证，再提交");
                return false;
            }

            //须知提示
            if (productInfo != null && productInfo.confirmInfo != null && StringUtils.isNotEmpty(productInfo.confirmInfo.title)) {
                showInsureDialog(getActivity(), productInfo.confirmInfo);
                return false;
            }
        }
        // Applies to every plan type: when the commitment page is still needed it opens as a web
        // page, and onBackToTarget presses commit again once the user returns without needing it
        // anymore.
        if (needXjyCommitment()) {
            JSONObject resultObject = new JSONObject();
            try {
                resultObject.put("webUrl", productPromiseUrl);
                resultObject.put("refreshType", "0");
                resultObject.put("webViewLoadType", "1");
                JSONObject popIno = new JSONObject();
                popIno.put("popPageName", "XJY_COMMITMENT_PAGE_NAME");
                resultObject.put("lastPageData", popIno);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            H5PageBuilder.of(getActivity())
                    .setPageClass(GarriraRootViewController.class)
                    .setUseRootActivity(true)
                    .setPageData(resultObject)
                    .setTitleStyleWhite(true)
                    .launch();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the product requires the commitment, a page URL exists and the stored
     * commitment status does not contain the current user's party number.
     */
    private boolean needXjyCommitment() {
        if (needProductPromise && StringUtils.isNotEmpty(productPromiseUrl)) {
            String readedXjyCommitmentStoreKey = "XJYCommitmentStatus";
            String commitmentStoredValue = PrefsManagerV2.getInstance().getStringInFile("gzlcXJY", readedXjyCommitmentStoreKey);
            String currentPartyNo = AppStateCache.getInstance().getPartyNo();

            if (commitmentStoredValue != null && currentPartyNo != null && commitmentStoredValue.contains(currentPartyNo)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and shows a non-cancelable notice dialog; it can be closed only with its close text
     * or its confirm button, which commits the plan.
     */
    private void showInsureDialog(final Context context, PCInvestProjectListDataModel.PCProductListEntity.ConfirmInfoEntity entity) {
        if (context == null || entity == null) return;
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainContainer = inflater.inflate(R.layout.pay_card_insure_info, null);
        View closeTv = mainContainer.findViewById(R.id.pay_card_insure_close_tv);
        TextView title = (TextView) mainContainer.findViewById(R.id.pay_card_insure_title_tv);
        TextView projectName = (TextView) mainContainer.findViewById(R.id.pay_card_insure_project_name_tv);
        LinearLayout contentContainer = (LinearLayout) mainContainer.findViewById(R.id.pay_card_insure_content_ll);
        Button insureBtn = (Button) mainContainer.findViewById(R.id.pay_card_insure_btn);

        if (entity.title != null) {
            title.setText(entity.title);
        }
        if (entity.description != null) {
            projectName.setText(entity.description);
        }
        if (entity.items != null) {
            // Finds the longest item name so addInsureLine can pad every title to the same length
            // and the values line up.
            int maxCharLen = 0;
            for (PCInvestProjectListDataModel.PCProductListEntity.ConfirmInfoEntity.ItemsEntity itemsEntity : entity.items) {
                if (itemsEntity != null && itemsEntity.name != null && itemsEntity.name.length() > maxCharLen) {
                    maxCharLen = itemsEntity.name.length();
                }
            }

            for (PCInvestProjectListDataModel.PCProductListEntity.ConfirmInfoEntity.ItemsEntity itemsEntity : entity.items) {
                addInsureLine(inflater, contentContainer, itemsEntity, maxCharLen);
            }
        }
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        insureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                trackPwdConfirmEvent();
                dialog.dismiss();
                submitPayCard();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(mainContainer);

        dialog.show();
    }

    /**
     * Adds one name and value row; null items are skipped.
     */
    private void addInsureLine(LayoutInflater inflater, LinearLayout parent, PCInvestProjectListDataModel.PCProductListEntity.ConfirmInfoEntity.ItemsEntity itemsEntity, int maxCharLen) {
        if (itemsEntity == null) return;
        View v = inflater.inflate(R.layout.pay_card_insure_info_content_line, null);
        TextView title = (TextView) v.findViewById(R.id.insure_info_content_line_title_tv);
        TextView content = (TextView) v.findViewById(R.id.insure_info_content_line_content_tv);
        title.setText(itemsEntity.name);
        content.setText(itemsEntity.value);
        ViewUtils.padTextToLength(title, maxCharLen);
        parent.addView(v);
    }

    @Override
    protected View createPopupView(PopupType destination) {
        View view = null;

        if (destination == PopupType.CARD_CHOOSE) {
            trackCardChooseEvent();

            view = createChooseCardView(getRepaymentType(), payCardBiz, bankCard, this);
        } else if (destination == PopupType.PLAN_COMMIT_BOTTOM) {
            trackPwdPageEvent();

            String commitTitle = isModify ? "修改计划" : "提交计划";
            view = createPasswordView(commitTitle, false, new ConfirmListener() {
                @Override
                public void onConfirm(View v, String password) {
                    trackPwdInputEvent();
                    // A non-empty password starts the plan operation, while an empty one only
                    // shows a toast asking for the trade password.
                    if (StringUtils.isNotEmpty(password)) {
                        removeCommas(password);
                        performPlanOperation(password, FinanceTextHelper.PlanOperationType.PLAN_DELETE);
                    } else {
                        Toasts.showText("请输入交易密码");
                    }
                }
            }, new PasswordFocusListener());
        } else if (destination == PopupType.DATE_CHOOSE) {
            view = createDateView(new DateSelectListener() {
                @Override
                public void onDateSelected(String day, int index) {
                    // The selection goes to whichever picker dateTarget names; only the main date
                    // marks dateChosen.
                    if (dateTarget == RepaymentDateType.STORAGE_OR_REPAYMENT) {
                        dateItem.setRightText(day);
                        dayIndex = index;
                        dateChosen = true;
                    } else if (dateTarget == RepaymentDateType.CREDIT_BILL) {
                        creditBillDateItem.setRightText(day);
                        creditBillDayIndex = index;
                    }
                    setLoadingVisible(false);
                    String repayType = getRepaymentType().getCode();
                    refreshSubmitState();

                    // The next run date is queried only for the main day, sending the one-based
                    // day and "update" or "create"; the result comes back through handleNextDate.
                    if (dateTarget != RepaymentDateType.CREDIT_BILL) {
                        payCardBiz.queryNextDate(repayType, dayIndex + 1, isModify ? "update" : "create", PayCardSettingBaseFragment.this, dateTarget);
                    }
                }
            }, getRepaymentType(), dateTarget == RepaymentDateType.CREDIT_BILL, dateTarget == RepaymentDateType.STORAGE_OR_REPAYMENT ? dayIndex : creditBillDayIndex);
        }

        return view;
    }

    private void trackPwdConfirmEvent() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("category", "wage_in_product_sure");
        map.put("title", "sure");
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    private void trackPwdInputEvent() {
        HashMap<String, Object> map = new HashMap<>();
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            if (isModify) {
                map.put("category", "wage_in_modify_pwd");
            } else {
                map.put("category", "wage_in_pwd");
            }
        } else if (getRepaymentType() == RepaymentType.LOAN_REPAYMENT) {
            if (isModify) {
                map.put("category", "wage_return_modify_pwd");
            }
        } else {
            if (isModify) {
                map.put("category", "wage_return1_modify_pwd");
            }
        }
        map.put("title", "sure");
        EventTracker.trackEvent("category", "title", null, null, map);
    }

    private void trackPwdPageEvent() {
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            if (isModify) {
                EventTracker.trackPage("my_wages_modify_pwd");
            } else {
                EventTracker.trackPage("wage_in_pwd");
            }
        } else {
            if (isModify) {
                if (getRepaymentType() == RepaymentType.LOAN_REPAYMENT) {
                    EventTracker.trackPage("my_wages_return_modify_pwd");
                } else if (getRepaymentType() == RepaymentType.CREDIT_CARD_REPAYMENT) {
                    EventTracker.trackPage("my_wages_return1_modify_pwd");
                }
            } else {
                EventTracker.trackPage("pwd_return");
            }
        }
    }

    private void trackCardChooseEvent() {
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            EventTracker.trackPage("wages_pwd");
        } else {
            EventTracker.trackPage("card_return_choose");
        }
    }

    @Override
    public void onPlanOperation(String password, FinanceTextHelper.PlanOperationType operationType) {
        showLoadingMessage("提交中");
        payCardBiz.submitPlanPassword(password, this);
    }

    @Override
    public void onPlanSubmitted(ReservedCrudResultJsonModel data) {
        setLoadingVisible(true);
        Bundle arguments = new Bundle();
        arguments.putString("KEY_PLAN_ID", data.data.planId);
        arguments.putString("KEY_PLAN_TYPE", getRepaymentType().getCode());
        if (productInfo != null) {
            arguments.putString("KEY_PLAN_PRODUCT_ID", productInfo.bankAccount);
        }
        arguments.putBoolean("UPDATE_SETTING", isModify);
        JumpRouter.of(getActivity()).withBundle(arguments).openFragment(PayCardSettingSuccessFragment.class);
    }

    @Override
    public void onPlanSubmitFailed(ReservedCrudResultJsonModel e) {
        // Only result code "61" is acted on; other failures, or a null result, do nothing here.
        if (e != null && TextUtils.equals("61", e.res_code)) {
            setLoadingVisible(true);
        }
    }

    //选卡弹框的点击事件
    @Override
    public void onCardItemSelected(View view, int position, BankCardInfo card) {
        // A card still being verified goes to authentication; any other card, including null, is
        // applied to the form.
        if (card != null && card.status == BankCardInfo.BindStatus.IS_BINDING) {
            sendRequest(card);
        } else {
            onCardSelected(card);
        }
    }


    //工资卡未认证通过时跳转绑定卡
    protected void sendRequest(BankCardInfo card) {
        String type = FinanceTextHelper.getRepaymentTypeCode(getRepaymentType());
        BusFacade.switchAuthenticationChannel(getActivity(), card.cardId, card.bankAccount, bankCard != null ? bankCard.cardId : null, type, null, type);
    }

    /**
     * Storage plans can always add a card; repayment plans need a bound salary card first, and
     * without one an alert is shown and false returned.
     */
    private boolean canAddCard() {
        boolean canAdd = true;
        if ((getRepaymentType() == RepaymentType.STORAGE_SALARY) || (bankCard != null)) {

        } else {
            AlertHelper.newBuilder(getActivity()).setMessage("您的工资卡异常，无法绑定还款卡").setButtons((CharSequence) "确定").setListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder b, int button) {
                    if (button == 2) {
                        setLoadingVisible(true);
                    }
                }
            }).show();
            canAdd = false;
        }
        return canAdd;
    }

    /**
     * Builds the confirmation text shown before adding a card; only onAddCardClick calls it, with
     * null, so the message is never empty there.
     */
    private String buildCardWarning(BankCardInfo card) {
        String message = "";
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            if (card == null) {
                message = "每人只能绑定" + payCardBiz.maxSalaryCard + "张工资卡，确定添加新银行卡为工资卡吗？";
            } else if (!card.hasWorkLabel()) {
                message = "工资卡每人只能绑定" + payCardBiz.maxSalaryCard + "张。点击“确定”即完成绑定。确定将该卡设置为工资卡吗？";
            }
        } else {
            if (card == null) {
                message = "还款卡每人最多可绑定" + payCardBiz.maxRepaymentCard + "张。确定添加新银行卡为还款卡吗？";
            } else if (!card.hasRepayLabel()) {
                message = "还款卡每人最多可绑定" + payCardBiz.maxRepaymentCard + "张。确定将该卡设置为还款卡吗？";
            }
        }

        return message;
    }

    /**
     * Applies a chosen card to the form; card must not be null here, since its title and labels
     * are read.
     */
    protected void onCardSelected(BankCardInfo card) {
        bankCard = card;
        SpannableStringBuilder text = FinanceTextHelper.buildBankCardTitle(getActivity(), card);
        cardItem.getRightTextView().setText(text);
        // A storage card that already has the salary label also gets its recharge-limit row.
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY && card.hasWorkLabel()) {
            FinanceTextHelper.setRechargeLimitItem(getActivity(), cardItem, card.bankCode, card.bankAccount, cardChangeListener, null);
        }
        setLoadingVisible(true);
        refreshSubmitState();
    }

    @Override
    public void onAddCardClick(View view) {
        if (canAddCard()) {
            String message = buildCardWarning(null);
            if (StringUtils.isNotEmpty(message)) {
                AlertHelper.newBuilder(getActivity()).setTitle("温馨提示").setMessage(message).setButtons(new CharSequence[]{"取消", "添加"}).setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int button) {
                        // Proceeds only when the alert reports button 4; for storage the current
                        // card is cleared before adding a new one.
                        if (button == 4) {
                            if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
                                bankCard = null;
                            }
                            addSalaryOrRepayCard();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Storage goes straight to adding a card; repayment first checks the salary card and then
     * opens either card verification or the add-card page, in the pay-card activity.
     */
    private void addSalaryOrRepayCard() {
        if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
            setLoadingVisible(true);
            Bundle bundle = AddBankCardFragment.buildBundle(false, null, null, "2");
            // Marks the bind as pending so the plan is reloaded once the page is shown again.
            cardBindPending = true;
            JumpRouter.of(getActivity()).withBundle(bundle).openFragment(AddBankCardFragment.class);
        } else {
            if (bankCard != null) {
                String checkedCardId = bankCard != null ? bankCard.cardId : "";
                showLoading();
                payCardBiz.checkSalaryCardPassword("", checkedCardId, new InvestView<SalaryCardPwdCheckDataModel, Activity>() {
                    @Override
                    public void onSuccess(SalaryCardPwdCheckDataModel entity) {
                        // Only a result id of "00" continues; other results and failures leave the
                        // form as it is.
                        if (entity != null && entity.resultId != null && "00".equals(entity.resultId)) {
                            setLoadingVisible(true);
                            cardBindPending = true;

                            if (entity.data != null && entity.data.isNeedChinapayCheck && bankCard != null) {
                                Bundle bundle = CheckPayCardFragment.buildArguments(bankCard, null);
                                JumpRouter.of(getActivity())
                                        .withBundle(bundle)
                                        .toFragment(CheckPayCardFragment.class)
                                        .inActivity(PayCardActivity.class);
                            } else {
                                Bundle bundle = AddBankCardFragment.buildBundle(false, "添加新还款卡", bankCard.cardId, "3");
                                JumpRouter.of(getActivity())
                                        .withBundle(bundle)
                                        .toFragment(AddBankCardFragment.class)
                                        .inActivity(PayCardActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onFailure(SalaryCardPwdCheckDataModel info, ResponseCallback.ResponseInfo response) {
                    }

                    @Override
                    public Activity getActivity() {
                        return PayCardSettingBaseFragment.this.getActivity();
                    }
                });
            } else {
                Toasts.showText("您还没有工资卡，无法添加还款卡");
            }
        }
    }

    protected void updateLimitTip(XjyTipEntity tip) {
        // Shows the tip when either the local amount tip or the entity's info has text; otherwise
        // it is hidden.
        if (StringUtils.isNotEmpty(amountTip) || (tip != null && StringUtils.isNotEmpty(tip.info))) {
            if (amountTipView != null) {
                amountTipView.setVisibility(View.VISIBLE);
                // The loan-repayment link is always active; for the other types it becomes active
                // only once an amount has been typed. The tip view is shown when either amountTip
                // or the tip's info is non-empty.
                boolean linkable = getRepaymentType() == RepaymentType.LOAN_REPAYMENT || StringUtils.isNotEmpty(amountItem.getEditString());//贷后的链接默认是展示的
                FinanceTextHelper.setTipText(getActivity(), amountTipView, tip, amountTip, linkable);
            }
        } else {
            if (amountTipView != null) {
                amountTipView.setVisibility(View.GONE);
            }
        }
    }

    protected void showXjyTip(XjyTipEntity tip) {
        updateLimitTip(tip);
    }

    protected void updateSubmitState() {
        refreshSubmitState();
    }

    protected void refreshViewState() {
        refreshSubmitState();
    }

    /**
     * Enables commit only when every row that applies has a value: hidden rows, a hidden agreement
     * block and the credit-card amount never block it.
     */
    protected void refreshSubmitState() {
        boolean cardDone = isItemEmpty(cardItem);
        boolean projectDone = isItemEmpty(projectItem);
        boolean amountDone = getRepaymentType() == RepaymentType.CREDIT_CARD_REPAYMENT || amountItem.getVisibility() == View.GONE || StringUtils.isNotEmpty(amountItem.getEditString());
        boolean agreementDone = agreementView.getVisibility() == View.GONE || agreementView.getAgreementCheckBox().isChecked();
        boolean dateDone = isItemEmpty(dateItem);
        boolean creditDateDone = isItemEmpty(creditBillDateItem);
        if (cardDone && projectDone && amountDone && agreementDone && dateDone && creditDateDone) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    /**
     * Returns true when the item does not block commit: it is null, hidden, or its right text is
     * non-empty.
     */
    private boolean isItemEmpty(LeftGravityTextItem item) {
        return item == null || item.getVisibility() == View.GONE || StringUtils.isNotEmpty(item.getRightTextView().getText());
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null && backModel.getArgument() != null) {
            Bundle args = backModel.getArgument();
            String backKey = args.getString("KEY_BACK_KEY");
            if (TextUtils.equals(PayCardProjectListFragment.TAG, backKey)) {
                Serializable productData = args.getSerializable("SELECT_PRODUCT_INFO");
                ArrayList<PCContractsEntity> contractsEntities = null;
                // Missing contracts become an empty list, so no agreements are shown for the new
                // product.
                if (args.getParcelableArrayList("KEY_BACK_PROJECT_LIST_CONTRACT") != null) {
                    contractsEntities = args.getParcelableArrayList("KEY_BACK_PROJECT_LIST_CONTRACT");
                }
                if (contractsEntities == null) {
                    contractsEntities = new ArrayList<PCContractsEntity>();
                }
                if (args.getSerializable("KEY_BACK_PROJECT_LIST_LIMITINFO") != null) {
                    limitInfo = (PCLimitInfoEntity) args.getSerializable("KEY_BACK_PROJECT_LIST_LIMITINFO");
                }
                if (args.getSerializable("KEY_BACK_PROJECT_LIST_XJYTIP") != null) {
                    xjyTip = (XjyTipEntity) args.getSerializable("KEY_BACK_PROJECT_LIST_XJYTIP");
                } else {
                    xjyTip = null;
                }
                // The new product brings its own commitment flag and page URL, read from its
                // checked and subtitle fields, before the contracts and tips are rebuilt.
                if (productData != null && productData instanceof InvestItemInfo) {
                    productInfo = (InvestItemInfo) productData;
                    needProductPromise = productInfo.checked;
                    productPromiseUrl = productInfo.subtitle;
                    bindContractsLayout(contractsEntities);
                }
            } else if (TextUtils.equals("KEY_BACK_AUTH_SUCCESS", backKey) || TextUtils.equals("KEY_BACK_CHECK_CARD_SUCCESS", backKey)) {
                // After authentication or verification the plan reloads at once, unless a card
                // bind started here is pending.
                retryPlanIfNeeded();
            }
        }

        // 从承诺页返回后，若已无需确认承诺则重新触发提交
        if (backModel != null && TextUtils.equals("BACK", backModel.getBackType())) {
            String argument = backModel.getBackData();
            if (StringUtils.isNotEmpty(argument)) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(argument);
                    String pageName = jsonObject.optString("popPageName");
                    if (StringUtils.isNotEmpty(pageName)) {
                        if (TextUtils.equals(pageName, "XJY_COMMITMENT_PAGE_NAME")) {
                            // Repeats the commit tap only when the commitment is now recorded, so
                            // validateInput can pass this time.
                            if (!needXjyCommitment()) {
                                View v = getActivity().findViewById(R.id.btn_commit);
                                if (v != null) {
                                    v.performClick();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the product row, the amount hint, the agreements and the amount tip from the
     * current fields.
     */
    private void bindContractsLayout(final List<PCContractsEntity> contracts) {
        if (productInfo != null && projectItem != null) {
            // Waits for layout so the name can be cut to the measured width of the right text; the
            // listener removes itself after the first run.
            projectItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int w = projectItem.getRightTextView().getWidth();
                    String projectName = productInfo.name;
                    if (w > 0) {
                        CharSequence ellipsizeText = TextUtils.ellipsize(productInfo.name, projectItem.getRightTextView().getPaint(), w, TextUtils.TruncateAt.END);
                        projectName = (String) ellipsizeText;
                    }
                    SpannableStringBuilder ssb = new SpannableStringBuilder(projectName);
                    int start = ssb.length();
                    // The product's second line, such as its rate or balance, is drawn smaller and
                    // in a muted color under the name.
                    ssb.append("\n").append(productInfo.bankName);
                    ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPixels(11)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_697d91)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    projectItem.setRightText(ssb);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        projectItem.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        projectItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    refreshSubmitState();
                }
            });
        }

        // Storage shows the investment range as the hint, while repayment shows the maximum redeem
        // amount.
        if (limitInfo != null && amountItem != null) {
            if (getRepaymentType() == RepaymentType.STORAGE_SALARY) {
                showInvestRange(limitInfo.minInvestAmount, limitInfo.increaseInvestAmount, limitInfo.firstMinInvestAmountDisplay);
            } else {
                showMaxAmount(limitInfo.maxRedeemAmount);
            }
        }
        if (contractInfo != null && contracts != null && !contracts.isEmpty()) {
            showContracts(contractInfo, contracts);
        }

        updateLimitTip(xjyTip);
    }

    /**
     * With a minimum of 100, an increment of 50 and a first-minimum text, the hint reads the
     * minimum, then the first-investment minimum in brackets, then the increment; when both
     * numbers are 0 the hint is left unchanged.
     */
    protected void showInvestRange(double min, double increase, String firstMinDisplay) {
        if (min == 0 && increase == 0) {
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(NumberUtils.formatOneDecimal(String.valueOf(min))).append("元起");
            if (StringUtils.isNotEmpty(firstMinDisplay)) {
                sb.append("(首投").append(firstMinDisplay).append("起)");
            }
            if (increase > 0) {
                if (sb.length() > 0) {
                    sb.append("，");
                }
                sb.append(NumberUtils.formatOneDecimal(String.valueOf(increase))).append("元递增");
            }
            amountItem.setHint(sb);
        }
    }

    protected void setAmountLimit(double min, double increase, String firstMinDisplay) {
        showInvestRange(min, increase, firstMinDisplay);
    }

    protected void setMaxRedeemAmount(double max) {
        showMaxAmount(max);
    }

    /**
     * A maximum of 0 or below leaves the existing hint.
     */
    protected void showMaxAmount(double max) {
        if (max > 0) {
            CharSequence text = TextUtils.concat("最高", NumberUtils.formatOneDecimal(String.valueOf(max)));
            amountItem.setHint(text);
        }
    }

    /**
     * Reloads only when no card bind is pending; a pending bind is handled by resubmitIfPending
     * when the page is shown again.
     */
    private void retryPlanIfNeeded() {
        if (cardBindPending) {
            return;
        }

        submitPlan();
    }

    /**
     * Reloads once after a pending card bind and clears the flag so later showings do not reload
     * again.
     */
    public void resubmitIfPending() {
        if (cardBindPending) {
            submitPlan();
            cardBindPending = false;
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext context) {
        boolean handled = false;
        if (code == 35) {
            needPasswordCheck = false;
            submitPayCard();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onAfterHandleHttpCode(int code, ResponseContext context, boolean handled) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending flag so a bind started here cannot trigger a reload after the
        // fragment is destroyed.
        cardBindPending = false;
    }


    /** The storage screen takes the loaded model as onModelLoaded, the repayment screens as onSettingDataLoaded. */
    public void onModelReady(PayCardSettingDataModel data) {
        onModelLoaded(data);
    }

    public void onModelLoaded(PayCardSettingDataModel data) {
        onSettingDataLoaded(data);
    }

    public void onSettingDataLoaded(PayCardSettingDataModel data) {
    }

    /** RepaymentSettingContainer hands a repayment page the mask view it shows its loading in. */
    public void attachMaskView() {
    }

    /** The page is shown again (RepaymentSettingContainer, or the storage page's own onHiddenChanged): a card bound meanwhile reloads the plan. */
    public void notifyShown() {
        resubmitIfPending();
    }

    /**
     * Alias for notifyShown.
     */
    public void onPageVisible() {
        notifyShown();
    }

    /**
     * Password visibility switcher that also records an event when the user reveals the password
     * while creating a plan.
     */
    public class PasswordFocusListener extends BasicEditPasswordItem.InputTypeSwitcher {
        @Override
        public void onSeeStatusChanged(BasicEditPasswordItem passwordItem, boolean isChecked) {
            super.onSeeStatusChanged(passwordItem, isChecked);
            if (isChecked) {
                if (!isModify) {
                    if (getRepaymentType() == FinanceTextHelper.RepaymentType.STORAGE_SALARY) {
                        trackPasswordEvent("wage_in_pwd");
                    } else {
                        trackPasswordEvent("wage_return_pwd");
                    }
                }
            }
        }

        private void trackPasswordEvent(String category) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("category", category);
            map.put("title", "pwd_show");
            EventTracker.trackEvent("category", "title", null, null, map);
        }
    }

    public class ChangeCardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            EventBus2.getInstance().subscribe("change_card_success", new EventBus2.Listener() {
                @Override
                public void channel(String channelName, EventBus2.EventType type, Object data) {
                    switch (type) {
                        // On a refresh event the listener removes itself and reloads the plan with
                        // the new card.
                        case FRESH:
                            EventBus2.getInstance().unsubscribe("change_card_success", this);
                            submitPlan();
                            break;
                    }
                }
            });
            BusFacade.changeBankCard(getActivity(), bankCard.cardId, "2");
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /** The storage screen names the date target SettingScene. */
    public interface SettingScene {
        RepaymentDateType STORAGE_OR_REPAYMENT = RepaymentDateType.STORAGE_OR_REPAYMENT;
    }

    /**
     * Tells the date picker and the next-date query which row a selection belongs to.
     */
    public enum RepaymentDateType {
        /**
         * 转出日期或还款日期
         */
        STORAGE_OR_REPAYMENT,
        /**
         * 信用卡账单日
         */
        CREDIT_BILL,
    }

    /**
     * Input filter that counts each Chinese character as two units and any other character as one.
     */
    private static class ChineseLengthFilter implements InputFilter {
        int maxLength;
        String chinesePattern = "[\\u4e00-\\u9fa5]";

        public ChineseLengthFilter(int chinseLength) {
            this.maxLength = chinseLength;
        }

        /**
         * 限制一个中文为两个长度  数字为一个长度
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Both the whole current text and the whole inserted text are measured, and an
            // insertion that would go over the limit is rejected entirely: "ab中" counts 4 and
            // adding "文字" counts 4 more, giving 8 of 20.
            int dlen = dest.toString().length() + countChineseChars(dest.toString());
            int slen = source.toString().length() + countChineseChars(source.toString());
            if (dlen + slen > maxLength) {
                return "";
            }
            return source;
        }

        /**
         * Counts characters in the basic Chinese range; the pattern has no groups, so each match
         * adds exactly one.
         */
        private int countChineseChars(String str) {
            Pattern p = Pattern.compile(chinesePattern);
            Matcher m = p.matcher(str);
            int count = 0;
            while (m.find())
                for (int i = 0; i <= m.groupCount(); i++) {
                    count++;
                }
            return count;
        }
    }
}
