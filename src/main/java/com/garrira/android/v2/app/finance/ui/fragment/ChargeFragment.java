/*
 * Runs the recharge (top-up) screen, where a user enters an amount, confirms with an OTP code and
 * a trade password, and submits the charge. Screen data comes from the fragment arguments or from
 * ChargeController.loadCharge, whose result arrives through the LoadCallback methods and is drawn
 * by bindChargeData. A click on the charge button runs validatePassword, which checks the amount,
 * the OTP code and the password, then passes the password to JsBridge.encrypt. The hidden web view
 * returns the encrypted value to submitCharge, which sends the request and opens
 * ChargeSuccessFragment when the result id is "0000". Each failed check records a resultCode, and
 * the click handler reports it to TrackingHelper.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ChargeResponseJsonDataModel;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.RechargeOTPHelper;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.ChargeController;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;

/**
 * The fragment is its own click listener for the charge button and the LoadCallback target of its
 * ChargeController, so loading and submit progress come back through onFinished, onComplete and
 * onSuccess.
 */
public class ChargeFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {
    private Button chargeButton;
    private EditText chargeValue;
    private CheckBox chkEnable;
    private GarriraWebView webView;
    private TextView bankName;
    private TextView amountChinese;
    private TextView agreement;
    private ImageView bankIcon;
    private LinearLayout setPwdLayout;
    private LinearLayout inputPwdLayout;
    private EditText passwordInput;
    private TextView bankLimit, amountValue, bankNo, topTipInfo, bottomTipInfo;
    private ImageView topLine;
    private JsBridge jsBridge;
    private ChargeController chargePresenter;
    private ScrollView scrollBody;
    private RelativeLayout scrollChild;
    /**
     * Mirrors the focus of the amount field; the text watchers only rewrite or react to the amount
     * while it is true, so programmatic setText calls made without focus pass through untouched.
     */
    private boolean amountFocused;
    private BasicEditItem otpItem;
    private BasicEditPasswordItem pwdItem;
    /**
     * Holds the last loaded screen model; validateAmount, submitCharge and ProtocolSpan all read
     * its bizParameter and bankInfo, so they rely on bindChargeData having run first.
     */
    private ChargeJsonDataModel chargeData;
    private TitleView titleView;
    /**
     * Set to "1" only when the user has no trade password yet; while it is null, org.json's put
     * leaves the isSetTradePwd key out of the request.
     */
    private String isSetTradePwd;
    private RechargeOTPHelper otpHelper;
    private String chargeSource;
    private TextView mobileTokenAgreement;
    private LinearLayout mobileTokenLayout;
    private CheckBox mobileTokenCheckBox;
    /**
     * Reported to tracking on each charge click; starts as "2" and becomes "1" once the
     * set-password layout is shown or the see-password view is selected.
     */
    private String tradeType = "2";
    //结果码
    private String resultCode = "0";
    /**
     * Sent with both the charge request and the tracking event; stays "-1" until the mobile token
     * checkbox changes, then becomes "1" when checked and "0" when unchecked.
     */
    private String tokenOtpOpen = "-1";
    private LinearLayout agreementLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.charge_layout, null);
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        scrollBody = (ScrollView) view.findViewById(R.id.scroll_body);
        scrollChild = (RelativeLayout) view.findViewById(R.id.scroll_child);
        // Hide the soft keyboard when tapping outside the inputs
        scrollChild.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Kept invisible until bindChargeData has data to show; the transfer-only case returns
        // before making it visible, so the form stays hidden then.
        scrollChild.setVisibility(View.INVISIBLE);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        agreement = (TextView) view.findViewById(R.id.agreement);
        agreementLayout = (LinearLayout)view.findViewById(R.id.agreement_layout);
        mobileTokenAgreement = (TextView) view.findViewById(R.id.mobile_token_agreement);
        mobileTokenLayout = (LinearLayout) view.findViewById(R.id.mobile_token_layout);
        mobileTokenAgreement.setTypeface(GlobalApp.iconFont);
        chargeButton = (Button) view.findViewById(R.id.btn_charge);
        chargeButton.setOnClickListener(this);
        chkEnable = (CheckBox) view.findViewById(R.id.chkEnable);
        // The charge button is enabled only while this box is checked; when there is no contract
        // link, bindChargeData enables the button directly.
        chkEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chargeButton.setEnabled(true);
                } else {
                    chargeButton.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });
        // Called after the listener is attached, so a change to checked runs through it and
        // enables the charge button.
        chkEnable.setChecked(true);
        mobileTokenCheckBox = (CheckBox)view.findViewById(R.id.mobile_token_chkEnable);
        mobileTokenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tokenOtpOpen = "1";
                } else {
                    tokenOtpOpen = "0";
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);            
            }
        });
        
        topTipInfo = (TextView) view.findViewById(R.id.top_tip_info);
        topLine = (ImageView) view.findViewById(R.id.top_line);
        amountChinese = (TextView) view.findViewById(R.id.amount_chinese);
        final TextView chargeClear = (TextView) view.findViewById(R.id.chargeClear);
        chargeClear.setTypeface(GlobalApp.iconFont);
        chargeClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v11) {
                NBSEventTraceEngine.onClickEventEnter(v11, this);
                if (chargeValue != null && StringUtils.isNotEmpty(chargeValue.getText().toString())) {
                    chargeValue.setText("");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        chargeValue = (EditText) view.findViewById(R.id.charge_value);
        chargeValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typing in the focused field is corrected, so a prefilled amount set in
                // onViewCreated is not rewritten here.
                if (amountFocused) {
                    String amount = s.toString();
                    // A leading dot gets a zero in front, for example ".5" becomes "0.5"; the
                    // setText call fires this watcher again, and the return stops work on the old
                    // text.
                    if (amount.startsWith(".")) {
                        chargeValue.setText("0" + s.toString());
                        moveCursorToEnd();
                        return;
                    }
                    // When the new text fails isAmountValid, the last character is cut off, which
                    // undoes a character typed at the end; the nested setText runs the watcher
                    // again on the shorter text.
                    if (StringUtils.isNotEmpty(s.toString()) && !isAmountValid(s.toString())) {
                        chargeValue.setText(s.toString().substring(0, s.toString().length() - 1));
                        moveCursorToEnd();
                        return;
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the clear icon and the written-out amount in every
                // case, while a non-empty amount only shows them during typing with focus.
                if (StringUtils.isEmpty(s.toString())) {
                    chargeClear.setVisibility(View.INVISIBLE);
                    amountChinese.setVisibility(View.GONE);
                } else {
                    if (amountFocused) {
                        chargeClear.setVisibility(View.VISIBLE);
                        amountChinese.setVisibility(View.VISIBLE);
                        amountChinese.setText(NumberUtils.toChineseAmount(chargeValue.getText().toString()));
                    }
                }
            }
        });
        chargeValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is recorded first, so the text watchers see the new state on the next
                // change; the clear icon only toggles when the field holds text.
                amountFocused = hasFocus;
                if (StringUtils.isNotEmpty(chargeValue.getText().toString())) {
                    if (hasFocus) {
                        chargeClear.setVisibility(View.VISIBLE);
                        moveCursorToEnd();
                    } else {
                        chargeClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        amountValue = (TextView) view.findViewById(R.id.amount_value);
        bottomTipInfo = (TextView) view.findViewById(R.id.bottom_tip_info);
        bankIcon = (ImageView) view.findViewById(R.id.bank_icon);
        bankName = (TextView) view.findViewById(R.id.bank_name);
        bankNo = (TextView) view.findViewById(R.id.bank_no);
        bankLimit = (TextView) view.findViewById(R.id.bank_limit);
        // Hidden web view that encrypts the trade password before submitting
        webView = (GarriraWebView) view.findViewById(R.id.wv_rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // JsBridge runs the encryption in the web view and delivers the result asynchronously, so
        // the charge request is sent from this callback and not from validatePassword.
        jsBridge = new JsBridge(webView, new JsBridge.JsCallback() {

            @Override
            public void onResult(String rsa, String src) {
                submitCharge(rsa);
            }
        });
        ViewUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
        GarriraUtils.fixedWebViewInnerBug(webView);
        initPasswordViews(view);
        // Before the OTP helper goes on, the interceptor gives it the current amount text and
        // returns whether validateAmount passed, so a bad amount also shows its toast and sets
        // resultCode at this step.
        otpHelper = new RechargeOTPHelper(getActivity(), view.findViewById(R.id.otp_root_view), new RechargeOTPHelper.RechargeInterceptor() {
            @Override
            public boolean intercept() {
                otpHelper.setAmount(chargeValue.getText().toString());
                return validateAmount();
            }
        });
        otpHelper.sendGetOTPVerifyInfo(false);
        // A login result with resultCode 1 reloads the screen data; chargePresenter is only
        // created in onViewCreated, so the null check covers results that come in before then.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                if (result.resultCode == 1) {
                    if (chargePresenter != null) {
                        chargePresenter.loadCharge();
                    }
                }
            }

            @Override
            public String getKey() {
                return ChargeFragment.class.getName();
            }
        });
        // When the mobile token is enabled, the top padding of the OTP code description is set to
        // zero and the other paddings are kept.
        otpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
            @Override
            public void onMobileTokenEnabled() {
                super.onMobileTokenEnabled();
                if (otpHelper.getOTPViewHolder() != null) {
                    LinkClickSpanTextView normalTipTxt = otpHelper.getOTPViewHolder().codeDesc;
                    if (normalTipTxt != null) {
                        normalTipTxt.setPadding(normalTipTxt.getPaddingLeft(), 0, normalTipTxt.getPaddingRight(), normalTipTxt.getPaddingBottom());
                    }
                }
            }});
        return view;
    }

    /**
     * Posted to the field's queue so the selection is set after the current text change has
     * finished, and it then covers the new text length.
     */
    private void moveCursorToEnd() {
        chargeValue.post(new Runnable() {
            @Override
            public void run() {
                chargeValue.setSelection(chargeValue.getText().toString().length());
            }
        });
    }

    private boolean isAmountValid(String amount) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(amount);
        return matcher.matches();
    }

    /**
     * Sets up both password modes: pwdItem for a user who already has a trade password, and
     * passwordInput with its clear and visibility buttons for a user who is setting one.
     */
    private void initPasswordViews(View baseView) {
        inputPwdLayout = (LinearLayout) baseView.findViewById(R.id.input_pwd_layout);
        pwdItem = (BasicEditPasswordItem) baseView.findViewById(R.id.pwd);
        if (pwdItem != null && pwdItem.getEditText() != null) {
            SoftInputScroller.bind(pwdItem.getEditText(), chargeButton, DensityUtil.dp2px(38.0F));
        }
        setPwdLayout = (LinearLayout) baseView.findViewById(R.id.set_pwd_layout);
        passwordInput = (EditText) baseView.findViewById(R.id.pwPlaceHodler);
        if (passwordInput != null) {
            SoftInputScroller.bind(passwordInput, chargeButton, DensityUtil.dp2px(38.0F));
        }
        final TextView pwClearView = (TextView) baseView.findViewById(R.id.pwClear);
        pwClearView.setTypeface(GlobalApp.iconFont);
        pwClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v11) {
                NBSEventTraceEngine.onClickEventEnter(v11, this);
                if (passwordInput != null && StringUtils.isNotEmpty(passwordInput.getText().toString())) {
                    passwordInput.setText("");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The clear icon follows the password text: visible while there is text, invisible when
        // the field is empty.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotEmpty(s)) {
                    pwClearView.setVisibility(View.VISIBLE);
                } else {
                    pwClearView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final Button button = (Button) baseView.findViewById(R.id.pwButton);
        button.setTypeface(GlobalApp.iconFont);
        // Tag "0" marks the plain-text state, which matches the HideReturns transformation and the
        // cansee label set just below.
        button.setTag("0");
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        button.setText(R.string.cansee);
        button.setTextColor(0xFFFC7946);
        Selection.setSelection(passwordInput.getText(), passwordInput.getText().toString().length());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A missing or non-String tag counts as flagged. Starting from "0": the first
                // click gives isFlagged false, stores "1" and masks the text; the second click
                // sees "1", stores "0" and shows the text again.
                boolean isFlagged = button.getTag() != null && button.getTag() instanceof String ? !((String) button.getTag()).equals("0") : true;
                button.setTag(isFlagged ? "0" : "1");
                if (isFlagged) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    button.setText(R.string.cansee);
                    button.setTextColor(0xFFFC7946);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    button.setText(R.string.cantsee);
                    button.setTextColor(0xFF9DACB6);
                }
                // Each swap of the transformation method is followed by putting the cursor back at
                // the end of the password.
                Selection.setSelection(passwordInput.getText(), passwordInput.getText().toString().length());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, after onCreateView has built every view that the controller's callbacks
        // touch.
        chargePresenter = new ChargeController(this, getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no charge_source argument the source falls back to "homePage", and that value
            // is sent as chargeSource in submitCharge.
            chargeSource = bundle.getString("charge_source");
            double money = bundle.getDouble("charge_money");
            if (StringUtils.isEmpty(chargeSource)) {
                chargeSource = "homePage";
            }
            // A positive charge_money prefills the field; the field has no focus yet, so the
            // watchers skip it and the written-out amount is set here.
            if (money > 0) {
                chargeValue.setText(StringUtils.stripLeadingZeros(NumberUtils.formatTrimmedString(String.valueOf(money))));
                amountChinese.setVisibility(View.VISIBLE);
                amountChinese.setText(NumberUtils.toChineseAmount(chargeValue.getText().toString()));
            }
            // A model passed in the arguments is drawn at once without a network call; otherwise
            // loadCharge fetches it and onSuccess draws it. If there are no arguments at all,
            // neither happens.
            chargeData = (ChargeJsonDataModel) bundle.getSerializable("chargeModel");
            if (chargeData != null) {
                bindChargeData();
            } else {
                chargePresenter.loadCharge();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the form from chargeData and runs again on every reload, from onSuccess, after login,
     * or when coming back with refresh model 1.
     */
    private void bindChargeData() {
        if (chargeData.data != null) {
            if (chargeData.data.bizParameter != null) {
                // transferStatus "2" hands a fixed message to ResponseHandler and returns before
                // the form is shown, so no password, bank or limit views are filled.
                if ("2".equals(chargeData.data.bizParameter.transferStatus)) {
                    String msg = "1|取消,转账充值|13,34||您的银行卡当前仅能使用转账方式充值";
                    ResponseHandler responseHandler = ResponseHandler.create(getActivity(), 1);
                    responseHandler.handle(msg);
                    return;
                }
            }
            scrollChild.setVisibility(View.VISIBLE);
            if (chargeData.data.userInfo != null) {
                // Status "1" shows the entry for an existing password; any other value shows the
                // set-password form and sets isSetTradePwd, which in turn sets the path
                // validatePassword takes.
                if ("1".equals(chargeData.data.userInfo.tradingPasswordStatus)) {
                    inputPwdLayout.setVisibility(View.VISIBLE);
                } else {
                    isSetTradePwd = "1";
                    setPwdLayout.setVisibility(View.VISIBLE);
                }
            }
            if (chargeData.data.account != null) {
                amountValue.setText(chargeData.data.account.availableFund + "");
            }
            if (chargeData.data.bankInfo != null) {
                bankName.setText(chargeData.data.bankInfo.bankName);
                bankIcon.setImageDrawable(getBankIcon(chargeData.data.bankInfo.bankCode));
                // A null last-four value becomes an empty string, so the bank number view is never
                // handed null.
                String last4Card = StringUtils.nullToEmpty(chargeData.data.bankInfo.lastFourAccountNo);
                bankNo.setText(""+last4Card);
            }
            if (chargeData.data.bizParameter != null) {
                // The close tips are shown at the top only when isClose is exactly "true" and tips
                // exist; otherwise the fixed arrival note goes in the bottom tip.
                if("true".equals(chargeData.data.bizParameter.isClose) && StringUtils.isNotEmpty(chargeData.data.bizParameter.closeTips)) {
            	    topTipInfo.setVisibility(View.VISIBLE);
            	    topLine.setVisibility(View.VISIBLE);
            	    topTipInfo.setText(chargeData.data.bizParameter.closeTips);
                } else {
                	bottomTipInfo.setText("预计1分钟内到账，以实际到账时间为准");
                }
                // Both limits are parsed as doubles, divided by 10000 and cut to int, for example
                // 50000 gives 5 and 15000 gives 1; min comes from rechargeMaxAmount and max from
                // rechargeMaxAmountEveryday.
                int min = (int) (Double.valueOf(chargeData.data.bizParameter.rechargeMaxAmount) / 10000);
                int max = (int) (Double.valueOf(chargeData.data.bizParameter.rechargeMaxAmountEveryday) / 10000);
                bankLimit.setText("" + min + "" + max + "");
                chargeValue.setHint("" + chargeData.data.bizParameter.rechargeMinAmountCms);
            }
            // The mobile token row appears only when a tip message exists, and it starts checked,
            // which sets tokenOtpOpen to "1" through the checkbox listener when the state changes.
            if (chargeData.data.tokenOtpOpenInfo != null && StringUtils.isNotEmpty(chargeData.data.tokenOtpOpenInfo.tipMsg)) {
                mobileTokenLayout.setVisibility(View.VISIBLE);
                mobileTokenCheckBox.setChecked(true);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), sb, chargeData.data.tokenOtpOpenInfo.tipMsg + "", R.color.color_common_2, 13);
                FinanceUtils.appendColoredText(getActivity(), sb, getString(R.string.question_kongxin), R.color.color_weak_3, 13);
                mobileTokenAgreement.setText(sb);
                // Tapping the token agreement opens a TipFragment with the about title and content
                // from the same tokenOtpOpenInfo.
                mobileTokenAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        TipFragment fragment = new TipFragment();
                        Bundle b = new Bundle();
                        b.putString("title", chargeData.data.tokenOtpOpenInfo.aboutTitle);
                        b.putString("contentStr", chargeData.data.tokenOtpOpenInfo.aboutContent);
                        fragment.setArguments(b);
                        fragment.showTip(getActivity().getSupportFragmentManager(), fragment.getClass().getName());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
        // With a contract link, the agreement row appears and the checkbox controls the button;
        // without one, the button is enabled directly.
        if(StringUtils.isNotEmpty(chargeData.rechargeContractLink)) {
            agreementLayout.setVisibility(View.VISIBLE);
            setAgreementText(agreement);
        } else {
            chargeButton.setEnabled(true);
        }
        // Reads the OTP view holder without a null check, so the OTP helper must already have its
        // views when data is bound.
        otpItem = otpHelper.getOTPViewHolder().codeItem;
        if(otpItem != null && otpItem.getEditText() != null) {
            SoftInputScroller.bind(otpItem.getEditText(), chargeButton, DensityUtil.dp2px(0.0F));
        }
    }

    @Override
    public void onFinished(boolean isSuccess, String message) {
        // The controller's result message and success flag are shown through the shared
        // LoadingHelper, and onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity(), message, isSuccess);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel rs) {
        if (rs != null) {
            // The controller's model is cast straight to ChargeJsonDataModel, so this callback
            // expects the charge-page response type.
            chargeData = (ChargeJsonDataModel) rs;
            if (chargeData != null) {
                bindChargeData();
            }
        }
    }

    @Override
    public void onFailure2(JsonModel rs) {
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_charge) {
            // Whatever validatePassword returns, the click is tracked afterwards with the current
            // tokenOtpOpen, tradeType and resultCode values.
            validatePassword();
            if(setPwdLayout.getVisibility() == View.VISIBLE || pwdItem.getSeePwdTextView().isSelected()) {
                tradeType = "1";
            }
            TrackingHelper.trackMobileTokenFail(getScreenName(), "recharge_click", tokenOtpOpen, tradeType, resultCode);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Checks happen in order: amount, then OTP code, then the password for the visible mode. The
     * first failure stops the run and sets its resultCode. On success the password goes to
     * JsBridge.encrypt, and the actual submit happens later in the bridge callback.
     */
    private boolean validatePassword() {
        boolean validAmount = validateAmount();
        if (validAmount) {
            boolean validOtp = true;
            boolean validPassword = false;
            // The OTP code is checked only when the helper exists; a failed code sets resultCode
            // "8".
            if (otpHelper != null && !otpHelper.validateOTPCode()) {
                validOtp = false;
                resultCode = "8";
            }
            if (!validOtp) {
                return false;
            }
            // The set-password form is checked for emptiness, spaces, a length of 6 to 16
            // characters and strength, in that order; each rule fails with resultCode "10", so for
            // example a 5-character password never reaches the strength test.
            if (setPwdLayout.getVisibility() == View.VISIBLE) {
                String pwd = passwordInput.getText().toString();

                if (StringUtils.isEmpty(pwd)) {
                    Toasts.showText("");
                    resultCode = "10";
                    return false;
                }

                if (pwd.contains(" ")) {
                	Toasts.showText("交易密码不能包含空格");
                	resultCode = "10";
                	return false;
                }
                
                if (pwd.length() < 6 || pwd.length() > 16) {
                    Toasts.showText("");
                    resultCode = "10";
                    return false;
                }

                if (!StringUtils.isStrongPassword(pwd)) {
                    Toasts.showText("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
                    resultCode = "10";
                    return false;
                }
                jsBridge.encrypt(pwd);
                validPassword = true;
            } else {
                // For an existing password only emptiness is checked here (resultCode "9"), and
                // the text is then encrypted as it is.
                if (StringUtils.isEmpty(pwdItem.getEditString())) {
                    Toasts.showText("");
                    resultCode = "9";
                    return false;
                }
                jsBridge.encrypt(pwdItem.getEditString());
                validPassword = true;
            }
            if (validOtp && validPassword) {
                return true;
            }
        }
        return false;
    }

    /**
     * Failures set resultCode 1, 3, 4, 5, 6 or 7. The field and all three bizParameter limits are
     * parsed with Float.valueOf, so each must hold a numeric string and chargeData must already be
     * loaded.
     */
    private boolean validateAmount() {
        if (StringUtils.isEmpty(chargeValue.getText().toString())) {
            Toasts.showText("");
            resultCode = "1";
            return false;
        }

        float chargeMoney = Float.valueOf(StringUtils.stripLeadingZeros(chargeValue.getText().toString()));
        float cmsStartAmount = Float.valueOf(chargeData.data.bizParameter.rechargeMinAmountCms);
        float validMaxRechargeAmount = Float.valueOf(chargeData.data.bizParameter.validMaxRechargeAmount);
        float singleLimit = Float.valueOf(chargeData.data.bizParameter.rechargeMaxAmount);

        // Below the minimum, the field is reset to the minimum and the cursor moved to its end.
        // For example, with a minimum of 100, entering 50 puts 100 in the field and sets
        // resultCode "3".
        if (chargeMoney < cmsStartAmount) {
            Toasts.showText("最小充值金额为" + chargeData.data.bizParameter.rechargeMinAmountCms + "");
            chargeValue.setFocusable(true);
            chargeValue.setText(chargeData.data.bizParameter.rechargeMinAmountCms);
            moveCursorToEnd();
            resultCode = "3";
            return false;
        }
        // The valid-max check comes first, and the single-limit check sits in the else branch, so
        // an amount above both only gets the daily-limit handling.
        if (chargeMoney > validMaxRechargeAmount) {
            // For an amount above the limit, transferStatus "0" shows a toast and "1" opens a
            // ResponseHandler dialog; any other status falls through to return true.
            if ("0".equals(chargeData.data.bizParameter.transferStatus)) {
                Toasts.showText("每日累计充值限额为" + chargeData.data.bizParameter.rechargeMaxAmountEveryday + "");
                resultCode = "6";
                return false;
            } else if ("1".equals(chargeData.data.bizParameter.transferStatus)) {
                String msg = "1|转账充值,修改金额|34,-1||今日累计充值金额超过单日限额，如需大额充值请使用转账方式完成";
                ResponseHandler responseHandler = ResponseHandler.create(getActivity(), 1);
                responseHandler.handle(msg);
                resultCode = "7";
                return false;
            }
        } else if (chargeMoney > singleLimit) {
            if ("0".equals(chargeData.data.bizParameter.transferStatus)) {
                Toasts.showText("" + chargeData.data.bizParameter.rechargeMaxAmount + "");
                chargeValue.setFocusable(true);
                chargeValue.setText(chargeData.data.bizParameter.rechargeMaxAmount);
                moveCursorToEnd();
                resultCode = "4";
                return false;
            } else if ("1".equals(chargeData.data.bizParameter.transferStatus)) {
                String msg = "";
                ResponseHandler responseHandler = ResponseHandler.create(getActivity(), 1);
                responseHandler.handle(msg);
                resultCode = "5";
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the encrypted password from the JsBridge callback and reads the amount, OTP type
     * and code from the current views, so the request reflects the screen at the moment encryption
     * finishes.
     */
    private void submitCharge(String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", StringUtils.stripLeadingZeros(chargeValue.getText().toString()));
            jsonObject.put("tradePwd", password);
            jsonObject.put("", otpHelper.getOtpType());
            jsonObject.put("otpValidationCode", otpHelper.getOtpCode());
            jsonObject.put("isSetTradePwd", isSetTradePwd);
            jsonObject.put("chargeSource", chargeSource);
            jsonObject.put("tokenOtpOpen", tokenOtpOpen);
            jsonObject.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            jsonObject.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chargePresenter.submitRecharge(new ModelCallback() {
            @Override
            public void onResult(JsonModel result) {
                if (result != null) {
                    ChargeResponseJsonDataModel chargeResponseJsonDataModel = (ChargeResponseJsonDataModel) result;
                    // Only result id "0000" leads anywhere; any other response leaves the user on
                    // this screen with no action taken here.
                    if ("0000".equals(chargeResponseJsonDataModel.resultId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("curTime", chargeData.data.bizParameter.nowDate);
                        bundle.putString("arriveTime", chargeData.data.bizParameter.arriveTime);
                        // The success page gets the raw field text as amount, not the stripped
                        // value that was sent in the request.
                        bundle.putString("amount", chargeValue.getText().toString());
                        bundle.putSerializable("lboEntranceInfo", chargeData.data.lboEntranceInfo);
                        if(chargeResponseJsonDataModel.data != null) {
                            bundle.putSerializable("gift", chargeResponseJsonDataModel.data);
                        }
                        JumpRouter.from(getActivity()).withBundle(bundle).jumpTo(ChargeSuccessFragment.class);
                    }
                }
            }
        }, jsonObject);
    }

    /**
     * Looks up a drawable named "bank" plus the lowercased code, so code "ABC" looks up "bankabc";
     * getIdentifier returns 0 for an unknown name, and both that case and an exception such as a
     * null code fall back to "bank9999".
     */
    private Drawable getBankIcon(String bankCode) {
        int icon = 0;
        try {
            icon = getResources().getIdentifier(
                    "bank" + bankCode.toLowerCase(), "drawable", getActivity().getPackageName());
            Logger.debug("bandit", "" + icon);
        } catch (Exception e) {
            icon = getResources().getIdentifier("bank9999", "drawable", getActivity().getPackageName());
        }
        if (icon == 0) {
            icon = getResources().getIdentifier("bank9999", "drawable", getActivity().getPackageName());
        }
        return getResources().getDrawable(icon);
    }

    private void setAgreementText(TextView agreement) {
        String agreementPrefix = "我已阅读并同意";
        String protocolPart = "";
        SpannableStringBuilder htmlSB = new SpannableStringBuilder(agreementPrefix + protocolPart);
        // The clickable span starts right after the prefix and covers the protocol text;
        // LinkMovementMethod is what makes the span respond to taps.
        htmlSB.setSpan(new ProtocolSpan(""), agreementPrefix.length(),
                agreementPrefix.length() + protocolPart.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreement.setText(htmlSB);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inner class, so it can read chargeValue and chargeData from the fragment when tapped.
     */
    public class ProtocolSpan extends ClickableSpan {
        private String url;

        public ProtocolSpan(String url) {
            this.url = url;
        }

        public void onClick(View tv) {
            NBSEventTraceEngine.onClickEventEnter(tv, this);
            tv.setPressed(false);
            // An empty amount is sent as "0". For example, link "c", amount "100" and bank account
            // id "7" give the path "/c?amount=100&bankAccountId=7", which is passed with the url.
            String amount = StringUtils.isNotEmpty(chargeValue.getText().toString()) ? StringUtils.stripLeadingZeros(chargeValue.getText()
                    .toString()) : "0";
            ProtocolsFragment
                    .forwardToProtocolsFragmentWithUrl(ChargeFragment.this, url, "/" + chargeData.rechargeContractLink + "?amount=" + amount+"&bankAccountId="+chargeData.data.bankInfo.id);
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the weak color with no underline, in place of the default link
            // style.
            ds.setColor(getResources().getColor(R.color.color_weak_3));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public String getScreenName() {
        return "recharge";
    }

    @Override
    public boolean onKeyBack(boolean refreshFlag) {
        // The keyboard is hidden before the activity finishes, using the window token of the view
        // that currently has focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onBackToTarget(BackModel refreshTag) {
        // Only refresh model 1 reloads the data, which reaches bindChargeData again through
        // onSuccess.
        if(refreshTag != null && refreshTag.getRefreshModel() == 1) {
            if(chargePresenter != null) {
                chargePresenter.loadCharge();
            }
        }
    }
}
