/*
 * Shows the detail screen for one pay-card plan: a header with a three-part flow diagram (money
 * source, schedule and amount, destination), tips and, for credit-card plans, an editable
 * repayment amount, above a paged list of records. ensureUI reads the plan id and type from the
 * arguments, builds the views and asks PayCardRepository for the detail, passing the fragment
 * itself. onPlanDetailLoaded resets the list state, binds the header by plan type and bind status,
 * and requests the first record page; onInvestRecordLoaded and onOperationRecordLoaded then set
 * the empty state and the load-more footer. Deleting a plan or committing a monthly amount runs
 * through the parent fragment's popups (amount input, then transaction password), and
 * onPasswordSubmitted issues the repository call whose results arrive in onDeleteResult or
 * onRepaymentAmountLoaded. Coming back from the plan-setting or card-binding screens through
 * onBackToTarget clears the flow and reloads the detail.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.CreditCardRepaymentAmountDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanDetailDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailInvestRecordDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PlanDetailOperationRecordDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.invest.PayCardRepository;
import com.garrira.android.v2.app.finance.ui.widget.autoinvest.LoadMoreListView;
import com.garrira.android.v2.app.finance.ui.widget.paycard.PlanDetailRecordAdapter;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.BindStatus;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.PlanOperationType;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.RepaymentType;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper.TextSpanInfo;
import com.garrira.android.v2.app.finance.util.PayCardSettingNavigator;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.garrira.common.LoginConstants;

/**
 * Handles clicks on the delete, update and repayment-amount rows itself, and is the list's
 * load-more listener, so reaching the end of the record list asks for the next page.
 */
public class PayCardPlanDetailFragment extends PayCardPopupWindowFragment
                implements OnClickListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Registered as the back custom tag in onCreate and again before opening plan settings, so
     * this screen is named when navigation comes back.
     */
    public static final String TAG = PayCardPlanDetailFragment.class.getSimpleName();
    /**
     * Root mask view of the whole page; the plan-detail request is given this view, and its retry
     * is enabled again before each reload in onBackToTarget.
     */
    private GarriraMaskView contentView;

    private View headerView;
    /**
     * Holds every header widget found once in initViews, so later binds reuse them instead of
     * searching the view tree again.
     */
    private HeaderHolder headerHolder;

    /**
     * Load-more footer; it is attached to the list only while fewer records are loaded than the
     * server total.
     */
    private View footerView;
    private LoadMoreListView recordListView;
    /**
     * Mask view around the record list; record requests are given this view, and it shows the
     * no-data state when a page comes back empty.
     */
    private GarriraMaskView recordMaskView;
    /**
     * Delete button, divider and update button are shown or hidden together by bindBankStatus
     * according to the card's bind status.
     */
    private View deleteView;
    private View dividerView;
    private View updateView;

    /**
     * Repository that holds the loaded plan detail, both record lists and the current page marker
     * shared across requests.
     */
    private PayCardRepository dataStore;
    private PlanDetailRecordAdapter recordAdapter;

    // params from caller
    private String planId;
    /**
     * Starts as STORAGE_SALARY, is replaced from the arguments in ensureUI and again from the
     * server detail in bindPlanDetail; it picks the flow layout, titles, tracking names and
     * empty-list text.
     */
    private RepaymentType planType = RepaymentType.STORAGE_SALARY;

    /**
     * Amount entered in the amount popup, kept so the password popup that follows can validate and
     * submit it.
     */
    private String inputAmount;
    /**
     * Current monthly repayment amount; it is handed to the amount popup as its starting value and
     * updated from the detail and from a successful commit.
     */
    private double repayAmount;

    /**
     * Set once this screen is returned to from plan settings; from then on the back key goes to
     * the plan list instead of the normal back handling.
     */
    private boolean returnedFromSetting;

    /**
     * Creates the repository up front, so its record lists exist before initViews hands them to
     * the adapter.
     */
    public PayCardPlanDetailFragment() {
        super();
        dataStore = new PayCardRepository();
    }

    /**
     * Answers with the hosting activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    /**
     * Registers a login-state listener under the login channel before the UI is built, and names
     * this fragment as the back target.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                switch (result.resultCode) {
                    // Only result code 1 is acted on; it sends the user to the home activity's
                    // main tab, and every other code is ignored.
                    case 1:
                        BusFacade.goHomeActivity(getActivity(), NaviTab.NAVI_MAIN);
                        break;
                }
            }

            @Override
            public String getPageName() {
                return PayCardPlanDetailFragment.class.getName();
            }
        });
        setBackCustomTag(TAG);
    }

    /**
     * Arguments must be read before initViews, because the record adapter is built with planType
     * and initData needs planId; with no arguments the default type stays and no detail is
     * requested.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        super.ensureUI(inflater, container);

        Bundle bundle = getArguments();
        if (bundle != null) {
            planType = FinanceTextHelper.findRepaymentType(bundle.getString("KEY_PLAN_TYPE"));
            planId = bundle.getString("KEY_PLAN_ID");
        }

        // Inflated without a parent and then added by hand, so the container holds the page as a
        // plain child.
        contentView = (GarriraMaskView) inflater.inflate(R.layout.fragment_pay_card_plan_detail, null);
        container.addView(contentView);

        initViews();
        initData();
    }

    /**
     * Finds and wires every view once; the header and footer are inflated separately because they
     * are attached to the record list and scroll with it.
     */
    private void initViews() {
        recordMaskView = (GarriraMaskView) contentView.findViewById(R.id.pay_card_plan_detail_record_lll);

        //delete / update
        contentView.findViewById(R.id.plan_detail_delete_tv).setOnClickListener(this);
        contentView.findViewById(R.id.plan_detail_update_tv).setOnClickListener(this);
        deleteView = contentView.findViewById(R.id.plan_detail_delete_tv);
        dividerView = contentView.findViewById(R.id.plan_detail_vertical_line);
        updateView = contentView.findViewById(R.id.plan_detail_update_tv);

        // header top view
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.plan_detail_header_view, null);
        headerHolder = new HeaderHolder();
        headerHolder.flowHolder = new FlowHolder();
        headerHolder.flowHolder.flowRoot = headerView.findViewById(R.id.plan_detail_top_flow);
        initFlow(headerHolder.flowHolder, headerHolder.flowHolder.flowRoot);
        headerHolder.topTipText = (TextView) headerView.findViewById(R.id.detail_top_tip_tv);

        // header middle view
        headerHolder.repaymentTipView = headerView.findViewById(R.id.repayment_amount_and_tip);
        headerHolder.repaymentAmountRow = headerView.findViewById(R.id.plan_detail_repayment_amount_rl);
        headerHolder.repaymentAmountRow.setOnClickListener(this);
        headerHolder.repaymentLeftText = (TextView) headerView.findViewById(R.id.repayment_amount_left_tv);
        headerHolder.repaymentBottomText = (TextView) headerView.findViewById(R.id.repayment_amount_bottom_tv);
        headerHolder.repaymentRightText = (TextView) headerView.findViewById(R.id.repayment_amount_right_tv);
        headerHolder.recordLeftText = (TextView) headerView.findViewById(R.id.detail_record_header_left_tv);
        headerHolder.recordRightText = (TextView) headerView.findViewById(R.id.detail_record_header_right_tv);
        // The icon font lets glyphs in the tip render, and LinkMovementMethod makes the link spans
        // set by FinanceTextHelper clickable.
        headerHolder.recordRightText.setTypeface(GlobalApp.iconFont);
        headerHolder.recordRightText.setMovementMethod(LinkMovementMethod.getInstance());

        // footer view
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.auto_invest_list_footer, null);
        // Fixes the footer at 50dp converted to pixels for this device, filling the list width.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dip2px(getActivity(), 50.0F));
        footerView.setLayoutParams(params);
        // Stays hidden until showRecordFooter finds more records to load.
        footerView.setVisibility(View.GONE);

        // load more listView
        recordListView = (LoadMoreListView) contentView.findViewById(R.id.plan_detail_record_list_view);
        recordListView.setLoadMoreListener(this);
        // The adapter gets the plan type known at this point, which is the argument value or the
        // default.
        recordAdapter = new PlanDetailRecordAdapter(getActivity(), dataStore.investRecords, dataStore.operationRecords, planType);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        recordListView.addHeaderView(headerView);
        recordListView.setAdapter(recordAdapter);
    }

    /**
     * Looks up the left, middle and right flow columns plus the not-bound panel inside the flow
     * root, and wires the bind button.
     */
    private void initFlow(FlowHolder flowHolder, View flowRoot) {
        flowHolder.leftRoot = flowRoot.findViewById(R.id.detail_top_flow_left_root);
        flowHolder.leftCardIcon = (ImageView) flowRoot.findViewById(R.id.detail_top_flow_left_card_iv);
        flowHolder.leftTitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_left_first_tv);
        flowHolder.leftSubtitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_left_second_tv);

        flowHolder.middleTitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_middle_first_tv);
        flowHolder.middleArrowIcon = (ImageView) flowRoot.findViewById(R.id.detail_top_flow_middle_iv);
        // The middle column always shows the same arrow between source and destination.
        flowHolder.middleArrowIcon.setImageResource(R.drawable.img_pay_card_flow_arrow);
        flowHolder.middleSubtitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_middle_second_tv);

        flowHolder.rightRoot = flowRoot.findViewById(R.id.detail_top_flow_right_root);
        flowHolder.rightCardIcon = (ImageView) flowRoot.findViewById(R.id.detail_top_flow_right_card_iv);
        flowHolder.rightTitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_right_first_tv);
        flowHolder.rightSubtitleText = (TextView) flowRoot.findViewById(R.id.detail_top_flow_right_second_tv);

        flowHolder.noBindView = flowRoot.findViewById(R.id.detail_top_flow_card_no_bind);
        flowHolder.noBindTipText = (TextView) flowRoot.findViewById(R.id.detail_card_no_bind_tip_tv);
        flowHolder.noBindButton = (Button) flowRoot.findViewById(R.id.detail_card_no_bind_button);
        // The bind button opens the invest-prepare screen so the user can bind a card, then
        // returns here.
        flowHolder.noBindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // This back tag makes the later return be handled in onBackToTarget, which reloads
                // the detail.
                setBackCustomTag("AUTH_BACK_PLAN_DETAIL");
                Bundle bundle = new Bundle();
                if (bundle != null) {
                    bundle.putBoolean("back_to_pre_page", true);
                }

                // Only storage-salary plans pass the excludeChannels value to the next screen.
                if (planType == RepaymentType.STORAGE_SALARY) {
                    bundle.putString("excludeChannels", "0");
                }
                // SINGLE_TOP reuses the target activity when it already sits on top of the task
                // instead of starting a second copy.
                RouteFacade.goInvestPrepareActivity(getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initData() {
        requestPlanDetail();
    }

    /**
     * Does nothing when planId is null or empty, so a screen opened without a plan id stays
     * unbound.
     */
    private void requestPlanDetail() {
        if (StringUtils.isNotEmpty(planId)) {
            dataStore.loadPlanDetail(contentView, planId, this);
        }
    }

    // popup window
    @Override
    protected View createPopupView(PopupType type) {
        View contentView = null;
        if (type == PopupType.AMOUNT_COMMIT) {
            EventTracker.onEvent("my_wages_return_cash");
            // Stays empty unless the server limit is positive; for example a limit of 5000 gives
            // "5000.0" from String.valueOf.
            String maxAmount = "";
            if (dataStore.planDetail != null && dataStore.planDetail.limitInfo != null) {
                if (dataStore.planDetail.limitInfo.maxRedeemAmount > 0) {
                    maxAmount = String.valueOf(dataStore.planDetail.limitInfo.maxRedeemAmount);
                }
            }
            contentView = createAmountInputView(new ConfirmListener() {
                @Override
                public void onConfirm(View contentView, String editText) {
                    // Only a valid amount is stored and moves the flow on to the password popup;
                    // otherwise validateTransferAmount has already shown why.
                    if (validateTransferAmount(contentView, editText)) {
                        hideSoftInput(currentView);
                        inputAmount = editText;
                        // Moves from the amount popup to the password popup of the repayment
                        // commit.
                        switchPopup(PopupType.PLAN_COMMIT_LEFT);
                    }
                }
            }, repayAmount, maxAmount);
        } else if (type == PopupType.PLAN_COMMIT_BOTTOM) {
            // Password popup for deleting the plan; its operation type matches the PLAN_DELETE
            // branch of onPasswordSubmitted.
            contentView = createPasswordInputView("删除计划", false, new ConfirmListener() {
                @Override
                public void onConfirm(View contentView, String editText) {
                    // The confirm tap is tracked before the password is checked, so empty
                    // submissions are counted as well.
                    trackDeleteDialog();
                    if (StringUtils.isNotEmpty(editText)) {
                        hideSoftInput(currentView);
                        submitPassword(editText, PlanOperationType.PLAN_DELETE);
                    } else {
                        Toasts.showText("请输入交易密码");
                    }
                }
            }, null);
        } else if (type == PopupType.PLAN_COMMIT_LEFT) {
            // Password popup that commits the monthly amount; its operation type matches the
            // repayment-commit branch of onPasswordSubmitted.
            contentView = createPasswordInputView("当月转出金额", true, new ConfirmListener() {
                @Override
                public void onConfirm(View contentView, String editText) {
                    if (StringUtils.isNotEmpty(editText)) {
                        // The stored amount is checked again against the limit before it is
                        // submitted with the password.
                        if (isAmountValid(inputAmount)) {
                            hideSoftInput(currentView);
                            submitPassword(editText,
                                            PlanOperationType.CREDIT_CARD_REPAYMENT_COMMIT);
                        }
                    } else {
                        Toasts.showText("请输入示例平台交易密码");
                    }
                }
            }, null);
        }
        return contentView;
    }

    /**
     * Checks the amount entered earlier against the server's maximum redeem amount before it is
     * submitted; an empty or null amount gives false.
     */
    private boolean isAmountValid(String amount) {
        boolean res = false;
        if (!TextUtils.isEmpty(amount)) {
            // Accepts digits with an optional decimal part, for example "120" or "120.5"; a string
            // starting with a dot, such as ".5", does not match.
            Pattern p = Pattern.compile("^[0-9]+\\.?[0-9]*$");
            Matcher matcher = p.matcher(amount);
            if (matcher.matches()) {
                if (dataStore != null && dataStore.planDetail != null
                        && dataStore.planDetail.limitInfo != null) {
                    double maxValue = dataStore.planDetail.limitInfo.maxRedeemAmount;
                    // A limit of zero or below means no upper bound, so no comparison is made;
                    // with a limit of 200, an input of "300.5" shows a toast and returns false.
                    if (maxValue > 0) {
                        double userInputValue = Double.parseDouble(amount);
                        if (userInputValue > maxValue) {
                            Toasts.showText("转出金额最高为"
                                    + NumberUtils
                                    .formatOneDecimal(maxValue));
                            return res;
                        }
                    }
                }
            }
            res = true;
        }
        return res;
    }

    /**
     * Sends the delete-confirm tracking event; its category follows the plan type, and any type
     * other than storage-salary or loan-repayment falls to the third name.
     */
    private void trackDeleteDialog() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (this.planType == RepaymentType.STORAGE_SALARY) {
            params.put("category", "wage_in_delete_pwd");
        } else if (this.planType == RepaymentType.LOAN_REPAYMENT) {
            params.put("category", "wage_return_delete_pwd");
        } else {
            params.put("category", "wage_return1_delete_pwd");
        }
        params.put("title", "sure");
        // The key strings passed here are literals; the actual values travel in the params map.
        EventTracker.trackEvent("category", "title", null, null, params);
    }

    /**
     * Handles a committed monthly amount: it closes the popup, keeps the amount for the next time
     * the popup opens and shows it trimmed with a yuan suffix.
     */
    public void onRepaymentAmountLoaded(CreditCardRepaymentAmountDataModel result, String amount) {
        dismissPopupWindow(true);
        repayAmount = StringUtils.toDouble(amount);
        headerHolder.repaymentRightText.setText(NumberUtils.formatTrimmedString(amount) + "元");
    }

    /**
     * Only a response code of "00" counts as a deletion; any other result, including null, leaves
     * the popup open and the screen in place.
     */
    public void onDeleteResult(ReservedCrudResultJsonModel result) {
        if (result != null && "00".equals(result.res_code)) {
            Toasts.showText("已删除");
            dismissPopupWindow(true);
            goBackToList();
        }
    }

    /**
     * Goes back to the plan list with the tab index to show: 0 for storage-salary plans and 1 for
     * every repayment type.
     */
    private void goBackToList() {
        Bundle bundle = new Bundle();
        if (this.planType == RepaymentType.STORAGE_SALARY) {
            bundle.putInt("PLAN_LIST_PAGE_INDEX", 0);
        } else {
            bundle.putInt("PLAN_LIST_PAGE_INDEX", 1);
        }
        // The argument tag and bundle travel with the back action so the list screen can tell that
        // it was reached from a plan detail.
        BackModel backModel = new BackModel("BACK");
        backModel.setArgumentTag("KEY_BACK_PLAN_DETAIL_TO_LIST");
        backModel.setArgument(bundle);
        BackStackManager.handleBack(getActivity(), backModel);
    }

    /**
     * Asks for the current page of records; the plan type is passed so the repository can tell
     * which kind of records this plan has.
     */
    private void requestInvestRecords() {
        dataStore.loadPlanRecords(recordMaskView, planId, dataStore.currentPage, this, planType);
    }

    /**
     * Prepares the screen for a fresh detail: it shows the bottom bar and line again
     * (onBackToTarget hides them), empties both record lists, restarts paging and removes the
     * footer.
     */
    private void resetState() {
        contentView.findViewById(R.id.pay_card_plan_detail_bottom_ll).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.pay_card_plan_detail_line).setVisibility(View.VISIBLE);
        dataStore.investRecords.clear();
        dataStore.operationRecords.clear();
        // Paging restarts from "0" for every reloaded detail, so load-more continues from the
        // first page again.
        dataStore.currentPage = "0";
        recordListView.removeFooterView(footerView);
        // reset for mask view
        recordMaskView.setNeedShowDefaultLayout(true);
        recordMaskView.setNeedShowNetworkError(true).setNeedShowMappError(true);
    }

    /**
     * Chooses the header layout from the server data; a null model leaves the header as it was.
     */
    private void bindPlanDetail(PayCardPlanDetailDataModel data) {
        if (data != null) {
            // Without a plan detail the status stays HAS_BIND, but bindBankStatus then changes
            // nothing because it also needs the detail and card data.
            BindStatus bindStatus = BindStatus.STATUS_HAS_BIND;
            if (data.planDetail != null) {
                // The server's plan type replaces the argument value, so the flow, titles,
                // empty-list text and tracking names follow the loaded plan.
                planType = FinanceTextHelper.findRepaymentType(data.planDetail.planType);
                if (data.planDetail.bankAccountDetailGson != null
                                && TextUtils.equals("1", data.planDetail.bankAccountDetailGson.isValid)) {
                    bindStatus = BindStatus.STATUS_HAS_BIND;
                } else {
                    bindStatus = BindStatus.STATUS_UN_BIND;
                }
            }
            bindBankStatus(data, bindStatus);
            // Storage-salary plans draw money from the card into the product; every other type
            // draws from the product out to the card.
            if (planType == RepaymentType.STORAGE_SALARY) {
                bindInvestFlow(data, bindStatus);
            } else {
                bindRepaymentFlow(data, bindStatus);
            }
        }
    }

    /**
     * Sets the action buttons and tips for the bind status; the repayment tip row is hidden first
     * and shown again only for a bound credit-card plan.
     */
    private void bindBankStatus(PayCardPlanDetailDataModel data, BindStatus bindStatus) {
        headerHolder.repaymentTipView.setVisibility(View.GONE);
        if (bindStatus == BindStatus.STATUS_HAS_BIND && data.planDetail != null
                        && data.planDetail.bankAccountDetailGson != null) {
            deleteView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.VISIBLE);
            headerHolder.topTipText.setVisibility(View.VISIBLE);
            if (planType == RepaymentType.CREDIT_CARD_REPAYMENT) {
                headerHolder.repaymentTipView.setVisibility(View.VISIBLE);
            }
        } else {
            // An unbound or unauthorised card leaves only the delete action, since the plan can't
            // be edited until a card is bound.
            if (bindStatus == BindStatus.STATUS_UN_BIND || bindStatus == BindStatus.STATUS_UN_AUTH) {
                deleteView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
                updateView.setVisibility(View.GONE);
                headerHolder.topTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the outgoing flow: the product on the left, the schedule in the middle and the card on
     * the right, plus titles and the amount row that depend on the repayment type.
     */
    private void bindRepaymentFlow(PayCardPlanDetailDataModel data, BindStatus bindStatus) {
        FlowHolder flowHolder = headerHolder.flowHolder;
        if (flowHolder != null) {
            // A bound card shows its bank name and last four digits in the dark colour and hides
            // the bind panel.
            if (bindStatus == BindStatus.STATUS_HAS_BIND && data.planDetail != null
                            && data.planDetail.bankAccountDetailGson != null) {
                flowHolder.noBindView.setVisibility(View.GONE);
                int textColor = getResources().getColor(R.color.color_13334d);
                flowHolder.rightCardIcon.setBackgroundResource(R.drawable.pay_card_flow_card);
                flowHolder.rightTitleText.setTextColor(textColor);
                flowHolder.rightTitleText.setText(data.planDetail.bankAccountDetailGson.bankName);
                flowHolder.rightSubtitleText.setTextColor(textColor);
                flowHolder.rightSubtitleText.setText("尾号" + FinanceTextHelper.lastFourDigits(
                                data.planDetail.bankAccountDetailGson.bankAccount));
            } else {
                // An unbound card shows a greyed placeholder and the bind panel in place of card
                // details.
                if (bindStatus == BindStatus.STATUS_UN_BIND || bindStatus == BindStatus.STATUS_UN_AUTH) {
                    flowHolder.noBindView.setVisibility(View.VISIBLE);
                    int textColor = getResources().getColor(R.color.color_9dacb6);
                    flowHolder.rightCardIcon.setBackgroundResource(R.drawable.pay_card_flow_card_no_bind);
                    flowHolder.rightTitleText.setTextColor(textColor);
                    flowHolder.rightTitleText.setText("银行卡");
                    flowHolder.rightSubtitleText.setTextColor(textColor);
                    flowHolder.rightSubtitleText.setText("未绑定");
                }
            }
            // Loan repayment moves a fixed amount on the plan's monthly day, so the middle column
            // shows the day and the amount.
            if (planType == RepaymentType.LOAN_REPAYMENT) {
                FinanceTextHelper.setTitleWithSubtitle(titleView,
                                "转出计划详情",
                                "还贷款",
                                data.planDetail != null ? data.planDetail.remark : "");
                if (data.planDetail != null) {
                    flowHolder.middleTitleText.setText(FinanceTextHelper.formatMonthlyDay(
                                    String.valueOf(data.planDetail.specificDay))
                                    + "\n转出到账");
                    flowHolder.middleSubtitleText.setText(NumberUtils.formatOneDecimal(
                                    data.planDetail.investAmount)
                                    + "元");
                }
            } else if (planType == RepaymentType.CREDIT_CARD_REPAYMENT) {
                // Credit-card plans have no fixed amount: the middle column asks for a monthly
                // amount and the amount row becomes visible and clickable.
                FinanceTextHelper.setTitleWithSubtitle(titleView,
                                "转出计划详情",
                                "还信用卡",
                                data.planDetail != null ? data.planDetail.remark : "");
                headerHolder.repaymentAmountRow.setVisibility(View.VISIBLE);
                headerHolder.repaymentAmountRow.setOnClickListener(this);
                double investAmount = 0;
                if (data.planDetail != null) {
                    investAmount = data.planDetail.investAmount;
                    String middleFirstLine = "每月出账后\n输入转出金额";
                    flowHolder.middleTitleText.setText(middleFirstLine);
                    String middleSecondLine = FinanceTextHelper.formatMonthlyDay(String.valueOf(
                                    data.planDetail.specificDay))
                                    + "\n转出到账";
                    flowHolder.middleSubtitleText.setText(middleSecondLine);
                }
                // A positive stored amount is shown and kept as repayAmount; zero clears the text,
                // so the maximum hint set below becomes visible in the empty field.
                if (investAmount > 0) {
                    repayAmount = data.planDetail.investAmount;
                    headerHolder.repaymentRightText.setText(
                                    NumberUtils.formatTrimmedString(String.valueOf(data.planDetail.investAmount))
                                                    + "元");
                } else {
                    headerHolder.repaymentRightText.setText("");
                    repayAmount = 0;
                }
                // Highlights the suggested update date inside the amount tip under the row.
                if (data.notification != null) {
                    FinanceTextHelper.setHighlightedText(getActivity(),
                                    headerHolder.repaymentBottomText,
                                    data.notification.updateAmountTip,
                                    data.notification.suggestUpdateAmountDateDesc);
                }
                // The maximum redeem amount is shown as the hint of the amount text, visible only
                // while no amount is set.
                if (data.limitInfo != null && StringUtils.isNotEmpty(data.limitInfo.maxRedeemAmountDisplay)) {
                    if (headerHolder.repaymentRightText != null) {
                        String temp = "最高" + data.limitInfo.maxRedeemAmountDisplay;
                        headerHolder.repaymentRightText.setHint(temp);
                    }
                }
            }
            // The left column is the product the money leaves from.
            if (data.productDetail != null) {
                flowHolder.leftTitleText.setText(data.productDetail.displayName);
            }
            flowHolder.leftCardIcon.setBackgroundResource(R.drawable.pay_card_flow_project);
            // With a held product account the subtitle becomes a link to the product detail;
            // otherwise it reads as waiting for a deposit.
            if (data.investDetail != null && data.investDetail.isHoldGZBAccount) {
                flowHolder.leftSubtitleText.setText("查看详情");
                flowHolder.leftSubtitleText.setTextColor(getResources().getColor(R.color.color_55acee));
                flowHolder.leftRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        trackClick("check_product_detail");
                        openInvestDetail();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                flowHolder.leftSubtitleText.setText("等待转入");
                flowHolder.leftSubtitleText.setTextColor(getResources().getColor(R.color.color_9dacb6));
                // The listener is cleared so a reload without the account does not keep the
                // earlier link.
                flowHolder.leftRoot.setOnClickListener(null);
            }

            // The top tip, record title and record tip are filled last, after the flow columns.
            bindNotification(data);
            headerHolder.recordLeftText.setText("转出记录");
            // The record tip is shown only when the server sends it, and it is rendered with
            // clickable text.
            if (data.notification != null && data.notification.xjyTip != null) {
                headerHolder.recordRightText.setVisibility(View.VISIBLE);
                FinanceTextHelper.setTipText(getActivity(), headerHolder.recordRightText,
                                data.notification.xjyTip, "", true);
            } else {
                headerHolder.recordRightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the product detail link from the detail held by the repository, not from the model
     * just bound; nothing happens when it is missing.
     */
    private void openInvestDetail() {
        if (dataStore.planDetail != null && dataStore.planDetail.investDetail != null) {
            FinanceTextHelper.openUrl(getActivity(), dataStore.planDetail.investDetail.link);
        }
    }

    /**
     * Draws the incoming flow for storage-salary plans, the mirror of bindRepaymentFlow: the card
     * on the left, the monthly day and amount in the middle and the product on the right.
     */
    private void bindInvestFlow(PayCardPlanDetailDataModel data, BindStatus bindStatus) {
        titleView.setTitle("转入计划详情");
        FlowHolder flowHolder = headerHolder.flowHolder;
        if (flowHolder != null) {
            if (bindStatus == BindStatus.STATUS_HAS_BIND && data.planDetail != null
                            && data.planDetail.bankAccountDetailGson != null) {
                int textColor = getResources().getColor(R.color.color_13334d);
                flowHolder.noBindView.setVisibility(View.GONE);
                flowHolder.leftCardIcon.setBackgroundResource(R.drawable.pay_card_flow_card);
                flowHolder.leftTitleText.setTextColor(textColor);
                flowHolder.leftTitleText.setText(data.planDetail.bankAccountDetailGson.bankName);
                flowHolder.leftSubtitleText.setTextColor(textColor);
                flowHolder.leftSubtitleText.setText("尾号" + FinanceTextHelper.lastFourDigits(
                                data.planDetail.bankAccountDetailGson.bankAccount));
            } else {
                if (bindStatus == BindStatus.STATUS_UN_BIND || bindStatus == BindStatus.STATUS_UN_AUTH) {
                    int textColor = getResources().getColor(R.color.color_9dacb6);
                    flowHolder.noBindView.setVisibility(View.VISIBLE);
                    flowHolder.leftCardIcon.setBackgroundResource(R.drawable.pay_card_flow_card_no_bind);
                    flowHolder.leftTitleText.setTextColor(textColor);
                    flowHolder.leftTitleText.setText("银行卡");
                    flowHolder.leftSubtitleText.setTextColor(textColor);
                    flowHolder.leftSubtitleText.setText("未绑定");
                }
            }
            // The middle column shows the monthly day on which the deposit starts and the fixed
            // amount.
            if (data.planDetail != null) {
                String middleFirstLine = FinanceTextHelper.formatMonthlyDay(String.valueOf(
                                data.planDetail.specificDay))
                                + "\n自动发起转入";
                flowHolder.middleTitleText.setText(middleFirstLine);
                String middleSecondLine = NumberUtils.formatOneDecimal(data.planDetail.investAmount)
                                + "元";
                flowHolder.middleSubtitleText.setText(middleSecondLine);
            }
            if (data.productDetail != null) {
                flowHolder.rightTitleText.setText(data.productDetail.displayName);
            }
            flowHolder.rightCardIcon.setBackgroundResource(R.drawable.pay_card_flow_project);
            // As in the outgoing flow, a held account turns the subtitle into a detail link and
            // otherwise removes any earlier listener.
            if (data.investDetail != null && data.investDetail.isHoldGZBAccount) {
                flowHolder.rightSubtitleText.setText("查看详情");
                flowHolder.rightSubtitleText.setTextColor(getResources().getColor(R.color.color_55acee));
                flowHolder.rightRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        openInvestDetail();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                flowHolder.rightSubtitleText.setText("等待转入");
                flowHolder.rightSubtitleText.setTextColor(getResources().getColor(R.color.color_9dacb6));
                flowHolder.rightRoot.setOnClickListener(null);
            }
            bindNotification(data);
            headerHolder.recordLeftText.setText("转入记录");
        }
    }

    /**
     * Builds the linked top tip from the tip text and its date and message parts; a missing or
     * empty tip clears the text so an earlier tip does not remain.
     */
    private void bindNotification(PayCardPlanDetailDataModel data) {
        if (data != null && data.notification != null && StringUtils.isNotEmpty(data.notification.tip)) {
            TextSpanInfo temp = new TextSpanInfo(data.notification.tip,
                                data.notification.nextFireDateDesc,
                                data.notification.nextTradeDateDesc,
                                data.notification.notificationMsg
                            );
            FinanceTextHelper.setLinkedText(getActivity(), headerHolder.topTipText, temp);
        } else {
            headerHolder.topTipText.setText("");
        }
    }

    /**
     * Handles a page of invest records; whether the page was merged into the repository's list is
     * read from that list, not from the model passed in.
     */
    public void onInvestRecordLoaded(PlanDetailInvestRecordDataModel data,
                    boolean result) {
        // Loading ends whether or not the request succeeded, so the list can ask for more again.
        recordListView.finishLoading();
        if (result) {
            // An empty list after a successful load shows the mask's no-data view, with text that
            // depends on the plan type.
            if (dataStore.investRecords.isEmpty()) {
                recordMaskView.showNoData();
                if (recordMaskView
                                .findViewById(R.id.pay_card_plan_detail_record_empty) != null) {
                    TextView emptyText = (TextView) recordMaskView
                                    .findViewById(R.id.pay_card_plan_detail_record_empty);
                    if (planType == RepaymentType.STORAGE_SALARY) {
                        emptyText.setText("暂无转入记录");
                    } else {
                        emptyText.setText("暂无转出记录");
                    }
                }
            } else {
                // Keeps the footer while records remain: 10 loaded of a total of 25 shows it, 25
                // of 25 removes it, and a missing total also removes it.
                if (data != null && data.data != null
                                && dataStore.investRecords.size() < data.data.totalCount) {
                    showRecordFooter();
                } else {
                    recordListView.removeFooterView(footerView);
                }
            }
            recordAdapter.notifyDataSetChanged();
            // After the first success the mask views no longer replace the list with error or
            // default layouts.
            recordMaskView.setNeedShowNetworkError(false).setNeedShowMappError(false);
            recordMaskView.setNeedShowDefaultLayout(false);
        }
    }

    /**
     * Makes the footer visible and attaches it only if the list has none, so repeated pages never
     * add a second footer.
     */
    private void showRecordFooter() {
        footerView.setVisibility(View.VISIBLE);
        if (recordListView.getFooterViewsCount() == 0) {
            // The adapter is detached and reattached around addFooterView because older ListView
            // versions reject adding a footer after an adapter is set.
            recordListView.setAdapter(null);
            recordListView.addFooterView(footerView);
            recordListView.setAdapter(recordAdapter);
        }
    }

    /**
     * Same flow as onInvestRecordLoaded for operation records, except that the empty text is
     * always the outgoing-record text.
     */
    public void onOperationRecordLoaded(PlanDetailOperationRecordDataModel data, boolean result) {
        recordListView.finishLoading();
        if (result) {
            if (dataStore.operationRecords.isEmpty()) {
                recordMaskView.showNoData();
                if (recordMaskView
                                .findViewById(R.id.pay_card_plan_detail_record_empty) != null) {
                    TextView emptyText = (TextView) recordMaskView
                                    .findViewById(R.id.pay_card_plan_detail_record_empty);
                    emptyText.setText("暂无转出记录");
                }
            } else {
                if (data != null && data.data != null
                                && dataStore.operationRecords.size() < data.data.totalCount) {
                    showRecordFooter();
                } else {
                    recordListView.removeFooterView(footerView);
                }
            }
            recordAdapter.notifyDataSetChanged();
            recordMaskView.setNeedShowNetworkError(false).setNeedShowMappError(false);
            recordMaskView.setNeedShowDefaultLayout(false);
        }
    }

    /**
     * Tells the clickable views apart by id; each one is tracked with its own title before its
     * action runs.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.plan_detail_repayment_amount_rl) {
            trackClick("set_return_money");
            showPopup(PopupType.AMOUNT_COMMIT);
        } else {
            if (id == R.id.plan_detail_delete_tv) {
                trackClick("delete");
                showPopup(PopupType.PLAN_COMMIT_BOTTOM);
            } else {
                if (id == R.id.plan_detail_update_tv) {
                    trackClick("modify");
                    openUpdatePlan();
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the plan-setting screen in update mode with the loaded plan id and type; the back tag
     * is set first so returning lands in onBackToTarget.
     */
    private void openUpdatePlan() {
        setBackCustomTag(TAG);
        Bundle bundle = new Bundle();
        // The UPDATE_SETTING flag opens the settings screen in update mode rather than for a new
        // plan.
        bundle.putBoolean("UPDATE_SETTING", true);
        if (dataStore.planDetail != null && dataStore.planDetail != null
                        && dataStore.planDetail.planDetail != null) {
            bundle.putString("KEY_PLAN_ID",
                            String.valueOf(dataStore.planDetail.planDetail.planId));
        }
        if (planType != null) {
            bundle.putString("KEY_PLAN_TYPE", planType.getCode());
        }
        PayCardSettingNavigator.getInstance().openPlanSetting(getActivity(), bundle);
    }

    /**
     * Checks the amount typed in the amount popup in order: empty, then zero or below, then above
     * the server maximum; each failure shows a toast and returns false.
     */
    private boolean validateTransferAmount(View contentView, String amount) {
        boolean res = true;
        if (TextUtils.isEmpty(amount)) {
            Toasts.showText("请输入当月转出金额");
            res = false;
        } else if (StringUtils.toDouble(amount) <= 0) {
            Toasts.showText("转出金额不能为0元");
            if (contentView != null
                            && contentView.findViewById(R.id.pay_card_plan_epi) != null
                            && contentView.findViewById(R.id.pay_card_plan_epi) instanceof CustomEditItem) {
                ((CustomEditItem) contentView.findViewById(R.id.pay_card_plan_epi))
                                .setEditText("");
            }
            res = false;
        } else if (dataStore != null && dataStore.planDetail != null
                        && dataStore.planDetail.limitInfo != null) {
            // As in isAmountValid, a maximum of zero or below means no limit; with a maximum of
            // 5000, an input of 6000 is rejected.
            double maxValue = dataStore.planDetail.limitInfo.maxRedeemAmount;
            if (maxValue > 0) {
                double userInputValue = StringUtils.toDouble(amount);
                if (userInputValue > maxValue) {
                    Toasts.showText("转出金额最高为"
                                    + NumberUtils.formatOneDecimal(maxValue)
                                    + "元");
                    return false;
                }
            }
        }
        return res;
    }

    /**
     * Sends the password to the request chosen by the operation type: PLAN_DELETE goes to
     * investPlan and the repayment commit sends the stored inputAmount to loadRepaymentAmount.
     */
    @Override
    public void onPasswordSubmitted(String pwd, PlanOperationType requestType) {
        if (requestType == PlanOperationType.PLAN_DELETE) {
            dataStore.investPlan(getActivity(), planId, pwd, this);
        } else if (requestType == PlanOperationType.CREDIT_CARD_REPAYMENT_COMMIT) {
            dataStore.loadRepaymentAmount(getActivity(), planId, pwd, inputAmount, this);
        }
    }

    /**
     * Handles a return to this screen that carries arguments: the flow is cleared, the bottom bar
     * hidden until the reload shows it again, and the detail requested again.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null && backModel.getArgument() != null) {
            // The old flow content is wiped before the reload so stale card or product data is not
            // shown while loading.
            headerHolder.flowHolder.clear();

            Bundle bundle = backModel.getArgument();
            // Coming back from plan settings can carry a different plan id, which replaces the
            // current one before reloading.
            if ("KEY_BACK_PLAN_SETTING_TO_DETAIL".equals(bundle
                            .getString("KEY_BACK_KEY"))) {
                // update state
                planId = bundle.getString("KEY_PLAN_ID");
                // From now on the back key returns to the plan list instead of the screen this one
                // was opened from.
                returnedFromSetting = true;

                // The bottom actions and line are hidden until onPlanDetailLoaded calls
                // resetState, which shows them again.
                contentView.findViewById(R.id.pay_card_plan_detail_bottom_ll).setVisibility(View.GONE);
                contentView.findViewById(R.id.pay_card_plan_detail_line).setVisibility(View.GONE);

                // reload
                contentView.setRetryEnabled(true);
                // Retry is switched back on for both mask views so a failed reload can be retried.
                recordMaskView.setRetryEnabled(true);
                requestPlanDetail();
            } else if (TextUtils.equals("AUTH_BACK_PLAN_DETAIL", "AUTH_BACK_PLAN_DETAIL")) {
                // update state
                contentView.findViewById(R.id.pay_card_plan_detail_bottom_ll).setVisibility(View.GONE);
                // Any other returned bundle, such as the one after binding a card, reloads the
                // plan detail with the same plan id.
                contentView.findViewById(R.id.pay_card_plan_detail_line).setVisibility(View.GONE);

                // reload
                contentView.setRetryEnabled(true);
                recordMaskView.setRetryEnabled(true);
                requestPlanDetail();
            }
        }

        // The parent's back handling runs after the reload has been started, for every back model.
        super.onBackToTarget(backModel);
    }

    /**
     * After a return from plan settings, the back key is consumed and the plan list opened, with
     * the tab of this plan's type.
     */
    @Override
    public boolean onKeyBack(boolean keyDown) {
        if (returnedFromSetting) {
            goBackToList();
            return true;
        }
        return super.onKeyBack(keyDown);
    }

    /**
     * The list's load-more request fetches the repository's current page of records.
     */
    @Override
    public void onLoadMore() {
        requestInvestRecords();
    }

    /**
     * Only a non-null detail is applied, in a fixed order: reset the lists and paging, bind the
     * header (which may change planType), then request the first record page with that type.
     */
    public void onPlanDetailLoaded(PayCardPlanDetailDataModel data) {
        if (data != null) {
            resetState();
            bindPlanDetail(data);
            requestInvestRecords();
        }
    }

    /**
     * Header widgets of the record list, filled once in initViews and rebound on each loaded
     * detail.
     */
    public static class HeaderHolder {
        public View repaymentTipView;
        public View repaymentAmountRow;
        public TextView repaymentLeftText;
        public TextView repaymentRightText;
        public TextView repaymentBottomText;
        public TextView topTipText;
        public TextView recordLeftText;
        public TextView recordRightText;
        public FlowHolder flowHolder;
    }

    /**
     * Widgets of the three-column flow diagram and the not-bound panel; which side shows the card
     * depends on the plan type.
     */
    public static class FlowHolder {
        public View flowRoot;

        public View leftRoot;
        public ImageView leftCardIcon;
        public TextView leftTitleText;
        public TextView leftSubtitleText;

        public View rightRoot;
        public ImageView rightCardIcon;
        public TextView rightTitleText;
        public TextView rightSubtitleText;

        public TextView middleTitleText;
        public ImageView middleArrowIcon;
        public TextView middleSubtitleText;

        public View noBindView;
        public TextView noBindTipText;
        public Button noBindButton;

        /**
         * Removes icons and text from all three columns; the not-bound panel and click listeners
         * are left for the next bind to set.
         */
        public void clear() {
            leftCardIcon.setBackgroundResource(0);
            leftTitleText.setText("");
            leftSubtitleText.setText("");

            middleTitleText.setText("");
            middleSubtitleText.setText("");

            rightCardIcon.setBackgroundResource(0);
            rightTitleText.setText("");
            rightSubtitleText.setText("");
        }
    }

    /**
     * Gives the hosting activity, which getContext also returns; null while detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Screen name used for tracking, one per known plan type; any other type uses the parent's
     * name.
     */
    @Override
    public String getScreenName() {
        if (this.planType == RepaymentType.STORAGE_SALARY) {
            return "wage_in_detail";
        } else if (this.planType == RepaymentType.LOAN_REPAYMENT) {
            return "wage_return_detail";
        } else if (this.planType == RepaymentType.CREDIT_CARD_REPAYMENT) {
            return "wage_return1_detail";
        }
        return super.getScreenName();
    }

    /**
     * Sends a click event whose category is this screen's name, so identical titles stay distinct
     * between plan types.
     */
    private void trackClick(String title) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("category", getScreenName());
        params.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, params);
    }
}
