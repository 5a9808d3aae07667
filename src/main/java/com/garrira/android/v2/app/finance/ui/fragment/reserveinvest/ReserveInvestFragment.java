/*
 * Drives the reservation form for investment plans. onViewCreated creates a ReservePresenter and
 * asks it for plan details, and onSuccess builds the page from the returned
 * ReserveDetailJsonDataModel, which is held in detailModel. Edits to the amount, the rate field,
 * the period picker or the rules lead through refreshRateIfChanged to sendRequest, which asks the
 * presenter for recommendation data; only a reply whose requestId equals the current counter
 * updates the advice and the limits that applyAdvice and updateAmountButtons use. Flags shared by
 * text watchers, click handlers and network callbacks (rateChanged, suppressRateRefresh,
 * ruleChanged, longPressing, ignoreSearch) decide when a refresh is sent. On submit, submitReserve
 * validates the amount, then submitBooking asks the presenter to check the booking and routes to a
 * search result page, an account-opening dialog or the confirm page.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ReserveCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCloudDataJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveFeeComputeJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.ui.fragment.LJBOpenFragment;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InvestOption;
import com.garrira.android.v2.app.finance.util.LoanType;
import com.garrira.android.v2.app.finance.util.SpanClickableText;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.model.JsonModel;

import common.util.SoftInputManage;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;

/**
 * The fragment is its own click and long-click listener for the form buttons. Because it is passed
 * to ReservePresenter as this, the loading-state and result callbacks arrive at the overridden
 * methods below. Most fields are mutable state shared by watchers, click handlers and reply
 * callbacks; the rate-stepping timer thread touches none of them and only posts messages to
 * messageHandler.
 */
public class ReserveInvestFragment extends GarriraBaseFragmentV2 implements View.OnClickListener,View.OnLongClickListener,ResponseHandler.ResponseListener,LoadCallback{
    private TitleView titleView;
    private LinearLayout reserveBody;
    private RelativeLayout newGuiderLayout;
    private Button tryButton;
    private Button reserveButton;
    private LuFormLayout investFieldsLayout;
    private LuFormLayout insuranceLayout;
    private RelativeLayout adviseLayout;
    private RelativeLayout adviseAmountLayout;
    private RelativeLayout projectTypeLayout;
    private RelativeLayout projectLayout;
    private LinearLayout feeAdjustLayout;
    private RelativeLayout feeTipLayout;
    private TextView topTipInfo;
    private RelativeLayout plusButton;
    private RelativeLayout minusButton;
    /**
     * Single Timer created in onCreateView; every long-press RepeatTask is scheduled on it, and
     * stopRepeat cancels only the task, not the timer.
     */
    private Timer timer;
    /**
     * True from the moment onLongClick starts a repeat until stopRepeat ends it. sendRequest sends
     * nothing while it is set, so a hold that steps the rate dozens of times sends no request
     * until the touch listener sends one on release.
     */
    private boolean longPressing=false;
    private RepeatTask repeatTask;
    /**
     * Period labels shown by the picker, in the same order as detailModel.investPeriod, so a
     * picker index selects the matching period entry.
     */
    private ArrayList<String> investPeriods=new ArrayList<>();
    private EditText feeRateInput;
    private CustomTextItem ruleItem;
    private CustomTextItem periodItem;
    private LuFormLayout ruleLayout;
    private LuFormLayout reserveDescForm;
    private LinearLayout reserveDescLayout;
    private LinearLayout reservePaymentLayout;//预约方式
    /**
     * Amount and period text used by the last amount-driven refresh; refreshRateIfChanged only
     * sends when the current values differ. computeFee reuses lastAmount for its own
     * deduplication, which does not clash because that path runs only for ZG and PE plans and the
     * rate refresh runs only for B2C.
     */
    private String lastAmount="";
    private String lastPeriod="";
    private TextView refTip;
    /**
     * requestId echoed by the latest reply that matched the current counter; it is reported to the
     * tracker and forwarded to the confirm page.
     */
    private String rateRequestId="";
    /**
     * Index of the chosen period; onSuccess seeds it from the advised period, and the picker opens
     * at it each time.
     */
    private int selectedPeriodIndex=0;
    private TextView ruleDesc;
    /**
     * True only while every available reserve mode is checked. It starts true, so a plan without
     * modes never blocks submission on this condition.
     */
    private boolean allModeChecked=true;
    /**
     * Value of the ignoreSearch flag sent with B2C bookings. onSuccess clears it for B2C,
     * returning from the search result page sets it before resubmitting, and submitBooking clears
     * it again right after putting it into the request.
     */
    private boolean ignoreSearch =true;
    private TextView amountChinese;
    private TextView errorTip;//利率范围提示，预计等待时间
    private CustomTextItem prePayAmount;
    private TextView feeTipDesc;
    /**
     * Plan details from the last successful load; many methods read it without a null check, so
     * onSuccess must have set it before they run.
     */
    public ReserveDetailJsonDataModel detailModel;
    public String riskLevelArg;
    private TextView feeTipDesc2;
    private IconFontTextView tipIcon;
    private TextView reserveTip;
    private TextView reserveTipLink;
    /**
     * Set to "1" once the user opens the recently published or deal list through the market price
     * links, otherwise "0"; both values are only reported to the tracker on submit.
     */
    private String bookListClicked="0";
    private String dealListClicked="0";

    /**
     * Plan id sent with bookings and to the confirm page; applyAdvice and the period picker may
     * replace it with a bookingPlanId from the advice or from the chosen period.
     */
    public String planWorkId;
    /**
     * sid taken from a check reply in onResult; onPreHandleHttpCode uses it to open the confirm
     * page when the server answers code 5.
     */
    private String reserveSid;

    private String productId;
    private String riskLevel;
    private String riskLevelContent;
    /**
     * Boxed so they can be null: loadRiskSettings reads them with a null default, and
     * syncRuleStates fills them from the server rules when no stored choice exists. Null values
     * drop out of the JSON requests, and the tracker reports null as "0".
     */
    private Boolean isUseBonus, isAutoInvest, isCashAvailable, isBuyInsurance;
    /**
     * Latest recommendation reply; showWaitingTime reads its waiting time text, and reloadPlan
     * clears it so no old estimate is shown after a reload.
     */
    private ReserveCloudDataJsonDataModel cloudData;
    /**
     * One-shot guard for the next afterTextChanged of the rate field. That change is neither
     * marked as a user change nor sent as a request, and the flag is then cleared. Set before code
     * that rewrites the rate text itself.
     */
    private boolean suppressRateRefresh=false;
    /**
     * Set when the stored risk level differs from the one in use after returning to this page; it
     * forces refreshRateIfChanged to send once even if amount and period are unchanged.
     */
    private boolean ruleChanged=false;
    private TextView insuranceTip;
    private CheckBox insuranceCheckBox;
    /**
     * Focus flags kept by the focus listeners; the text watchers use them to tell typing apart
     * from programmatic setText calls.
     */
    private boolean feeRateFocused=false;
    private boolean amountFocused;
    /**
     * Counter stamped on each recommendation request. It is incremented before the request is
     * built and decremented when the request is abandoned, so a reply is current only if its
     * requestId equals this value.
     */
    private int requestId;
    /**
     * Plan type code from the arguments; it is compared with LoanType codes to choose which
     * controls and requests apply.
     */
    public String bookingPlanType;
    /**
     * Rate, as a fraction, sent in the last user-rate request; sending the same value again is
     * skipped.
     */
    private float lastInterestRate;
    /**
     * Rate bounds in percent, which applyAdvice converts from the advice fractions (0.085 becomes
     * 8.5). They stay 0 until advice arrives.
     */
    private float maxRate;
    private float minRate;
    private String minRateText,maxRateText;
    private float alarmRate;
    /**
     * Advised rate in percent as formatted text, shown in the rate field or the reference tip and
     * inserted into the interest rate explanation.
     */
    private String quickRateText;
    /**
     * True when the user set the rate: by typing in the focused field, with plus or minus, or by
     * picking the quick rate from the deal list. While it is true, requests carry interestRate and
     * replies do not overwrite the advice bounds. A matching reply clears it, and so does typing
     * an amount.
     */
    private boolean rateChanged=false;
    /**
     * Limits the automatic extra-rule tip to one showing per fragment instance when insurance is
     * unchecked; tapping the tip text still shows it at any time.
     */
    private boolean extRuleTipShown;
    private ReservePresenter presenter;

    private CustomEditItem amountInput;

    /**
     * Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
     * hidden on entry; the layout listener in onViewCreated detects the keyboard from the visible
     * window frame.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Binds the views and installs every listener. Nothing is loaded here, because the presenter
     * is created later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.reserve_invest_layout, null);
        setBackCustomTag("reserve_invest");
        titleView=(TitleView)view.findViewById(R.id.title_view);
        titleView.getRightTv().setTextColor(Color.parseColor(""));
        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.getRightTv().setText("");
        titleView.setRightVisible(true);
        // The title's right text opens the Q&A web page for this plan type.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQaPage();
            }
        });
        topTipInfo=(TextView)view.findViewById(R.id.top_tip_info);
        investFieldsLayout=(LuFormLayout)view.findViewById(R.id.invest_fields_layout);
        insuranceLayout=(LuFormLayout)view.findViewById(R.id.lc_insurance_layout);
        reserveBody=(LinearLayout)view.findViewById(R.id.reserve_invest_body);
        reserveBody.setOnClickListener(this);
        newGuiderLayout=(RelativeLayout)view.findViewById(R.id.new_guider_layout);
        tryButton=(Button) view.findViewById(R.id.btn_try);
        tryButton.setOnClickListener(this);
        reserveButton=(Button)view.findViewById(R.id.btn_reserve);
        reserveButton.setOnClickListener(this);
        adviseLayout=(RelativeLayout)view.findViewById(R.id.advise_layout);
        feeAdjustLayout=(LinearLayout)view.findViewById(R.id.fee_adjust_layout);
        // Tapping anywhere in the rate adjuster row opens the keyboard on the rate field.
        feeAdjustLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.showSoftInput(feeRateInput);
            }
        });
        minusButton=(RelativeLayout)view.findViewById(R.id.btn_minus);
        plusButton=(RelativeLayout)view.findViewById(R.id.btn_plus);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        // Plus and minus step the rate once on click and start a repeating step on long click.
        minusButton.setOnLongClickListener(this);
        plusButton.setOnLongClickListener(this);
        // Ends a long press. On release or cancel during a repeat, the task is stopped and one
        // request is sent with the final rate, because sendRequest skipped every step of the hold.
        // stopRepeat must come first because it clears longPressing, which sendRequest checks.
        // Move events during the hold are consumed; every other event returns false and reaches
        // the click and long-click handlers.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.print("touch:" + event.toString());
                if ((v.getId() == R.id.btn_minus || v.getId() == R.id.btn_plus) && longPressing) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        stopRepeat();
                        sendRequest(false, false);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                }
                return false;
            }
        };
        plusButton.setOnTouchListener(touchListener);
        minusButton.setOnTouchListener(touchListener);
        adviseAmountLayout=(RelativeLayout)view.findViewById(R.id.advise_amount_layout);
        projectLayout=(RelativeLayout)view.findViewById(R.id.project_layout);
        projectLayout.setOnClickListener(this);
        projectTypeLayout=(RelativeLayout)view.findViewById(R.id.project_type_layout);
        feeRateInput=(EditText)view.findViewById(R.id.fee_rate);
        // Rate input watcher: it tracks whether the user changed the rate and sends a refresh
        // after such edits.
        feeRateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringUtils.isNotEmpty(s.toString()) && !StringUtils.matchesRegex("",s.toString())){
                    feeRateInput.setText(s.toString().substring(0,s.toString().length()-1));
                    focusEditText(feeRateInput);
                }
                // Only edits made in the focused field count as user changes. Text written by
                // applyAdvice, or by the reformat on blur, therefore does not mark the rate as
                // changed.
                if (feeRateFocused && !suppressRateRefresh) {
                    rateChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text counts as rate 0. A leading dot is completed with a zero, so ".5"
                // becomes "0.5" and parses to 0.5. The setText re-enters this watcher, and this
                // outer call still parses the completed value.
                float rate=0;
                if(StringUtils.isNotEmpty(editable.toString().trim())) {
                    if (editable.toString().trim().startsWith(".") ){
                        feeRateInput.setText("0" + editable.toString().trim());
                        focusEditText(feeRateInput);
                        rate=Float.parseFloat("0" + editable.toString().trim());
                    }else{
                        rate=Float.parseFloat(editable.toString().trim());
                    }
                }
                // Button states and range tips follow every edit, even when no request is sent.
                updateAmountButtons(rate);
                // Sends only for a user change outside a suppressed update; otherwise the one-shot
                // suppress flag is used up here.
                if(!suppressRateRefresh && rateChanged){
                    sendRequest(false,false);
                }else{
                    suppressRateRefresh=false;
                }

            }
        });

        // On focus the cursor moves to the end; on blur a non-empty rate is reformatted through
        // NumberUtils. The reformat runs after feeRateFocused is cleared, so it does not count as
        // a user change.
        feeRateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                feeRateFocused=hasFocus;
                if(hasFocus){
                    focusEditText(feeRateInput);
                }else{
                    if(StringUtils.isNotEmpty(feeRateInput.getText().toString().trim())){
                        feeRateInput.setText(NumberUtils.getFormatter(2,true).format(feeRateInput.getText().toString().trim()));
                    }
                }
            }
        });
        reserveDescForm=(LuFormLayout)view.findViewById(R.id.reserve_desc_form_layout);
        ruleLayout=(LuFormLayout)view.findViewById(R.id.reserve_invest_rule_layout);
        ruleItem =(CustomTextItem)view.findViewById(R.id.reserve_invest_rule);
        ruleItem.setOnClickListener(this);
        periodItem=(CustomTextItem)view.findViewById(R.id.reserve_invest_period);
        ruleDesc=(TextView)view.findViewById(R.id.reserve_invest_rule_desc);
        feeTipLayout=(RelativeLayout)view.findViewById(R.id.fee_tip);
        feeTipDesc=(TextView)view.findViewById(R.id.fee_tip_desc);
        feeTipDesc2=(TextView)view.findViewById(R.id.fee_tip_desc2);
        tipIcon=(IconFontTextView)view.findViewById(R.id.tip_icon);
        refTip=(TextView)view.findViewById(R.id.ref_tip);
        tipIcon.setOnClickListener(this);
        reserveDescLayout=(LinearLayout)view.findViewById(R.id.reserve_desc_layout);
        amountChinese=(TextView)view.findViewById(R.id.amount_chinese);
        errorTip=(TextView)view.findViewById(R.id.error_tip);
        amountInput=(CustomEditItem)view.findViewById(R.id.reserve_amount);
        // Numeric keyboard only; the amount is parsed with Double.parseDouble elsewhere, so it has
        // to stay a plain number.
        amountInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Corrections apply only while typing; the amountFocused check keeps setEditText
                // calls made while unfocused, such as the clearing in reloadPlan, out of this
                // branch.
                if(amountFocused && StringUtils.isNotEmpty(s.toString().trim())){
                    if (s.toString().trim().startsWith(".") ){
                        amountInput.setEditText("0"+s.toString());
                        focusEditText(amountInput.getEditText());
                    }else{
                        if (StringUtils.isNotEmpty(s.toString().trim()) && !StringUtils.matchesRegex("", s.toString())) {
                            amountInput.setEditText(s.toString().substring(0, s.toString().length() - 1));
                            focusEditText(amountInput.getEditText());
                        }
                    }
                    // Typing an amount drops any user-set rate flag, so the next refresh asks the
                    // server for an advised rate for the new amount.
                    rateChanged =false;

                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

                // An empty amount hides the Chinese amount and disables submit outright; otherwise
                // submit is checked against every condition. The fee texts are redrawn after every
                // change in both cases.
                if(StringUtils.isEmpty(editable.toString())){
                    amountChinese.setVisibility(View.GONE);
                    reserveButton.setEnabled(false);
                }else{
                    updateSubmitEnabled();
                    amountChinese.setVisibility(View.VISIBLE);
                    amountChinese.setText(NumberUtils.toChineseAmount(amountInput.getEditString()));
                }
                updateFeeTip();
                updateFeeDisplay();
            }
        });
        // Leaving a non-empty amount field refreshes the advice; refreshRateIfChanged skips the
        // request if nothing changed.
        amountInput.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                amountFocused=hasFocus;
                if(StringUtils.isNotEmpty(amountInput.getEditString())) {
                    if (hasFocus) {
                        focusEditText(amountInput.getEditText());
                    } else {
                        refreshRateIfChanged(true);
                    }
                }
            }
        });
        prePayAmount=(CustomTextItem)view.findViewById(R.id.pre_pay_amount);
        reservePaymentLayout=(LinearLayout)view.findViewById(R.id.reserve_payment_layout);
        reserveTip=(TextView)view.findViewById(R.id.reserve_tip);
        reserveTipLink=(TextView)view.findViewById(R.id.reserve_tip_link);
        reserveTipLink.setTypeface(GlobalApp.iconFont);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Timer for long-press repeats, created once per view.
        timer = new Timer();
        // A successful login (result code 1) reloads the plan so the form reflects the signed-in
        // user.
        registerChannel(LoginConstants.LOGIN_CHANNEL,new LoginStateListener() {

            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                if (result.resultCode == 1) {
                    reloadPlan();
                }
            }

            @Override
            public String getKey() {
                return ReserveInvestFragment.class.getName();
            }
        });

        return view;
    }



    /**
     * Reloads the details with the current arguments, and does nothing before onViewCreated has
     * created the presenter. Old recommendation data and the amount are cleared first; clearing
     * the amount runs its watcher, which disables submit.
     */
    public void reloadPlan() {
        if (presenter != null) {
            cloudData=null;
            amountInput.setEditText("");
            presenter.loadReserveDetail(planWorkId, bookingPlanType, riskLevelArg, productId);
        }
    }

    /**
     * Posted to the view's queue so it runs after the current text change or focus event has
     * finished; it moves the cursor to the end and then takes focus.
     */
    private void focusEditText(final EditText editText) {
        if(editText!=null){
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().toString().length());
                    editText.requestFocus();
                }
            });
        }
    }


    @Override
    public void onBackToTarget(BackModel backModel) {

        if(backModel!=null){
            if(backModel.getRefreshModel()==1){
                reloadPlan();
            }else if(backModel.getRefreshModel()==0){
                String tag=backModel.getArgumentTag();
                if(ReserveRecentDealListFragment.TAG.equals(tag)){
                    if(detailModel!=null && detailModel.bookingAdviceDTO!=null
                            && StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateQuick)){
                        rateChanged=true;
                        float rate2= Float.parseFloat(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateQuick)*100;
                        feeRateInput.setText(NumberUtils.getFormatter(2,true).format(rate2));
                    }
                }else if(ReserveSearchResultFragment.TAG.equals(tag)){
                    ignoreSearch =true;
                    submitBooking();
                }else {
                    if (!DefaultStorage.getInstance2().getString(riskKey("riskLevel")).equals(riskLevel)) {
                        ruleChanged=true;
                        // Suppressing the next rate text change means that a rewrite of the rate,
                        // such as the advised rate written back by the refresh that ruleChanged
                        // triggers, sends no second request.
                        suppressRateRefresh=true;
                    }
                    refreshRules();


                }
            }
        }
    }

    /**
     * Builds the page data for the hybrid Q&A view: the URL under HybridUpdateManager's resource
     * base, plus the plan type as lastPageData. A JSONException is only printed, and the page is
     * launched with whatever keys were already set.
     */
    private void openQaPage(){
        String url=HybridUpdateManager.getMresUrl()+"/ReserveInvest/index.html#/qa";
        JSONObject object=new JSONObject();
        try {
            object.put("webUrl",url);
            object.put("refreshType","3");
            object.put("webViewLoadType","0");
            object.put("pullDownCallBack","LuHooks.ReserveInvest.pullDownHook");
            JSONObject dataObject=new JSONObject();
            dataObject.put("bookingPlanType",bookingPlanType);
            object.put("lastPageData", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        H5PageBuilder.of(getActivity())
                .setPageData(object)
                .setUseRootActivity(true)
                .launch();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter has to exist before any load; it is created here with this fragment as its
        // callback target. Without arguments nothing is loaded and the form stays as inflated.
        presenter=new ReservePresenter(this,getActivity());
        Bundle args=getArguments();
        if(args!=null){
            planWorkId=args.getString("planWorkId", "");
            bookingPlanType =args.getString("bookingPlanType");
            riskLevelArg =args.getString("riskLevel");
            productId=args.getString("productId");
            presenter.loadReserveDetail(planWorkId, bookingPlanType,riskLevelArg,productId);
        }
        // Runs on every layout pass. A height difference of at most 100 px between the root view
        // and the visible frame counts as no keyboard: a 1920 px root with 1900 px visible gives
        // 20. Both calls it makes skip unchanged input, so repeated layouts do not repeat
        // requests.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        getView().getWindowVisibleDisplayFrame(r);
                        int heightDiff = getView().getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff <= 100 && (amountInput.getEditText().isFocused() || feeRateInput.isFocused())) { // keyboard closed while an input still has focus
                            refreshRateIfChanged(true);
                            computeFee();
                            Logger.debug("bandit", "onGlobalLayout...");
                        }
                    }
                });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads the user's stored rule choices for this user and plan type, using null as the default
     * for the booleans.
     */
    private void loadRiskSettings() {
        riskLevel = DefaultStorage.getInstance2().getString(riskKey("riskLevel"));
        riskLevelContent = DefaultStorage.getInstance2().getString(riskKey("riskLevelContent"));
        isUseBonus = DefaultStorage.getInstance2().getBoolean(riskKey("isUseBonus"), (Boolean) null);
        isAutoInvest = DefaultStorage.getInstance2().getBoolean(riskKey("isAutoInvest"), (Boolean) null);
        isCashAvailable = DefaultStorage.getInstance2().getBoolean(riskKey("isCashAvailable"), (Boolean) null);
        isBuyInsurance = DefaultStorage.getInstance2().getBoolean(riskKey("isBuyInsurance"), (Boolean) null);
    }

    /**
     * Storage keys are scoped by appending the user id and the plan type; for user 42 and type
     * "A", "hasRule" becomes "hasRule42A".
     */
    private String riskKey(String key) {
        return key + GlobalApp.user.getUserId()+bookingPlanType;
    }

    /**
     * Shows or updates the shared loading indicator with the presenter's message.
     */
    @Override
    public void onFinished(boolean isLoading, String result) {
        LoadingHelper.getInstance().show(getActivity(), result, isLoading);
    }

    /**
     * Dismisses the loading indicator once a presenter call has finished.
     */
    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    /** Error codes reach the page through ResponseHandler; the failed load leaves the form as it is. */
    @Override
    public void onFailure2(JsonModel jsonModel) {
    }

    /**
     * Builds the page from the loaded details. On first use the guide overlay is shown for every
     * plan type except ZG and PE; the try button later stores the flag and reveals the form.
     * Earlier amount and project views are removed first, so a reload rebuilds the rows instead of
     * appending them.
     */
    @Override
    public void onSuccess(JsonModel jsonModel) {
        if(jsonModel!=null){
           boolean isNewGuide=DefaultStorage.getInstance2().getBoolean("isNewReserveGuider", Boolean.valueOf(true));
            if(isNewGuide && !LoanType.ZG.getCode().equals(bookingPlanType) && !LoanType.PE.getCode().equals(bookingPlanType)) {
                newGuiderLayout.setVisibility(View.VISIBLE);
            }else{
                reserveBody.setVisibility(View.VISIBLE);
                reserveButton.setVisibility(View.VISIBLE);

            }
            // Stored before anything below reads it; every later method uses this instance.
            detailModel=(ReserveDetailJsonDataModel)jsonModel;
            if(StringUtils.isNotEmpty(detailModel.ljbTips)){
                topTipInfo.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb=new SpannableStringBuilder();
                FinanceUtils.appendSplitStyledText(getActivity(),ssb,detailModel.ljbTips,"",
                        R.color.color_common_1,13,R.color.color_strong_1,13);
                topTipInfo.setText(ssb);
            }

            adviseAmountLayout.removeAllViews();
            projectTypeLayout.removeAllViews();
            // Ids for the generated rows start at 1, and project types continue after the last
            // amount id: three amounts take ids 1 to 3 and the project types start at 4.
            int lastId=1;
            if(detailModel.adviseReserveAmounts!=null && detailModel.adviseReserveAmounts.size()>0) {
                adviseLayout.setVisibility(View.VISIBLE);
                lastId= layoutAmountButtons(adviseAmountLayout, lastId);
            }
            if(detailModel.projectTypeList!=null && detailModel.projectTypeList.size()>0){
                lastId++;
                layoutProjectTypes(projectTypeLayout,lastId);
            }
            // B2C and BXT plans let the user pick a period. Only B2C also shows the rate adjuster
            // and the market price links, and lets the search step run by setting ignoreSearch to
            // false.
            if(LoanType.B2C.getCode().equals(bookingPlanType) || LoanType.BXT.getCode().equals(bookingPlanType)){
                periodItem.setRightIcon(getString(R.string.right_arrow));
                periodItem.setOnClickListener(this);
                if(LoanType.B2C.getCode().equals(bookingPlanType)) {
                    ignoreSearch=false;
                    feeAdjustLayout.setVisibility(View.VISIBLE);
                    showMarketPriceLinks();
                }
            }
            // Applies the advised period text, the rate limits and the rate on first load.
            if(detailModel.bookingAdviceDTO!=null){
                applyAdvice(true);
            }
            if(StringUtils.isNotEmpty(detailModel.amountHint)){
                amountInput.getEditText().setHint(detailModel.amountHint);
            }

            // LC, ZG and PE plans show the insurance option when extra settings exist. Other types
            // show the investment fields and fill the period list, selecting the advised period by
            // a case-insensitive label match in which the last match wins.
            if(LoanType.LC.getCode().equals(bookingPlanType) || LoanType.ZG.getCode().equals(bookingPlanType) || LoanType.PE.getCode().equals(bookingPlanType)){
                if(detailModel.settingExtInfo!=null){
                    insuranceLayout.setVisibility(View.VISIBLE);
                    showInsuranceItem();
                }
            }else{
                investFieldsLayout.setVisibility(View.VISIBLE);
                if(detailModel.investPeriod!=null && detailModel.investPeriod.size()>0){
                    investPeriods.clear();
                    for(int i=0; i< detailModel.investPeriod.size();i++) {
                        investPeriods.add(detailModel.investPeriod.get(i).periodDisplay);
                        if (detailModel.bookingAdviceDTO != null && detailModel.bookingAdviceDTO.advicePeriodDisplay.equalsIgnoreCase(detailModel.investPeriod.get(i).periodDisplay)) {
                            selectedPeriodIndex = i;
                        }
                    }
                }
            }
            // refreshRules may load the stored risk level; if none is set, the user's level from
            // the server is used.
            refreshRules();
            showReserveDesc();
            if(StringUtils.isEmpty(riskLevel) && StringUtils.isNotEmpty(detailModel.userRiskLevel)){
                riskLevel=detailModel.userRiskLevel;
            }
            showReserveModes();
            showBrokerDesc();

        }


    }




    /**
     * Makes the appointment and deal price labels tappable. Each span records its click flag,
     * reports a tracking event and opens its list. startIndex is taken again after the separator
     * so the second span covers only the deal text. LinkMovementMethod is needed for the spans to
     * receive touches.
     */
    private void showMarketPriceLinks(){
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        int startIndex=ssb.length();
        if(StringUtils.isNotEmpty(detailModel.appointmentMarketPriceDisplay)){
            ssb.append(detailModel.appointmentMarketPriceDisplay);
            ssb.setSpan(new SpanClickableText(getActivity(), new SpanClickableText.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    bookListClicked="1";
                    ReserveInvestTracker.trackProductView(getScreenName(),"book_list",null);
                    openRecentPublishList();
                }
            }),startIndex,ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        FinanceUtils.appendColoredText(getActivity(),ssb, "", R.color.color_weak_1, 13);
        startIndex=ssb.length();
         if(StringUtils.isNotEmpty(detailModel.dealMarketPriceDisplay)){
            ssb.append(detailModel.dealMarketPriceDisplay);
             ssb.setSpan(new SpanClickableText(getActivity(), new SpanClickableText.SpanClickListener() {
                 @Override
                 public void onSpanClick() {
                     dealListClicked="1";
                     ReserveInvestTracker.trackProductView(getScreenName(),"transaction_list",null);
                     openRecentDealList();
                 }
             }),startIndex,ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        refTip.setText(ssb);
        refTip.setTextSize(13);
        refTip.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * Rebuilds the reserve mode list. allModeChecked restarts at true and becomes false for each
     * available mode that is not preselected. Unavailable modes are greyed at half opacity, get no
     * click handler and are left out of modeIcons, so they never block submission. With no modes
     * the whole section is hidden.
     */
    private void showReserveModes() {
        allModeChecked=true;
        final List<CheckBox> modeIcons=new ArrayList<>();
        if(detailModel.reserveMode!=null && detailModel.reserveMode.modes!=null && detailModel.reserveMode.modes.size()>0){
            reservePaymentLayout.setVisibility(View.VISIBLE);
            reservePaymentLayout.removeAllViews();
            int height=DensityUtil.dipToPixels(60);
            int leftPadding= DensityUtil.dipToPixels(15);
            int paddingTop= DensityUtil.dipToPixels(2);
            LuFormLayout payForm=new LuFormLayout(getActivity());
            if(StringUtils.isNotEmpty(detailModel.reserveMode.title)){
                // A title adds a divider and a heading row above the mode rows.
                View divider=new View(getActivity());
                divider.setMinimumHeight(1);
                divider.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                reservePaymentLayout.addView(divider);
                LinearLayout.LayoutParams modesTitleParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dipToPixels(45));
                CustomTextItem modesTitle=new CustomTextItem(getActivity());
                modesTitle.setTitle(detailModel.reserveMode.title);
                modesTitle.setLayoutParams(modesTitleParams);
                modesTitle.setBackgroundColor(getResources().getColor(R.color.white));
                modesTitle.setPadding(leftPadding, 0, leftPadding, 0);
                modesTitle.setGravity(Gravity.CENTER_VERTICAL);
                reservePaymentLayout.addView(modesTitle);
            }
            for(final ReserveDetailJsonDataModel.ReserveMode.Modes modes:detailModel.reserveMode.modes){
                if(modes!=null) {
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    RelativeLayout modesLayout = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams modesDescParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    modesDescParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    modesDescParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams modesIconParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    modesIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    modesIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    modesLayout.setPadding(leftPadding, 0, leftPadding, 0);
                    final TextView modesDesc=new TextView(getActivity());
                    modesDesc.setLineSpacing(paddingTop, 1.2f);
                    SpannableStringBuilder ssb=new SpannableStringBuilder();
                    final CheckBox modesIcon=new CheckBox(getActivity());
                    // The CheckBox itself ignores taps; tapping the whole row toggles it instead.
                    modesIcon.setClickable(false);
                    if(modes.isAvailable) {
                        modeIcons.add(modesIcon);
                        modesIcon.setAlpha(1);
                        FinanceUtils.appendColoredText(getActivity(), ssb, modes.modeTitle, R.color.color_common_1, 14);
                        ssb.append("\n");
                        FinanceUtils.appendColoredText(getActivity(), ssb, modes.modeDesc, R.color.color_strong_1, 11);
                        if(modes.selected){
                            modesIcon.setButtonDrawable(R.drawable.selected_icon);
                            modesIcon.setChecked(true);
                        }else{
                            modesIcon.setButtonDrawable(R.drawable.un_selected);
                            modesIcon.setChecked(false);
                            allModeChecked=false;
                        }
                        // The drawable is swapped before the checked state flips, because the
                        // drawable is chosen from the old state. allModeChecked is then recomputed
                        // over the available boxes only, and submit is checked again.
                        modesLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(modesIcon.isChecked()){
                                    modesIcon.setButtonDrawable(R.drawable.un_selected);
                                }else{
                                    modesIcon.setButtonDrawable(R.drawable.selected_icon);
                                }
                                modesIcon.setChecked(!modesIcon.isChecked());
                                allModeChecked=true;
                                for(CheckBox icon:modeIcons){
                                    allModeChecked&=icon.isChecked();
                                }
                                updateSubmitEnabled();
                            }
                        });
                    }else{
                        FinanceUtils.appendColoredText(getActivity(), ssb, modes.modeTitle, R.color.color_common_3, 14);
                        ssb.append("\n");
                        FinanceUtils.appendColoredText(getActivity(), ssb, modes.modeDesc, R.color.color_common_3, 11);
                        modesIcon.setButtonDrawable(R.drawable.un_selected);
                        modesIcon.setAlpha(0.5f);
                    }
                    modesDesc.setText(ssb);
                    modesLayout.addView(modesDesc,modesDescParams);
                    modesLayout.addView(modesIcon,modesIconParams);
                    payForm.addView(modesLayout, params2);
                }
            }
            // Optional footer text closes the mode form.
            if(StringUtils.isNotEmpty(detailModel.reserveMode.bottomTips)){
                LinearLayout.LayoutParams modesBottomParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(40));
                TextView modesBottomDesc=new TextView(getActivity());
                modesBottomDesc.setText(detailModel.reserveMode.bottomTips);
                modesBottomDesc.setTextSize(12);
                modesBottomDesc.setTextColor(getResources().getColor(R.color.color_common_1));
                modesBottomDesc.setLayoutParams(modesBottomParams);
                modesBottomDesc.setBackgroundColor(getResources().getColor(R.color.white));
                modesBottomDesc.setPadding(leftPadding, 0, leftPadding, 0);
                modesBottomDesc.setGravity(Gravity.CENTER_VERTICAL);
                payForm.addView(modesBottomDesc);
            }
            reservePaymentLayout.addView(payForm);
        }else{
            reservePaymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the reserve count text and, when a broker description title exists, a link that opens
     * that title and its content in a TipFragment dialog. Without details both are hidden.
     */
    private void showBrokerDesc() {
        if(detailModel != null){
            if (StringUtils.isNotEmpty(detailModel.reserveTimesDesc)){
                reserveTip.setText(detailModel.reserveTimesDesc);
                reserveTip.setVisibility(View.VISIBLE);
            }else{
                reserveTip.setVisibility(View.GONE);
            }
            if(detailModel.brokerReserveDesc != null && StringUtils.isNotEmpty(detailModel.brokerReserveDesc.title)){
                reserveTipLink.setText(getString(R.string.question_kongxin)+" "+detailModel.brokerReserveDesc.title);
                reserveTipLink.setVisibility(View.VISIBLE);
                reserveTipLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipFragment fragment=new TipFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("title", detailModel.brokerReserveDesc.title);
                        bundle.putStringArrayList("content", (ArrayList<String>) detailModel.brokerReserveDesc.content);
                        fragment.setArguments(bundle);
                        fragment.showDialog(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
                    }
                });
            }else{
                reserveTipLink.setVisibility(View.GONE);
            }
        } else {
            reserveTip.setVisibility(View.GONE);
            reserveTipLink.setVisibility(View.GONE);
        }
    }




    /**
     * Wires the insurance checkbox and tip found inside the insurance layout. Unchecking disables
     * submit at once and shows the extra-rule tip only the first time; checking runs the normal
     * submit check, which from now on also requires this box. The tip text is then drawn for the
     * current amount.
     */
    private void showInsuranceItem() {
        insuranceCheckBox=(CheckBox)insuranceLayout.findViewById(R.id.chkEnable);
        insuranceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    updateSubmitEnabled();
                } else {
                    reserveButton.setEnabled(false);
                    if(!extRuleTipShown && StringUtils.isNotEmpty(detailModel.settingExtInfo.extRuleTip)){
                        extRuleTipShown=true;
                        ResponseHandler.create(getActivity(),1).showTip(detailModel.settingExtInfo.extRuleTip);
                    }
                }
                GarriraUtils.postDoubleClick(getActivity(),450);
            }
        });
        insuranceTip=(TextView)insuranceLayout.findViewById(R.id.insurance_tip);
        insuranceTip.setTypeface(GlobalApp.iconFont);
        insuranceTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isNotEmpty(detailModel.settingExtInfo.extRuleTip)){
                    ResponseHandler.create(getActivity(),1).showTip(detailModel.settingExtInfo.extRuleTip);
                }
            }
        });
        updateFeeTip();
    }

    /**
     * 根据金额是否填写来决定费率提示显示内容
     */
    private void updateFeeTip() {
        // Without an amount, the title and rule lines are drawn as given. With one, the fee is
        // feeRate times the amount, so feeRate 0.002 and amount 10000 give 20. The name and the
        // rule name must each split on "--" into exactly two parts, which wrap the fee and the
        // amount respectively; any other shape leaves that part out.
        if(detailModel!=null && detailModel.settingExtInfo!=null){
            if(StringUtils.isNotEmpty(detailModel.settingExtInfo.feeRate)){
                String questionIcon=getString(R.string.question_shixin);
                SpannableStringBuilder ssb=new SpannableStringBuilder();
                if(StringUtils.isEmpty(amountInput.getEditString().trim())){

                    FinanceUtils.appendColoredText(getActivity(),ssb,detailModel.settingExtInfo.name,R.color.color_strong_2, 15);
                    FinanceUtils.appendColoredText(getActivity(),ssb,""+questionIcon,R.color.garrira_color_C4D6DC, 15);
                    ssb.append("\n");
                    FinanceUtils.appendColoredText(getActivity(),ssb,detailModel.settingExtInfo.ruleName, R.color.color_common_1, 12);
                    insuranceTip.setText(ssb);
                }else{
                    double principal=Double.parseDouble(amountInput.getEditString().trim());
                    double fee=Double.parseDouble(detailModel.settingExtInfo.feeRate)*principal;
                    if(StringUtils.isNotEmpty(detailModel.settingExtInfo.name)){
                        String[] arr=detailModel.settingExtInfo.name.split("--");
                        if(arr!=null && arr.length==2){
                            FinanceUtils.appendColoredText(getActivity(), ssb, arr[0], R.color.color_strong_2, 15);
                            FinanceUtils.appendColoredText(getActivity(), ssb, NumberUtils.getFormatter(2,true).format(fee), R.color.color_strong_1, 15);
                            FinanceUtils.appendColoredText(getActivity(), ssb, arr[1], R.color.color_strong_2, 15);
                        }
                    }
                    FinanceUtils.appendColoredText(getActivity(),ssb,""+questionIcon,R.color.garrira_color_C4D6DC, 15);
                    ssb.append("\n");
                    if(StringUtils.isNotEmpty(detailModel.settingExtInfo.ruleName)){
                        String[] arr=detailModel.settingExtInfo.ruleName.split("--");
                        if(arr!=null && arr.length==2){
                            FinanceUtils.appendColoredText(getActivity(),ssb, arr[0], R.color.color_common_1, 12);
                            FinanceUtils.appendColoredText(getActivity(),ssb, NumberUtils.getFormatter(2,true).format(principal), R.color.color_strong_1, 12);
                            FinanceUtils.appendColoredText(getActivity(),ssb, arr[1], R.color.color_common_1, 12);
                        }
                    }
                    insuranceTip.setText(ssb);
                }
            }
        }
    }

    /**
     * Fee line for BXT plans only: feeRate times the amount, so 0.01 and 5000 give 50, and a zero
     * or negative rate hides it. When the BXT condition fails, this also hides the ZG and PE fee
     * rows, so after an amount edit they stay hidden until computeFee shows them again.
     */
    private void updateFeeDisplay() {
        if(detailModel!=null && LoanType.BXT.getCode().equals(bookingPlanType)
                && StringUtils.isNotEmpty(detailModel.feeRate) && StringUtils.isNotEmpty(amountInput.getEditString().trim())){
            double feeRate=Double.parseDouble(detailModel.feeRate);
            if(feeRate>0){
                feeTipDesc.setVisibility(View.VISIBLE);
                tipIcon.setVisibility(View.VISIBLE);
                double amount=Double.parseDouble(amountInput.getEditString().trim());
                double fee=feeRate*amount;
                feeTipDesc.setText(""+NumberUtils.getFormatter(2,true,true,true).format(fee)+"");
            }else{
                feeTipDesc.setVisibility(View.GONE);
                tipIcon.setVisibility(View.GONE);
            }
        }
        else {
            feeTipDesc.setVisibility(View.GONE);
            tipIcon.setVisibility(View.GONE);
            feeTipDesc2.setVisibility(View.GONE);
            prePayAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the plan has no rules. Without a stored "hasRule" flag, the rule states
     * come from the server through syncRuleStates and the description is hidden. With the flag,
     * the stored choices are shown in the description, submit is checked again and the advice is
     * refreshed.
     */
    private void refreshRules() {
        if(detailModel!=null && detailModel.rules!=null&& detailModel.rules.size()!=0){
            ruleLayout.setVisibility(View.VISIBLE);
            loadRiskSettings();
            if (!DefaultStorage.getInstance2().isTrue(riskKey("hasRule"))) {
                ruleItem.getRightTextView().setText("");
                ruleItem.getRightTextView().setTextColor(getResources().getColor(R.color.color_strong_1));
                ruleDesc.setVisibility(View.GONE);
                syncRuleStates();
            } else {
                ruleItem.getRightTextView().setText("");
                ruleItem.getRightTextView().setTextColor(getResources().getColor(R.color.color_weak_3));
                showRiskText(ruleDesc);
                updateSubmitEnabled();
                refreshRateIfChanged(true);
            }
        }
    }

    /**
     * Copies each rule's availability into the matching option flag. Unknown types are ignored,
     * and a later rule of the same type overwrites an earlier one.
     */
    private void syncRuleStates() {
        if(detailModel!=null && detailModel.rules!=null){
            for(int i=0;i< detailModel.rules.size();i++){
                ReserveDetailJsonDataModel.Rules rules=detailModel.rules.get(i);
                if(rules!=null) {
                    if (InvestOption.BUY_INSURANCE.getCode().equals(rules.type)) {
                        isBuyInsurance = rules.isAvailable;
                    } else if (InvestOption.USE_BONUS.getCode().equals(rules.type)) {
                        isUseBonus = rules.isAvailable;
                    } else if (InvestOption.AUTO_INVEST.getCode().equals(rules.type)) {
                        isAutoInvest = rules.isAvailable;
                    } else if (InvestOption.CASH_AVAILABLE.getCode().equals(rules.type)) {
                        isCashAvailable = rules.isAvailable;
                    }
                }
            }
        }
    }

    /**
     * Splits the description into pieces and shows each piece in its own TextView; pieces after
     * the first get a 10 dp top padding. An empty description hides the form.
     */
    private void showReserveDesc(){
        if(StringUtils.isNotEmpty(detailModel.reserveDesc)){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            String[] descArr=detailModel.reserveDesc.split("");
            int padding=DensityUtil.dipToPixels(10);
            if (descArr!=null && descArr.length>0){
                reserveDescForm.setVisibility(View.VISIBLE);
                reserveDescLayout.removeAllViews();
                for(int i=0;i<descArr.length;i++){
                    TextView text=new TextView(getActivity());
                    text.setText(descArr[i]);
                    text.setTextColor(getResources().getColor(R.color.color_common_1));
                    text.setTextSize(14);
                    text.setLineSpacing(DensityUtil.dipToPixels(2),1.1f);
                    if(i>0) {
                        text.setPadding(0, padding, 0, 0);
                    }
                    reserveDescLayout.addView(text ,params);
                }
            }
        }else {
            reserveDescForm.setVisibility(View.GONE);
        }

    }


    /**
     * Keeps the sid of a check reply for the code-5 path in onPreHandleHttpCode.
     */
    @Override
    public void onResult(JsonModel jsonModel) {
        if(jsonModel!=null){
            reserveSid=((ReserveCheckJsonDataModel) jsonModel).sid;
        }
    }

    /**
     * Writes the current option flags back into the rule models, the reverse of syncRuleStates,
     * and renders each rule as a completed or pending label, followed by the risk tip. The free
     * width is the screen less 30 dp less each label's measured width; half of it, divided by one
     * space width, rounded, minus 3 gives the padding. For 990 px and three 200 px labels: 390 / 2
     * / 10 = 19.5, rounded to 20, minus 3, so 17 spaces.
     */
    private void showRiskText(TextView riskText){
        if (detailModel != null) {
            riskText.setTypeface(GlobalApp.iconFont);
            String levelText = FinanceUtils.buildStarText(getActivity(), riskLevel);
            String[] texts = null;
            if (StringUtils.isNotEmpty(detailModel.riskTip)) {
                texts = detailModel.riskTip.split("\\$\\$");
            }

            if(detailModel.rules!=null && detailModel.rules.size()>0){
                float conWidth = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dipToPixels(30);
                String ruleComplete = getString(R.string.complete);
                for (int i = 0; i < detailModel.rules.size(); i++) {
                    conWidth -= new TextView(getActivity()).getPaint().measureText(ruleComplete + " " + detailModel.rules.get(i).ruleName);
                }
                float oneSpaceWidth = new TextView(getActivity()).getPaint().measureText(" ");
                int spaceNum = Math.round(conWidth / 2 / oneSpaceWidth);
                String spaceStr = spaces(spaceNum - 3);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                for(int i=0;i< detailModel.rules.size();i++){
                    ReserveDetailJsonDataModel.Rules rules=detailModel.rules.get(i);
                    if (rules != null) {
                        if (InvestOption.BUY_INSURANCE.getCode().equals(rules.type)) {
                            rules.isAvailable = isBuyInsurance;
                        } else if (InvestOption.USE_BONUS.getCode().equals(rules.type)) {
                            rules.isAvailable = isUseBonus;
                        } else if (InvestOption.AUTO_INVEST.getCode().equals(rules.type)) {
                            rules.isAvailable = isAutoInvest;
                        } else if (InvestOption.CASH_AVAILABLE.getCode().equals(rules.type)) {
                            rules.isAvailable = isCashAvailable;
                        }
                        // With three rules the padding goes before the second and third labels;
                        // with two it follows each label; any other count gets none.
                        if(detailModel.rules.size()==3 && i>0){
                            ssb.append(spaceStr);
                        }
                        if (rules.isAvailable) {
                            FinanceUtils.appendColoredText(getActivity(), ssb, ruleComplete, R.color.color_weak_4, 13);
                            ssb.append(" ");
                            FinanceUtils.appendColoredText(getActivity(), ssb, rules.ruleName, R.color.color_strong_2, 13);
                            if(detailModel.rules.size()==2){
                                ssb.append(spaceStr);
                            }
                        } else {
                            FinanceUtils.appendColoredText(getActivity(), ssb, ruleComplete, R.color.garrira_color_c1c9cf, 13);
                            ssb.append(" ");
                            FinanceUtils.appendColoredText(getActivity(), ssb, rules.ruleName, R.color.garrira_color_9DACB6, 13);
                            if(detailModel.rules.size()==2){
                                ssb.append(spaceStr);
                            }
                        }
                    }
                }
                // The risk tip must split on "$$" into exactly two parts; the star level and the
                // stored level text are placed between them.
                if (texts != null && texts.length == 2) {
                    ssb.append("\n\n");
                    FinanceUtils.appendColoredText(getActivity(), ssb, texts[0], R.color.color_common_1, 13);
                    if (StringUtils.isNotEmpty(levelText)) {
                        ssb.append(" ");
                        FinanceUtils.appendColoredText(getActivity(), ssb, levelText, R.color.color_star, 13);
                        ssb.append(" ");
                        if (StringUtils.isNotEmpty(riskLevelContent)) {
                            FinanceUtils.appendColoredText(getActivity(), ssb, "" + riskLevelContent + "", R.color.color_common_1, 13);
                        }
                    }
                    FinanceUtils.appendColoredText(getActivity(), ssb, texts[1], R.color.color_common_1, 13);
                }

                riskText.setText(ssb);
                riskText.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Zero or negative counts give an empty string, so a crowded line gets no padding.
     */
    private String spaces(int spaceNum) {
        if (spaceNum <= 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < spaceNum; i++) {
                sb.append(" ");
            }
            return sb.toString();
        }
    }
    /**
     * Lays out the advised amounts as wrapping rows in a RelativeLayout, within the screen width
     * less 110 dp. Text widths and paddings add up per row. An item that still fits goes to the
     * right of the previous one and, on later rows, also below the last item of the row above (id
     * pre - 1). With width 600, padding 30 and widths 200, 200, 250: 600-400-60 = 140 fits, while
     * 600-650-90 < 0 wraps. Returns the last id used, which is startId plus the count minus one.
     */
    private int layoutAmountButtons(RelativeLayout layout, int startId) {
        int screenWidth= AppStateCache.getInstance().getScreenWidth()- DensityUtil.dipToPixels(110);
        int pre=1;
        int lastId=1;
        float textWidth=0;
        int totalPadding=0;
        int padding=DensityUtil.dipToPixels(10);
        for(int j=0;j< detailModel.adviseReserveAmounts.size();j++) {
            final String amount=detailModel.adviseReserveAmounts.get(j);
            final String amountText=NumberUtils.formatTrimmedString(amount)+"";
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            TextView amountDesc=new TextView(getActivity());
            float currentWidth=amountDesc.getPaint().measureText(amountText);
            textWidth+=currentWidth;
            totalPadding+=padding;
            lastId=startId+j;
            amountDesc.setId(lastId);
            amountDesc.setText(amountText);
            amountDesc.setTextColor(getResources().getColor(R.color.color_weak_3));
            amountDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            amountDesc.setPadding(0,0,padding,0);
            amountDesc.setGravity(Gravity.CENTER);
            // The first item starts the first row; pre holds the id of the current row's first
            // item.
            if(j==0){
                layout.addView(amountDesc);
                pre=lastId;
            }else if(screenWidth-textWidth-totalPadding>0){
                if(pre>startId) {
                    params.addRule(RelativeLayout.BELOW, pre - 1);
                }
                params.addRule(RelativeLayout.RIGHT_OF, lastId-1);
                layout.addView(amountDesc, params);
            }else{
                params.addRule(RelativeLayout.BELOW,pre);
                layout.addView(amountDesc,params);
                totalPadding=padding;
                textWidth=currentWidth;
                pre = lastId;
            }
            // Tapping an amount fills it in, focuses the field and refreshes the advice for it.
            amountDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountInput.setEditText(amount );
                    amountInput.requestFocus();
                    refreshRateIfChanged(true);
                }
            });
        }
        return lastId;
    }

    /**
     * Uses the same wrapping scheme as layoutAmountButtons for project types, within the screen
     * width less 129 dp. The measured width includes the transfer icon when isTransfer is "1".
     * Each item adds a 2 dp gap plus a 15 dp left padding to the total, and a wrapped row restarts
     * with the gap only.
     */
    private int layoutProjectTypes(RelativeLayout layout, int startId) {
        int screenWidth= AppStateCache.getInstance().getScreenWidth()- DensityUtil.dipToPixels(129);
        int pre=1;
        int lastId=1;
        float textWidth=0;
        int totalPadding=0;
        int spaceWidth=DensityUtil.dipToPixels(2);
        int padding=DensityUtil.dipToPixels(1);
        int leftPadding = DensityUtil.dipToPixels(15);
        String transferIcon = getString(R.string.icon_transfer);

        for(int j=0;j< detailModel.projectTypeList.size();j++) {
            String type =detailModel.projectTypeList.get(j).name;
            String isTransfer = detailModel.projectTypeList.get(j).isTransfer;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout layoutType=new LinearLayout(getActivity());
            layoutType.setOrientation(LinearLayout.HORIZONTAL);
            layoutType.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

            TextView projectName=new TextView(getActivity());
            totalPadding+=spaceWidth+leftPadding;  //计算间隔
            lastId=startId+j;
            layoutType.setId(lastId);
            projectName.setText(type);
            projectName.setTextColor(getResources().getColor(R.color.color_strong_2));
            projectName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            layoutType.addView(projectName);
            float projectNameWidth = projectName.getPaint().measureText(type);  //项目名称宽度
            TextView transferIconView = null;
            if ("1".equals(isTransfer)) {
                transferIconView = new TextView(getActivity());
                transferIconView.setTypeface(GlobalApp.iconFont);
                float iconWidth = transferIconView.getPaint().measureText(transferIcon);
                transferIconView.setText(transferIcon);
                transferIconView.setTextColor(getResources().getColor(R.color.garrira_color_91A7FF));
                transferIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                transferIconView.setPadding(spaceWidth, padding, 0, 0);
                layoutType.addView(transferIconView);
                projectNameWidth += iconWidth;   //图标宽度计入长度
            }
            textWidth+=projectNameWidth;

            if(j==0){//第一个
                layout.addView(layoutType);
                pre=lastId;
            }else if(screenWidth-textWidth-totalPadding>0){//本行放得下
                // Items that continue a row get the left padding; items that start a row do not.
                layoutType.setPadding(leftPadding, 0, 0, 0);
                if(pre>startId) {
                    params.addRule(RelativeLayout.BELOW, pre - 1);
                }
                params.addRule(RelativeLayout.RIGHT_OF, lastId-1);
                layout.addView(layoutType, params);
            }else{//换行
                params.addRule(RelativeLayout.BELOW, pre);
                layout.addView(layoutType, params);
                totalPadding=spaceWidth;
                textWidth=projectNameWidth;
                pre = lastId;
            }

        }
        return lastId;
    }

    /**
     * Every click first hides the keyboard. Plus and minus set suppressRateRefresh and stop any
     * repeat, because adjustRate sends its own request and the watcher must not send a second one
     * for the same text change.
     */
    @Override
    public void onClick(View v) {
        SoftInputManage.hideKeyboard(getActivity());
        if(R.id.btn_try==v.getId()){
            newGuiderLayout.setVisibility(View.GONE);
            DefaultStorage.getInstance2().putBoolean("isNewReserveGuider",false);
            reserveBody.setVisibility(View.VISIBLE);
            reserveButton.setVisibility(View.VISIBLE);
        }else if(R.id.btn_reserve==v.getId()){
            submitReserve();
        }else if(R.id.btn_minus==v.getId()){
            suppressRateRefresh=true;
            stopRepeat();
            adjustRate(-0.01f);
        }else if(R.id.btn_plus==v.getId()){
            suppressRateRefresh=true;
            stopRepeat();
            adjustRate(0.01f);
        }else if(R.id.reserve_invest_rule==v.getId()){
            Bundle bundle=new Bundle();
            bundle.putSerializable("model",detailModel);
            bundle.putString("bookingPlanType", bookingPlanType);
            JumpRouter.of(getActivity()).withBundle(bundle).jump(ReserveInvestRuleFragment.class);
        }else if(R.id.project_layout==v.getId()){
            Bundle bundle=new Bundle();
            bundle.putSerializable("projectTypeList", (ArrayList) detailModel.projectTypeList);
            JumpRouter.of(getActivity()).withBundle(bundle).jump(ReserveProjectTypeFragment.class);
        }else if(R.id.reserve_invest_period==v.getId()){
            showPeriodPicker("");
        }else if(R.id.tip_icon==v.getId()){
            // The fee icon shows the plan's fee description as a tip.
            if(detailModel!=null && StringUtils.isNotEmpty(detailModel.feeDesc)){
                ResponseHandler.create(getActivity(),1).showTip(detailModel.feeDesc);

            }
        }else if(R.id.ref_tip==v.getId()){
            // The interest description must split on "$$" into two parts, with the advised rate
            // and a percent sign placed between them; any other shape shows nothing.
            if(detailModel!=null && StringUtils.isNotEmpty(detailModel.interestRateDesc)){
                String[] texts=detailModel.interestRateDesc.split("\\$\\$");
                if(texts!=null && texts.length==2){
                    ResponseHandler.create(getActivity(),1).showTip(texts[0]+quickRateText+"%"+texts[1]);
                }
            }
        }
    }

    /**
     * Validates the amount before booking; an empty amount does nothing. The step rule requires
     * (amount - minimum) to be a whole multiple of the increment: with minimum 1000 and increment
     * 100, 1250 leaves 50 and is rejected, while 1300 leaves 0 and passes. Each rejection shows a
     * toast and puts focus back on the amount.
     */
    private void submitReserve(){
        if(StringUtils.isNotEmpty(amountInput.getEditString().trim())){
            double amount=Double.parseDouble(amountInput.getEditString().trim());
            if(StringUtils.isNotEmpty(detailModel.minReserveAmount) && amount<Double.parseDouble(detailModel.minReserveAmount)){
                Toasts.showText("\u6700\u5c0f\u9884\u7ea6\u91d1\u989d\u4e3a"+NumberUtils.getFormatter(0,false).format(detailModel.minReserveAmount)+"");
                amountInput.getEditText().requestFocus();
            }else if(StringUtils.isNotEmpty(detailModel.maxReserveAmount) && amount>Double.parseDouble(detailModel.maxReserveAmount)) {
                Toasts.showText("\u6700\u5927\u9884\u7ea6\u91d1\u989d\u4e3a" + NumberUtils.getFormatter(0,false).format(detailModel.maxReserveAmount) + "");
                amountInput.getEditText().requestFocus();
            }else if(StringUtils.isNotEmpty(detailModel.minReserveAmount) && StringUtils.isNotEmpty(detailModel.increaseReserveAmount)
                    && (amount-Double.parseDouble(detailModel.minReserveAmount)) % (Double.parseDouble(detailModel.increaseReserveAmount))>0){
                Toasts.showText("\u9884\u7ea6\u91d1\u989d\u5fc5\u987b\u4e3a\u9012\u589e\u91d1\u989d\u7684\u6574\u6570\u500d+\u8d77\u6295\u91d1\u989d");
                amountInput.getEditText().requestFocus();
            }else{
                String rate="";
                String isOneKeyBooking="0";
                String isSameAdviceApr="0";
                // The field holds a percent that is sent as a fraction, so 8.25 becomes 0.0825. It
                // is also stored in the advice so that submitBooking sends it as interestRate.
                if(StringUtils.isNotEmpty(feeRateInput.getText().toString().trim())) {
                    rate=NumberUtils.getFormatter(4,true).format(Float.parseFloat(feeRateInput.getText().toString().trim())/100);
                    if(detailModel.bookingAdviceDTO!=null) {
                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRate = rate;
                    }
                }
                // A B2C booking counts as one-key when the typed amount equals one of the advised
                // amount strings exactly.
                if(LoanType.B2C.getCode().equals(bookingPlanType) && detailModel.adviseReserveAmounts!=null
                        && detailModel.adviseReserveAmounts.size()>0){
                    for(int i=0;i<detailModel.adviseReserveAmounts.size();i++){
                        if(amountInput.getEditString().equals(detailModel.adviseReserveAmounts.get(i))){
                            isOneKeyBooking="1";
                            break;
                        }
                    }
                }
                if(detailModel.bookingAdviceDTO!=null && StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRate)
                        && rate.equals(detailModel.bookingAdviceDTO.adviceAppointmentInterestRate)){
                    isSameAdviceApr="1";
                }
                // Null option flags are reported as "0".
                ReserveInvestTracker.trackInvestDetail(getScreenName(),bookingPlanType,rate,isSameAdviceApr,
                        amountInput.getEditString(),isOneKeyBooking,periodItem.getRightTextView().getText().toString()
                        ,isUseBonus!=null && isUseBonus?"1":"0",isAutoInvest!=null && isAutoInvest?"1":"0",
                        isCashAvailable!=null && isCashAvailable?"1":"0",riskLevel,rateRequestId,bookListClicked,dealListClicked);
                submitBooking();
             }
        }
    }

    /**
     * Sends the booking check, and the reply picks the next step. A non-empty product list opens
     * the search result page. An account that must be opened first leads to account opening (type
     * "0") or to a status check (type "2"). Anything else opens the confirm page with the returned
     * sid.
     */
    private void submitBooking() {
        JSONObject object=new JSONObject();
        try {
            object.put("bookingPlanId",planWorkId==null?"":planWorkId);
            object.put("bookingPlanType", bookingPlanType);
            object.put("amount", amountInput.getEditString().trim());
            object.put("productId",productId);
            if(LoanType.B2C.getCode().equals(bookingPlanType)){
                // The flag is sent once and then cleared, so only the first booking after
                // returning from the search result carries true.
                object.put("ignoreSearch", ignoreSearch);
                if (ignoreSearch ) {
                    ignoreSearch =false;
                }
                object.put("isCashable",isCashAvailable);
                // For B2C, the period range and the rate come from the advice, which the picker,
                // the recommendation replies and submitReserve keep current.
                if(detailModel!=null && detailModel.bookingAdviceDTO!=null){
                    object.put("termFrom",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                    object.put("termTo",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                    object.put("termUnit",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
                    object.put("interestRate",detailModel.bookingAdviceDTO.adviceAppointmentInterestRate);
                }
                object.put("riskLevel",riskLevel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.checkReserve(new ModelCallback() {
            @Override
            public void onResult(JsonModel jsonModel) {
                if(jsonModel!=null){
                    ReserveCheckJsonDataModel checkDataModel=(ReserveCheckJsonDataModel)jsonModel;
                    if(checkDataModel.productList!=null && checkDataModel.productList.size()>0){
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("model",checkDataModel);
                        JumpRouter.of(getActivity()).withAnimations(R.anim.slide_in_from_bottom,R.anim.anim_alpha,R.anim.anim_alpha,R.anim.slide_out_to_bottom).withBundle(bundle).jump(ReserveSearchResultFragment.class);
                    }else if("1".equals(checkDataModel.isOpenLjb)){
                        if("0".equals(checkDataModel.accountType)){
                            openLjbAccount();
                        }else if("2".equals(checkDataModel.accountType)){
                            AccountStatusHelper.checkAccountStatus(getActivity(),true,new AccountStatusHelper.AccountStatusCallback(){
                                @Override
                                public void onResult(boolean isPaypsd) {

                                }
                            });
                        }

                    }else{
                        openConfirm(checkDataModel.sid);
                    }
                }

            }
        },object);
    }

    /**
     * Shows the account-opening dialog; once opening succeeds, the booking check is sent again.
     */
    private void openLjbAccount() {
        LJBOpenFragment openFragment=new LJBOpenFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",0);
        bundle.putString("bookingPlanType", bookingPlanType);
        openFragment.setArguments(bundle);
        openFragment.setOpenSuccessCallback(new LJBOpenFragment.OpenSuccessCallback() {
            @Override
            public void onOpenSuccess() {
                submitBooking();
            }
        });
        openFragment.showDialog(getActivity().getSupportFragmentManager(), openFragment.getClass().getName());
    }

    /**
     * Passes the booking to the confirm page. The rate shown there is the typed percent for B2C
     * and the reference tip text for other types.
     */
    private void openConfirm(String reserveSid) {
        Bundle bundle=new Bundle();
        bundle.putString("", reserveSid);
        bundle.putString("amount", amountInput.getEditString().trim());
        bundle.putString("bookingPlanId", planWorkId);
        bundle.putString("bookingPlanType", bookingPlanType);
        if(LoanType.B2C.getCode().equals(bookingPlanType)){
            bundle.putString("",feeRateInput.getText().toString()+"%");
        }else{
            bundle.putString("",refTip.getText().toString());
        }
        bundle.putString("reserveInvestPeriod",periodItem.getRightTextView().getText().toString());
        bundle.putSerializable("model",detailModel);
        bundle.putString("rate_request_id",rateRequestId);
        bundle.putString("productId",productId);
        JumpRouter.of(getActivity()).withBundle(bundle).jump(ReserveConfirmFragment.class);
    }

    /**
     * Steps the rate by changRate percentage points, treating an empty field as 0, so 8.25 plus
     * 0.01 gives about 8.26. Limits are applied before the text is written. The setText fires the
     * watcher: after a click, suppressRateRefresh makes it skip; during a long press, longPressing
     * makes both it and the sendRequest below skip, so no step of a hold sends anything.
     */
    private void adjustRate(float changRate){
        rateChanged=true;
        String currentRate=feeRateInput.getText().toString();
        if(StringUtils.isEmpty(currentRate)){
            currentRate="0";
        }
        float rate= Float.parseFloat(currentRate);
        rate+=changRate;
        updateAmountButtons(rate);
        // Going below zero ends a long press.
        if(rate<0){
            stopRepeat();
        }
        feeRateInput.setText(NumberUtils.getFormatter(2,true).format(rate));
        sendRequest(false,false);
    }

    /**
     * Sets the plus and minus buttons, submit and the tip for a rate in percent, in three bands:
     * below minRate, above alarmRate (split again at maxRate), and in between. With min 6, alarm 9
     * and max 10: 5.5 disables minus and submit; 9.5 enables both buttons and shows the waiting
     * time; 10.5 disables plus and submit; 7 enables both. Reaching a disabled edge ends a long
     * press. Until advice sets the limits they are 0, so any positive rate falls in the
     * above-maximum band.
     */
    private void updateAmountButtons(float rate) {
        if(rate<minRate){
            if(minusButton.isEnabled()){
                stopRepeat();
            }
            // A rate at or below zero hides the minimum tip; a positive rate under the minimum
            // shows it.
            if (rate <= 0) {
                errorTip.setVisibility(View.GONE);
            } else if (errorTip.getVisibility() == View.GONE) {
                errorTip.setVisibility(View.VISIBLE);
            }
            errorTip.setText("" + minRateText);
            minusButton.setEnabled(false);
            minusButton.setBackgroundColor(getResources().getColor(R.color.color_half_strong_1));
            plusButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(plusButton, ViewUtils.loadDrawable(getActivity(), R.drawable.button_orange_right_corner_style));
            reserveButton.setEnabled(false);
        }else if(rate>alarmRate){
            if (errorTip.getVisibility() == View.GONE) {
                errorTip.setVisibility(View.VISIBLE);
            }
            minusButton.setEnabled(true);
            ViewUtils.setBackgroundCompat(minusButton, ViewUtils.loadDrawable(getActivity(), R.drawable.button_orange_left_corner_style));
            if(rate>maxRate){
                errorTip.setText("" + maxRateText);
                if(plusButton.isEnabled()){
                    stopRepeat();
                }
                plusButton.setEnabled(false);
                plusButton.setBackgroundColor(getResources().getColor(R.color.color_half_strong_1));
                reserveButton.setEnabled(false);
            }else{
                plusButton.setEnabled(true);
                ViewUtils.setBackgroundCompat(plusButton, ViewUtils.loadDrawable(getActivity(), R.drawable.button_orange_right_corner_style));
                updateSubmitEnabled();
                showWaitingTime();
            }
        }else{
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
            updateSubmitEnabled();
            ViewUtils.setBackgroundCompat(minusButton, ViewUtils.loadDrawable(getActivity(), R.drawable.button_orange_left_corner_style));
            ViewUtils.setBackgroundCompat(plusButton, ViewUtils.loadDrawable(getActivity(), R.drawable.button_orange_right_corner_style));
            showWaitingTime();
        }

    }

    /**
     * Shows the predicted waiting time once an amount and the reply text both exist, and hides the
     * tip otherwise. Text containing "$" is rendered with split styling; plain text is shown as it
     * is.
     */
    private void showWaitingTime() {
        if(StringUtils.isNotEmpty(amountInput.getEditString().trim()) && cloudData!=null && StringUtils.isNotEmpty(cloudData.predictWaitingTimeDisplay)) {
            errorTip.setVisibility(View.VISIBLE);
            if (cloudData.predictWaitingTimeDisplay.contains("$")) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                FinanceUtils.appendSplitStyledText(getActivity(), ssb, cloudData.predictWaitingTimeDisplay, "", R.color.color_common_1, 13, R.color.color_strong_1, 13);
                errorTip.setText(ssb);
            } else {
                errorTip.setText(cloudData.predictWaitingTimeDisplay);
            }
        }else{
            errorTip.setVisibility(View.GONE);
        }
    }

    /**
     * Submit needs all of these: an amount, a stored "hasRule" flag, the insurance box checked if
     * it exists, every available mode checked, and a rate for B2C.
     */
    private void updateSubmitEnabled(){
        if(StringUtils.isEmpty(amountInput.getEditString().trim())
                || !DefaultStorage.getInstance2().isTrue(riskKey("hasRule"))
                || (insuranceCheckBox!=null && !insuranceCheckBox.isChecked())
                || !allModeChecked
                ||(LoanType.B2C.getCode().equals(bookingPlanType) && StringUtils.isEmpty(feeRateInput.getText().toString().trim()))){
            reserveButton.setEnabled(false);
        }else{
            reserveButton.setEnabled(true);
        }
    }

    /**
     * Acts only if a task is running: it clears longPressing and cancels the task, while the timer
     * keeps running for the next press.
     */
    private void stopRepeat(){
        if(repeatTask!=null) {
            longPressing=false;
            repeatTask.cancel();
            repeatTask=null;
        }
    }

    /**
     * For custom-handled responses, code 5 with a known sid goes straight to the confirm page and
     * is reported as handled; every other code returns false.
     */
    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext context) {
        boolean isHandled=false;
        if(context.isCustom()){
            if(code==5 && StringUtils.isNotEmpty(reserveSid)){
                openConfirm(reserveSid);
                isHandled=true;
            }
        }
        return isHandled;
    }

    @Override
    public void onAfterHandleHttpCode(int i, ResponseContext responseContext, boolean b) {

    }

    /**
     * Starts a repeat that fires at once and then every 50 ms, stepping 0.01 each time, which is
     * 0.2 points per second; action 0 decreases and 1 increases. Returning true consumes the
     * press, so no click step follows. The touch listener stops the repeat on release.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result =false;
        if(R.id.btn_minus==v.getId()){
            Logger.debug("bandit","btn_minus onLongClick");
            repeatTask=new RepeatTask(messageHandler, 0);
            longPressing=true;
            timer.schedule(repeatTask,0,50);
            result =true;
        }else if(R.id.btn_plus==v.getId()){
            Logger.debug("bandit","btn_plus onLongClick");
            repeatTask=new RepeatTask(messageHandler, 1);
            longPressing=true;
            timer.schedule(repeatTask,0,50);
            result =true;
        }
        return  result;
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment; timer ticks posted here run adjustRate on that thread, not on the
     * timer thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adjustRate(0.01f);
                    break;
                case 0:
                    adjustRate(-0.01f);
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread and only posts its action code to the handler, leaving
     * all view work to the handler's thread.
     */
    class RepeatTask extends TimerTask {
        Handler handler;
        int  action;

        public RepeatTask(Handler handler, int action) {
            super();
            this.handler = handler;
            this.action = action;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(action));
        }
    }

    /**
     * Opens a single-column picker over investPeriods at the remembered index. Confirming stores
     * the index, shows the period and copies its bounds into the advice. When the period carries
     * its own rate display, the plan id, reference tip, rate and upper limit are taken from it as
     * well.
     */
    private void showPeriodPicker(String title) {
        PickerHelper.create(getActivity(), reserveBody)
                .setTitle(title)
                .setSelectedIndex(selectedPeriodIndex)
                .setOptions(investPeriods)
                .setCallback(new PickerHelper.PickerCallback() {
                    @Override
                    public void onConfirm(int selectedIndex1, int selectedIndex2, int selectedIndex3) {
                        selectedPeriodIndex=selectedIndex1;
                        if(detailModel.investPeriod!=null){
                            periodItem.getRightTextView().setText(detailModel.investPeriod.get(selectedIndex1).periodDisplay);
                            if(detailModel.bookingAdviceDTO!=null){
                                detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower=detailModel.investPeriod.get(selectedIndex1).periodLower;
                                detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper=detailModel.investPeriod.get(selectedIndex1).periodUpper;
                                detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit = detailModel.investPeriod.get(selectedIndex1).periodUnit;
                                if(StringUtils.isNotEmpty(detailModel.investPeriod.get(selectedIndex1).interestRateDisplay)){
                                    planWorkId=detailModel.investPeriod.get(selectedIndex1).bookingPlanId;
                                    refTip.setText(detailModel.investPeriod.get(selectedIndex1).interestRateDisplay);
                                    detailModel.bookingAdviceDTO.adviceAppointmentInterestRate=detailModel.investPeriod.get(selectedIndex1).interestRate;
                                    detailModel.bookingAdviceDTO.adviceAppointmentInterestRateUpper = detailModel.investPeriod.get(selectedIndex1).maxInterestRate;
                                }
                            }
                            // The advice refresh that follows writes a new rate into the field.
                            // The suppress flag keeps that write from sending a second request,
                            // and needPeriod false keeps the chosen label from being replaced.
                            suppressRateRefresh=true;
                            refreshRateIfChanged(false);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int selected1st) {
                        // There are no dependent columns, so no further options are supplied.
                        return null;
                    }

                });
    }

    /**
     * B2C only, and only with an amount. Without a user rate, a request for the advised rate is
     * sent only when the amount, period or rule changed since the last one; the same amount
     * "10000" with the same period and ruleChanged false sends nothing. With a user rate, the
     * request carries that rate and does not overwrite it.
     */
    private void refreshRateIfChanged(boolean needPeriod) {
        if(LoanType.B2C.getCode().equals(bookingPlanType)
                && !StringUtils.isEmpty(amountInput.getEditString().trim())){
            if(!rateChanged) {
                boolean amountChanged=!lastAmount.equals(amountInput.getEditString().trim());
                boolean periodChanged=!lastPeriod.equals(periodItem.getRightTextView().getText().toString().trim());
                if(amountChanged || periodChanged || ruleChanged) {
                    lastAmount=amountInput.getEditString().trim();
                    lastPeriod=periodItem.getRightTextView().getText().toString().trim();
                    ruleChanged=false;
                    sendRequest(needPeriod,true);
                }
            }
           else{
                sendRequest(false,false);
            }
        }
    }

    /**
     * Asks for recommendation data unless a long press is active or the amount is empty. A
     * user-set rate is sent as a fraction. If the field is empty, or the fraction equals the last
     * one sent, the request is dropped and requestId is rolled back. Null option flags drop out of
     * the JSON.
     */
    private void sendRequest(final boolean needPeriod, final boolean needRate) {
        if(!longPressing && !StringUtils.isEmpty(amountInput.getEditString().trim())){
            JSONObject params = new JSONObject();
            try {
                // Incremented before the request is built, so the number sent is the one the reply
                // must echo.
                requestId++;
                params.put("requestId",requestId);
                params.put("amount", amountInput.getEditString().trim());
                params.put("bookingPlanType", bookingPlanType);
                params.put("isUseCoin", isUseBonus);
                params.put("isAutoConfirm", isAutoInvest);
                params.put("isCashable", isCashAvailable);
                params.put("riskLevel", riskLevel);
                params.put("periodLower",detailModel.bookingAdviceDTO==null?"":detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                params.put("periodUpper",detailModel.bookingAdviceDTO==null?"":detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                params.put("periodUnit",detailModel.bookingAdviceDTO==null?"":detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
                params.put("interestRateAlarm",detailModel.bookingAdviceDTO==null?"":detailModel.bookingAdviceDTO.adviceAppointmentInterestRateAlarm);
                if(rateChanged){
                    if(StringUtils.isEmpty(feeRateInput.getText().toString())){
                        requestId--;
                        return;
                    }
                    float rate= Float.parseFloat(feeRateInput.getText().toString())/100;
                    if(lastInterestRate==rate){
                        requestId--;
                        return;
                    }else{
                        lastInterestRate=rate;
                    }
                    params.put("interestRate", NumberUtils.getFormatter(4, true).format(rate));
                }
                presenter.loadCloudRecommendData(new ModelCallback() {
                    @Override
                    public void onResult(JsonModel jsonModel) {
                        if (jsonModel != null) {
                            cloudData = (ReserveCloudDataJsonDataModel) jsonModel;
                            // Replies are matched by requestId: if requests 1 and 2 were sent and
                            // reply 1 arrives after request 2 went out, it does not touch the
                            // advice.
                            if(String.valueOf(requestId).equals(cloudData.requestId)) {
                                rateRequestId = cloudData.requestId;
                                if (detailModel.bookingAdviceDTO != null) {
                                    // Without a user rate, the reply's period range and rate
                                    // bounds replace those in the advice; with one, the existing
                                    // values are kept.
                                    if (!rateChanged) {
                                        detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower = cloudData.adviceAppointmentInvestPeriodLower;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper = cloudData.adviceAppointmentInvestPeriodUpper;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit = cloudData.adviceAppointmentInvestPeriodUnit;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRateUpper = cloudData.adviceAppointmentInterestRateUpper;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRateLower = cloudData.adviceAppointmentInterestRateLower;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRateAlarm = cloudData.adviceAppointmentInterestRateAlarm;
                                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRateQuick=cloudData.adviceAppointmentInterestRateQuick;
                                    }
                                    if (needPeriod) {
                                        detailModel.bookingAdviceDTO.advicePeriodDisplay = cloudData.advicePeriodDisplay;
                                    }
                                    // needRate writes the advised rate and reapplies the advice,
                                    // which fills the rate field for B2C.
                                    if (needRate) {
                                        detailModel.bookingAdviceDTO.adviceAppointmentInterestRate = cloudData.adviceAppointmentInterestRate;
                                        applyAdvice(needPeriod);
                                    }
                                    // Buttons are re-evaluated for the rate now in the field, and
                                    // then the user-rate flag is cleared.
                                    if (StringUtils.isNotEmpty(feeRateInput.getText().toString())) {
                                        updateAmountButtons(Float.parseFloat(feeRateInput.getText().toString()));
                                    } else {
                                        updateAmountButtons(0);
                                    }
                                    rateChanged = false;
                                }
                            }

                        }
                    }
                }, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the advice fractions to percent for the limits and the rate, so an upper bound of
     * 0.1 becomes 10 and maxRateText shows it with a percent sign. The advised rate goes into the
     * rate field for B2C and into the reference tip otherwise; LC then shows the min~max range
     * instead, and BXT its display text. A non-empty advice plan id replaces planWorkId.
     */
    private void applyAdvice(boolean needPeriod){
        if(needPeriod && StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.advicePeriodDisplay)){
            periodItem.setRightText(detailModel.bookingAdviceDTO.advicePeriodDisplay);
        }
        if(StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateUpper)){
            maxRate=Float.parseFloat(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateUpper)*100;
            maxRateText= NumberUtils.getFormatter(2,true).format(maxRate)+"%";
        }
        if(StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateLower)){
            minRate=Float.parseFloat(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateLower)*100;
            minRateText=NumberUtils.getFormatter(2,true).format(minRate)+"%";
        }
        if(StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateAlarm)){
            alarmRate=Float.parseFloat(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateAlarm)*100;
        }
        if(StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.adviceAppointmentInterestRate)){
            float rate=Float.parseFloat(detailModel.bookingAdviceDTO.adviceAppointmentInterestRate)*100;
            quickRateText=NumberUtils.getFormatter(2,true).format(rate);
            // Setting the rate field runs its watcher; no request follows unless rateChanged is
            // already set and no suppress is pending.
            if(LoanType.B2C.getCode().equals(bookingPlanType)){
                feeRateInput.setText(quickRateText);
            }else{
                refTip.setText(quickRateText+"");
            }
        }
        if(LoanType.LC.getCode().equals(bookingPlanType)){
            refTip.setText(minRateText+"~"+maxRateText);
        }
        if(LoanType.BXT.getCode().equals(bookingPlanType)){
            refTip.setText(detailModel.bookingAdviceDTO.adviceAppointmentInterestRateDisplay);
        }
        if(StringUtils.isNotEmpty(detailModel.bookingAdviceDTO.bookingPlanId)){
            planWorkId=detailModel.bookingAdviceDTO.bookingPlanId;
        }
    }

    /**
     * Fee estimate for ZG and PE plans with an amount. For the same amount as last time no request
     * is made, and the cached rows are shown again if they still hold text, since updateFeeDisplay
     * hides them on each amount edit. A new amount is recorded before the request. A null reply
     * shows an empty fee line; otherwise the extra fee is shown and, when a rate description
     * exists, the prepay row with the deposit amount.
     */
    private void computeFee() {
        if((LoanType.ZG.getCode().equals(bookingPlanType) || LoanType.PE.getCode().equals(bookingPlanType))
                && !StringUtils.isEmpty(amountInput.getEditString().trim())) {
            if(lastAmount.equals(amountInput.getEditString().trim())){
                if(StringUtils.isNotEmpty(feeTipDesc2.getText().toString())){
                    feeTipDesc2.setVisibility(View.VISIBLE);
                }
                if(StringUtils.isNotEmpty(prePayAmount.getRightTextView().getText().toString())){
                    prePayAmount.setVisibility(View.VISIBLE);
                }
            }else {
                lastAmount=amountInput.getEditString().trim();
                presenter.computeFee(new ModelCallback() {
                    @Override
                    public void onResult(JsonModel jsonModel) {
                        if(jsonModel==null){
                            feeTipDesc2.setVisibility(View.VISIBLE);
                            feeTipDesc2.setText("");
                        }
                        else{
                            ReserveFeeComputeJsonDataModel feeModel=(ReserveFeeComputeJsonDataModel)jsonModel;
                            if(feeModel.data!=null && StringUtils.isNotEmpty(feeModel.data.extFeeAmount)){
                                feeTipDesc2.setVisibility(View.VISIBLE);
                                feeTipDesc2.setText(feeModel.data.extFeeAmount);
                            }else{
                                feeTipDesc2.setVisibility(View.GONE);
                                feeTipDesc2.setText("");
                            }
                            if(feeModel.data!=null && StringUtils.isNotEmpty(feeModel.data.displayFeeRateDesc)){
                                prePayAmount.setVisibility(View.VISIBLE);
                                SpannableStringBuilder topDisplay=new SpannableStringBuilder();
                                SpannableStringBuilder topRight=new SpannableStringBuilder();
                                FinanceUtils.appendColoredText(getActivity(),topDisplay,"",R.color.color_strong_2,15);
                                topDisplay.append("\n");
                                FinanceUtils.appendSplitStyledText(getActivity(),topDisplay,feeModel.data.displayFeeRateDesc,
                                        "",R.color.color_common_2,11,R.color.color_strong_2,11);
                                prePayAmount.getTitleView().setSingleLine(false);
                                prePayAmount.setTitle(topDisplay);
                                FinanceUtils.appendColoredText(getActivity(),topRight,feeModel.data.depositCapitalAmount,R.color.color_strong_1, 15);
                                FinanceUtils.appendColoredText(getActivity(),topRight,"",R.color.color_strong_2,15);
                                prePayAmount.setRightText(topRight);
                            }
                            else {
                                prePayAmount.setVisibility(View.GONE);
                                prePayAmount.setRightText("");
                            }
                        }
                    }
                },bookingPlanType,productId,amountInput.getEditString().trim());
            }
        }
    }


    /**
     * Opens the recently published list with the current amount, period range, cash flag, risk
     * level and rate; the rate is the field's percent as a fraction, or "0" when the field is
     * empty. The parameters travel as one JSON string.
     */
    private void openRecentPublishList() {
        JSONObject params = new JSONObject();
        try {
            params.put("bookingPlanType",bookingPlanType);
            params.put("amount", amountInput.getEditString().trim());
            if(detailModel!=null && detailModel.bookingAdviceDTO != null){
                params.put("termFrom",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                params.put("termTo",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                params.put("termUnit",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
            }
            params.put("isCashable",isCashAvailable);
            params.put("riskLevel",riskLevel);
            if(StringUtils.isNotEmpty(feeRateInput.getText().toString().trim())){
                params.put("interestRate",NumberUtils.getFormatter(4,true).format(Float.parseFloat(feeRateInput.getText().toString().trim())/100));
            }else {
                params.put("interestRate","0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle=new Bundle();
        bundle.putString("params", params.toString());
        JumpRouter.of(getActivity()).withBundle(bundle).jump(ReserveRecentPublishListFragment.class);
    }

    /**
     * Works like openRecentPublishList, but sends the range under period keys and adds the advised
     * quick rate; returning from this page with refresh model 0 applies that quick rate in
     * onBackToTarget.
     */
    private void openRecentDealList() {
        JSONObject params = new JSONObject();
            try {
                params.put("bookingPlanType",bookingPlanType);
                params.put("amount", amountInput.getEditString().trim());
                if(detailModel!=null && detailModel.bookingAdviceDTO != null){
                    params.put("periodLower",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                    params.put("periodUpper",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                    params.put("periodUnit",detailModel.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
                    params.put("interestRateQuick",detailModel.bookingAdviceDTO.adviceAppointmentInterestRateQuick);
                    }
                params.put("isCashable",isCashAvailable);
                params.put("riskLevel",riskLevel);
                if(StringUtils.isNotEmpty(feeRateInput.getText().toString().trim())){
                    params.put("interestRate",NumberUtils.getFormatter(4,true).format(Float.parseFloat(feeRateInput.getText().toString().trim())/100));
                }else {
                    params.put("interestRate","0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle=new Bundle();
            bundle.putString("params", params.toString());
            JumpRouter.of(getActivity()).withBundle(bundle).jump(ReserveRecentDealListFragment.class);
    }


    /**
     * Hides the keyboard before the normal back handling.
     */
    @Override
    public boolean onKeyBack(boolean isClicked) {
        SoftInputManage.hideKeyboard(getActivity());
        return super.onKeyBack(isClicked);
    }

    /**
     * Screen name for tracking: "invest_book||A" when the type is "A", and just "invest_book" when
     * no type is set.
     */
    @Override
    public String getScreenName() {
        return "invest_book" + (bookingPlanType == null ? "" : ("||" + bookingPlanType));
    }
}
