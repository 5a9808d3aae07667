/*
 * Runs the second step of login-password retrieval, where the "type" argument ("0" to "5") picks
 * one verification form. The forms are a dynamic code, a security question, a trading password
 * sent through a WebView JavaScript bridge, code plus question, code plus trading password, or
 * bank-card details with an SMS code. InputWatcher enables the confirm button once every field the
 * form needs is non-empty. onClick then runs isInputValid, whose check methods record a failure in
 * errorCode for showInputError to report. submitStep builds the JSON body and sends it with PATCH
 * (submitPassword) or PUT (submitBankInfo). On success, either call jumps to
 * LoginPwdResetThiStepFragment with the same arguments. Fields filled by network callbacks
 * (securityQuestionId, bankAuthId) must arrive before a submit can carry them.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.entity.user.LoginPwdBankCardInfoModel;
import com.garrira.android.v2.app.api.entity.user.LoginPwdInfoDataModel;
import com.garrira.android.v2.app.api.entity.user.SafeQuestionDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.PwdRetrieveOTPHelper;
import com.garrira.android.v2.app.common.util.otp.TextPadUtil;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.util.SoftInputManage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the confirm button, the bank-form countdown button and the "change question"
 * icon, all in onClick by view id.
 */
public class LoginPwdResetOTPSecStepFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Parent that setupStepViews adds the per-type layouts into; it is also the view handed to
     * sendOtp.
     */
    LinearLayout containerLayout;

    /**
     * Each of these layouts is inflated only by the types that use it and stays null otherwise.
     */
    LinearLayout otpLayout;
    LinearLayout safeQuestionLayout;
    LinearLayout tradePwdLayout;
    FrameLayout bankInfoLayout;

    /**
     * codeItem is set for types 0, 3, 4 and 5 and is null for 1 and 2, which is why checkOtp and
     * the watchers test it for null; the other four items exist only for type 5.
     */
    BasicEditItem usernameItem;
    BasicEditItem idNoItem;
    BasicEditItem bankCardItem;
    BasicEditItem phoneItem;
    BasicEditItem codeItem;
    private TextView questionTextView;
    private TextView questionIconView;
    private TextView codeDescView;
    private Button confirmButton;

    /**
     * Read once from the arguments in setupStepViews; every later branch compares against the
     * string values "0" to "5".
     */
    private String type;
    private String stepId;
    /**
     * Optional argument used only by type 5 to prefill the ID field.
     */
    private String idNo;
    /**
     * Filled from the POST response in requestBankAuth and sent with the final PUT; it stays null
     * until the user has requested a code.
     */
    private String bankAuthId;
    private ClearEditText answerEdit;
    /**
     * Set by loadSafeQuestion and sent back as nQid when the user asks for another question;
     * submitStep sends nothing for types 1 and 3 while it is empty.
     */
    private String securityQuestionId;
    private String questionDesc;
    private PwdRetrieveOTPHelper otpHelper;
    /**
     * Returned by getScreenName; stays empty until setupStepViews assigns a value for a known
     * type.
     */
    private String screenName = "";
    /**
     * Last failure recorded by a check method and read by showInputError; it is never reset, so it
     * is only meaningful right after a check has returned true.
     */
    private int errorCode = 0;
    private View rootView;
    private PwdInputLayout pwdInputLayout;
    private CountDownButton countDownButton;
    private String servicePhone;


    private WebView webView;
    /**
     * Created only in setupWebView (types 2 and 4); its callback is what finally calls submitStep
     * with the trading password.
     */
    private JsBridge webBridge;
    /**
     * Filled only for type 5, so the soft-input scroller binding loop does nothing for other
     * types.
     */
    private List<EditText> itemEdits = new ArrayList<EditText>();


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("安全验证");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        View fragmentView = inflater.inflate(R.layout.fragment_login_pwd_retrieve_otp, null);
        containerLayout = (LinearLayout) fragmentView.findViewById(R.id.container_ly);
        confirmButton = (Button) fragmentView.findViewById(R.id.btn_pwd_otp_confim);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);

        rootView = fragmentView.findViewById(R.id.pwd_retrieve_root);
        // Tapping empty space on the root hides the soft keyboard of whichever view currently has
        // focus.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBS enter/exit calls bracket the click handler for event tracing and must
                // stay paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity()
                            .getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        setupStepViews(containerLayout);
        container.addView(fragmentView);
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    // "type" selects the verification method shown on this step
    private void setupStepViews(View otpView) {
        // The arguments must carry "type" and "stepId". An unknown type adds no form, leaves the
        // button disabled, and makes isInputValid return true.
        type = getArguments().getString("type");
        stepId = getArguments().getString("stepId");
        // Type 0 uses the dynamic code only, so a non-empty code is enough to enable confirm.
        if ("0".equals(type)) {
            screenName = "pwd_login_refix2";
            otpLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_otp, null);
            containerLayout.addView(otpLayout);
            codeItem = (BasicEditItem) otpLayout.findViewById(R.id.code);
            codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            codeItem.setTitleTextViewWidth(50);
            codeItem.getEditText().addTextChangedListener(new InputWatcher(codeItem.getEditText()));
            codeItem.getEditText().setTag(R.id.code, "TAG_CODE");
            codeItem.setEditHintTextColor(getResources().getColor(R.color.garrira_color_c1c9cf));
            // Passes containerLayout, not otpLayout, so the helper looks up otp_root_view within
            // the whole container.
            sendOtp(otpView, true);
        } else if ("1".equals(type)) {
            screenName = "pwd_login_refix5";
            safeQuestionLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_safequestion, null);
            containerLayout.addView(safeQuestionLayout);
            questionTextView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_tv);
            questionIconView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_iconfont);
            questionIconView.setOnClickListener(this);
            answerEdit = (ClearEditText) safeQuestionLayout.findViewById(R.id.otp_answer_et);
            answerEdit.addTextChangedListener(new InputWatcher(answerEdit));
            loadSafeQuestion();
        } else if ("2".equals(type)) {
            screenName = "pwd_login_refix6";
            tradePwdLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_tradepwd, null);
            containerLayout.addView(tradePwdLayout);
            pwdInputLayout = (PwdInputLayout) tradePwdLayout.findViewById(R.id.pwd_retrieve_current);
            pwdInputLayout.getEditText().addTextChangedListener(new InputWatcher(pwdInputLayout.getEditText()));
            setupWebView(tradePwdLayout);
        } else if ("3".equals(type)) {
            screenName = "pwd_login_refix7";
            otpLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_otp, null);
            containerLayout.addView(otpLayout);
            codeItem = (BasicEditItem) otpLayout.findViewById(R.id.code);
            codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            codeItem.getEditText().addTextChangedListener(new InputWatcher(codeItem.getEditText()));
            codeItem.getEditText().setTag(R.id.code, "TAG_CODE");
            codeItem.setEditHintTextColor(getResources().getColor(R.color.garrira_color_c1c9cf));
            TextPadUtil.padText(codeItem.getTitleView(), 4);

            safeQuestionLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_safequestion, null);
            questionTextView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_tv);
            questionIconView = (TextView) safeQuestionLayout.findViewById(R.id.otp_question_iconfont);
            questionIconView.setOnClickListener(this);
            answerEdit = (ClearEditText) safeQuestionLayout.findViewById(R.id.otp_answer_et);
            answerEdit.addTextChangedListener(new InputWatcher(answerEdit));
            answerEdit.setTag(R.id.otp_answer_et, "TAG_SAFE_QUESTION");
            // Added after the code layout, so the question appears below it in the container.
            containerLayout.addView(safeQuestionLayout);
            // Both requests start together; if the question response carries no id,
            // loadSafeQuestion asks the OTP helper to request its info again.
            sendOtp(otpView, true);
            loadSafeQuestion();
        } else if ("4".equals(type)) {
            screenName = "pwd_login_refix8";
            otpLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_otp, null);
            containerLayout.addView(otpLayout);
            codeItem = (BasicEditItem) otpLayout.findViewById(R.id.code);
            codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            TextPadUtil.padText(codeItem.getTitleView(), 4);
            codeItem.getEditText().addTextChangedListener(new InputWatcher(codeItem.getEditText()));
            codeItem.getEditText().setTag(R.id.code, "TAG_CODE");
            codeItem.setEditHintTextColor(getResources().getColor(R.color.garrira_color_c1c9cf));

            tradePwdLayout = (LinearLayout) View.inflate(getActivity(), R.layout.view_safeverify_tradepwd, null);
            containerLayout.addView(tradePwdLayout);
            pwdInputLayout = (PwdInputLayout) tradePwdLayout.findViewById(R.id.pwd_retrieve_current);
            pwdInputLayout.getEditText().addTextChangedListener(new InputWatcher(pwdInputLayout.getEditText()));
            pwdInputLayout.getEditText().setTag(R.id.pwd_retrieve_current, "TAG_TRADEPWD");
            pwdInputLayout.getEditText().setHintTextColor(getResources().getColor(R.color.garrira_color_c1c9cf));
            sendOtp(otpView, true);
            setupWebView(tradePwdLayout);
        } else if ("5".equals(type)) {
            screenName = "pwd_login_refix10";
            servicePhone = getArguments().getString("phone");
            idNo = getArguments().getString("idNo");
            bankInfoLayout = (FrameLayout) View.inflate(getActivity(), R.layout.view_safeverify_bank5items, null);
            containerLayout.addView(bankInfoLayout);
            LinkClickSpanTextView note = (LinkClickSpanTextView) bankInfoLayout.findViewById(R.id.link_note);
            // The customer-service note with a dial link is shown only when a "phone" argument is
            // present.
            if (StringUtils.isNotEmpty(servicePhone)) {
                note.setTextWithLinks("港澳台用户请选择其他方式，或联系客服 " + servicePhone, servicePhone);
                note.setOnLinkClickListener(new LinkClickSpanTextView.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(LinkClickSpanTextView view, int index) {
                        GarriraUtils.dialCustomerService(getActivity(), servicePhone);
                    }
                }).applyLinks();
            }
            usernameItem = (BasicEditItem) bankInfoLayout.findViewById(R.id.login_pwd_retrieve_username);
            usernameItem.getEditText().addTextChangedListener(new InputWatcher(usernameItem.getEditText()));
            usernameItem.getEditText().setTag(R.id.login_pwd_retrieve_username, "TAG_USERNAME");
            usernameItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            itemEdits.add(usernameItem.getEditText());
            idNoItem = (BasicEditItem) bankInfoLayout.findViewById(R.id.login_pwd_retrieve_id);
            idNoItem.getEditText().addTextChangedListener(new InputWatcher(idNoItem.getEditText()));
            idNoItem.getEditText().setTag(R.id.login_pwd_retrieve_id, "TAG_ID");
            idNoItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            itemEdits.add(idNoItem.getEditText());
            // Prefilling the ID is optional; without an "idNo" argument the field starts empty.
            if (StringUtils.isNotEmpty(idNo)) {
                idNoItem.setEditText(idNo);
            }
            bankCardItem = (BasicEditItem) bankInfoLayout.findViewById(R.id.login_pwd_retrieve_bankCard);
            bankCardItem.getEditText().addTextChangedListener(new InputWatcher(bankCardItem.getEditText()));
            bankCardItem.getEditText().setTag(R.id.login_pwd_retrieve_bankCard, "TAG_BANDCARD");
            bankCardItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            itemEdits.add(bankCardItem.getEditText());
            phoneItem = (BasicEditItem) bankInfoLayout.findViewById(R.id.login_pwd_retrieve_phone);
            phoneItem.getEditText().addTextChangedListener(new InputWatcher(phoneItem.getEditText()));
            phoneItem.getEditText().setTag(R.id.login_pwd_retrieve_phone, "TAG_PHONE");
            phoneItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            itemEdits.add(phoneItem.getEditText());
            codeItem = (BasicEditItem) bankInfoLayout.findViewById(R.id.code);
            codeItem.getEditText().addTextChangedListener(new InputWatcher(codeItem.getEditText()));
            codeItem.getEditText().setTag(R.id.code, "TAG_CODE");
            itemEdits.add(codeItem.getEditText());
            // The hint under the code field stays hidden until the countdown finishes (see
            // countDownListener).
            codeDescView = (TextView) bankInfoLayout.findViewById(R.id.code_desc);
            codeDescView.setVisibility(View.GONE);
            countDownButton = (CountDownButton) bankInfoLayout.findViewById(R.id.countdown_btn);
            // The countdown button's click goes to onClick, which validates the bank fields before
            // asking the server to send a code.
            countDownButton.setTexts("获取动态码", "重新获取(%s)").setOnClickListener(this);
            countDownButton.setOnCountDownListener(countDownListener);
            codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            usernameItem.setTitleTextViewWidth(70);
            idNoItem.setTitleTextViewWidth(70);
            bankCardItem.setTitleTextViewWidth(70);
            phoneItem.setTitleTextViewWidth(70);
            codeItem.setTitleTextViewWidth(70);

            // Binds each bank field to a SoftInputScroller with a 160dp offset; bind can return
            // null, hence the check, and the keyboard listener is attached but does nothing.
            for (int i = 0; i < itemEdits.size(); i++) {
                SoftInputScroller itemScroller = SoftInputScroller.bind(itemEdits.get(i), itemEdits.get(i), DensityUtil.dip2px(160.0F));
                if (itemScroller != null) {
                    itemScroller.setKeyboardListener(new SoftKeyboardListener.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(View v, boolean visible, int distanceToGo) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Enables JavaScript so JsBridge can run in the WebView found inside the given layout. The
     * bridge's result callback calls submitStep, so for types 2 and 4 confirm completes
     * asynchronously: onClick sends the password and the callback submits.
     */
    public void setupWebView(View view) {
        webView = (WebView) view.findViewById(R.id.wv_tp_rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // Only the result string is used and becomes the tradingPassword field; the message
        // argument is ignored.
        webBridge = new JsBridge(webView,  new JsBridge.JsCallback() {
            @Override
            public void onResult(String result, String message) {
                submitStep(result);
            }
        });
    }

    /**
     * When the countdown ends, the hint is aligned under the code field. Left padding is the
     * field's screen x minus 15dp and top padding is 10dp. For example, x = 300px at density 3
     * gives 300 - 45 = 255px.
     */
    private CountDownButton.OnCountDownListener countDownListener = new CountDownButton.OnCountDownListener() {
        @Override
        public void onFinish() {
            int[] location = new int[2];
            if (codeItem != null && codeItem.getEditText() != null) {
                codeItem.getEditText().getLocationOnScreen(location);
                int width = location[0];
                codeDescView.setPadding(width - DensityUtil.dip2px(15.0F), DensityUtil.dip2px(10.0F), 0, 0);
                codeDescView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hides the given view, then builds a new PwdRetrieveOTPHelper for this step and requests its
     * verification info. The helper replaces any earlier one, and submitStep later reads otpType
     * from it.
     */
    private void sendOtp(View view, boolean isShow) {
        view.setVisibility(View.GONE);
        otpHelper = new PwdRetrieveOTPHelper(getActivity(), view.findViewById(R.id.otp_root_view),
                isShow, OtpVerifier.OtpPage.LOGINPWDRETRIEVE, stepId, null);
        otpHelper.setOtpView(view);
        otpHelper.sendGetOTPVerifyInfo(true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // The keyboard is hidden before any branch so toasts and dialogs are not covered.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        // Validates with isConfim false so checkOtp does not demand a code yet. For type 5 this
        // means only the bank fields are checked before the code is requested.
        if (id == R.id.countdown_btn) {
            if (isInputValid(false)) {
                submitBankInfoIfValid();
            } else {
                showInputError();
            }
        } else if (id == R.id.btn_pwd_otp_confim) {
            // For types 2 and 4 the password goes through webBridge and submitStep runs from the
            // bridge callback. Other types, or a missing password layout, submit immediately with
            // a null password.
            if (isInputValid(true)) {
                if ("2".equals(type) || "4".equals(type)) {
                    if (pwdInputLayout != null) {
                        webBridge.send(pwdInputLayout.getEditTextString());
                    } else {
                        submitStep(null);
                    }
                } else {
                    submitStep(null);
                }
            } else {
                showInputError();
            }
        } else if (id == R.id.otp_question_iconfont) {
            questionIconView.setVisibility(View.GONE);
            answerEdit.setText("");
            loadSafeQuestion();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Adds the shared step fields, then the fields for the current type. Types 0 to 4 go through
     * submitPassword and type 5 through submitBankInfo. Types 1 and 3 silently send nothing if no
     * question id has arrived, and a JSONException is only printed.
     */
    private void submitStep(String tradingPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stepId", stepId);
            jsonObject.put("source", "findpwd");
            jsonObject.put("terminal", "2");
            jsonObject.put("version", "1");
            if ("0".equals(type)) {
                jsonObject.put("verifyCode", codeItem.getEditString());
                jsonObject.put("otpType", otpHelper.getOtpType());
                submitPassword(NBSJSONObjectInstrumentation.toString(jsonObject));
            } else if ("1".equals(type)) {
                if (StringUtils.isNotEmpty(securityQuestionId)) {
                    jsonObject.put("securityQuestionId", securityQuestionId);
                    jsonObject.put("securityQuestionIdAnswer", answerEdit.getEditableText().toString().trim());
                    submitPassword(NBSJSONObjectInstrumentation.toString(jsonObject));
                }
            } else if ("2".equals(type)) {
                // tradingPwd is the string the JsBridge callback returned for the entered
                // password.
                jsonObject.put("tradingPassword", tradingPwd);
                submitPassword(NBSJSONObjectInstrumentation.toString(jsonObject));
            } else if ("3".equals(type)) {
                if (StringUtils.isNotEmpty(securityQuestionId)) {
                    jsonObject.put("verifyCode", codeItem.getEditString());
                    jsonObject.put("otpType", otpHelper.getOtpType());
                    jsonObject.put("securityQuestionId", securityQuestionId);
                    jsonObject.put("securityQuestionIdAnswer", answerEdit.getEditableText().toString().trim());
                    submitPassword(NBSJSONObjectInstrumentation.toString(jsonObject));
                }
            } else if ("4".equals(type)) {
                jsonObject.put("verifyCode", codeItem.getEditString());
                jsonObject.put("otpType", otpHelper.getOtpType());
                jsonObject.put("tradingPassword", tradingPwd);
                submitPassword(NBSJSONObjectInstrumentation.toString(jsonObject));
            } else if ("5".equals(type)) {
                jsonObject.put("cnName", usernameItem.getEditString());
                jsonObject.put("idNo", idNoItem.getEditString());
                jsonObject.put("bankAccount", bankCardItem.getEditString());
                jsonObject.put("mobileNo", phoneItem.getEditString());
                // If no code was requested, bankAuthId is null and org.json's put removes the key
                // instead of adding it.
                jsonObject.put("bankAuthId", bankAuthId);
                jsonObject.put("phoneCheckCode", codeItem.getEditString());
                jsonObject.put("type", "1");
                submitBankInfo(NBSJSONObjectInstrumentation.toString(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same bank fields as the final submit but without the code or bankAuthId, and
     * posts them. It re-runs isInputValid(false), so the caller's check is repeated here.
     */
    private void submitBankInfoIfValid() {
        if (isInputValid(false)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("stepId", stepId);
                jsonObject.put("cnName", usernameItem.getEditString());
                jsonObject.put("idNo", idNoItem.getEditString());
                jsonObject.put("bankAccount", bankCardItem.getEditString());
                jsonObject.put("mobileNo", phoneItem.getEditString());
                jsonObject.put("terminal", "2");
                jsonObject.put("source", "findpwd");
                jsonObject.put("type", "1");
                requestBankAuth(NBSJSONObjectInstrumentation.toString(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POST for the SMS code. On success it stores bankAuthId, starts the countdown and moves focus
     * to the code field. Both paths close the progress dialog, and a failure changes nothing else.
     */
    private void requestBankAuth(String jsonString) {
        startProgress();
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).postJson(UrlBuilder.buildParams(jsonString), new ResponseCallback(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((LoginPwdBankCardInfoModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((LoginPwdBankCardInfoModel) jsonModel, responseInfo);
            }

            public void handleSuccess(LoginPwdBankCardInfoModel model, ResponseInfo response) {
                closeProgress();
                if (model != null) {
                    bankAuthId = model.bankAuthId;
                    countDownButton.startCountDown();
                    codeItem.requestFocus();
                }
            }

            public void handleFailure(LoginPwdBankCardInfoModel model, ResponseInfo response) {
                closeProgress();
            }
        });
    }


    /**
     * PUT of the full bank form; only a non-null response model moves on to the next step, with
     * the same arguments.
     */
    private void submitBankInfo(String jsonString) {
        startProgress();
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).putJson(UrlBuilder.buildParams(jsonString), new ResponseCallback(getActivity()) {

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((LoginPwdBankCardInfoModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((LoginPwdBankCardInfoModel) jsonModel, responseInfo);
            }

            public void handleSuccess(LoginPwdBankCardInfoModel model, ResponseInfo response) {
                closeProgress();
                if (model != null) {
                    JumpRouter.from(LoginPwdResetOTPSecStepFragment.this).withArguments(getArguments()).to(LoginPwdResetThiStepFragment.class);
                }
            }

            public void handleFailure(LoginPwdBankCardInfoModel model, ResponseInfo response) {
                closeProgress();
            }
        });
    }


    /**
     * PATCH used by types 0 to 4. On success it advances to the next step; on failure it closes
     * the progress dialog and may reveal the change-question icon.
     */
    private void submitPassword(String jsonString) {
        startProgress();
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).patchJson(UrlBuilder.buildParams(jsonString), new ResponseCallback(getActivity()) {

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((LoginPwdInfoDataModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((LoginPwdInfoDataModel) jsonModel, responseInfo);
            }

            public void handleSuccess(LoginPwdInfoDataModel model, ResponseInfo response) {
                closeProgress();
                if (model != null) {
                    JumpRouter.from(LoginPwdResetOTPSecStepFragment.this).withArguments(getArguments()).to(LoginPwdResetThiStepFragment.class);
                }

            }

            public void handleFailure(LoginPwdInfoDataModel model, ResponseInfo response) {
                closeProgress();
                // result code "03" lets the user switch to another security question
                if (response != null && "03".equals(response.getResultCode()) && questionTextView != null && questionIconView != null) {
                    // The icon exists only when a question layout was inflated, which the null
                    // checks above guarantee.
                    questionIconView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Turns the errorCode left by the last failing check into a toast; any value without a case,
     * including the initial 0, shows nothing.
     */
    private void showInputError() {
        switch (errorCode) {
            case 16:
                AlertHelper.showToast("手机动态码为7位数字");
                break;
            case 1:
                AlertHelper.showToast("动态码不能为空");
                break;
            case 2:
                AlertHelper.showToast("安全问题答案不能为空");
                break;
            case 3:
                AlertHelper.showToast("交易密码不能为空");
                break;
            case 8:
                AlertHelper.showToast("银行卡号只能为数字");
                break;
            case 9:
                AlertHelper.showToast("手机号只能为数字");
                break;
            case 4:
                AlertHelper.showToast("真实姓名不能为空");
                break;
            case 5:
                AlertHelper.showToast("身份证不能为空");
                break;
            case 6:
                AlertHelper.showToast("银行卡号不能为空");
                break;
            case 7:
                AlertHelper.showToast("手机号不能为空");
                break;
            case 18:
                AlertHelper.showToast("姓名2-30个字，且不能有空格");
                break;
            case 19:
                AlertHelper.showToast("姓名只能是汉字或 “ · ”");
                break;
            case 20:
                AlertHelper.showToast("身份证号格式错误，港澳台用户请选择其他方式安全验证");
                break;
            case 21:
                AlertHelper.showToast("手机号为11位有效数字");
                break;
            case 22:
                AlertHelper.showToast("答案2～30个字");
                break;
            default:
                break;
        }
    }

    /**
     * Each check returns true on failure after setting errorCode, so the result is negated. With
     * ||, the first failing check stops the rest, and errorCode names that field: type 3 reports
     * the code before the answer, and type 5 reports bank fields before the code.
     */
    private boolean isInputValid(boolean isConfim) {
        if ("0".equals(type)) {
            return !checkOtp(isConfim);
        } else if ("1".equals(type)) {
            return !checkAnswer();
        } else if ("2".equals(type)) {
            return !checkTradePwd();
        } else if ("3".equals(type)) {
            return !(checkOtp(isConfim) || checkAnswer());
        } else if ("4".equals(type)) {
            return !(checkOtp(isConfim) || checkTradePwd());
        } else if ("5".equals(type)) {
            return !(checkBankInfo() || checkOtp(isConfim));
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftInputManage.hideKeyboard(getActivity());
    }

    /**
     * Checks emptiness only; a null layout (types without a trading password) passes.
     */
    private boolean checkTradePwd() {
        if (pwdInputLayout != null && StringUtils.isEmpty(pwdInputLayout.getEditTextString())) {
            errorCode = 3;
            return true;
        }
        return false;
    }

    /**
     * Works on the trimmed answer: empty gives 2, and a length outside 2 to 30 gives 22. For
     * example, "   " trims to empty and gives 2, while "a" gives 22.
     */
    private boolean checkAnswer() {
        if (answerEdit != null && StringUtils.isEmpty(answerEdit.getEditableText().toString().trim())) {
            errorCode = 2;
            return true;
        } else if (answerEdit != null && (answerEdit.getEditableText().toString().trim().length() < 2 || answerEdit.getEditableText().toString().trim().length() > 30)) {
            errorCode = 22;
            return true;
        }
        return false;
    }

    /**
     * Runs an ordered chain in which the first failure wins: name empty (4), name length or space
     * (18), name not matching the character class (19), then ID, card and phone. For example,
     * "Zhang" passes the length check but fails the class with 19, and a 10-digit phone fails
     * "\d{11}" with 21.
     */
    private boolean checkBankInfo() {
        if (usernameItem != null && StringUtils.isEmpty(usernameItem.getEditString())) {
            errorCode = 4;
            return true;
        } else if (usernameItem != null && StringUtils.isNotEmpty(usernameItem.getEditString()) && usernameItem.getEditString().length() < 2 || usernameItem.getEditString().length() > 30 || usernameItem.getEditString().contains(" ")) {
            errorCode = 18;
            return true;
        } else if (usernameItem != null && !usernameItem.getEditString().matches("^[\\u4e00-\\u9fa5|·]+$")) {
            errorCode = 19;
            return true;
        } else if (idNoItem != null && StringUtils.isEmpty(idNoItem.getEditString())) {
            errorCode = 5;
            return true;
        } else if (idNoItem != null && StringUtils.isNotEmpty(idNoItem.getEditString()) && !idNoItem.getEditString().matches("^[A-Za-z0-9]+$")) {
            errorCode = 20;
            return true;
        } else if (bankCardItem != null && StringUtils.isEmpty(bankCardItem.getEditString())) {
            errorCode = 6;
            return true;
        } else if (bankCardItem != null && StringUtils.isNotEmpty(bankCardItem.getEditString()) && !matchesPattern(bankCardItem.getEditString(), "^[0-9]*$")) {
            errorCode = 8;
            return true;
        } else if (phoneItem != null && StringUtils.isEmpty(phoneItem.getEditString())) {
            errorCode = 7;
            return true;
        } else if (phoneItem != null && StringUtils.isNotEmpty(phoneItem.getEditString()) && (!phoneItem.getEditString().matches("\\d{11}") || !matchesPattern(phoneItem.getEditString(), "^[0-9]*$"))) {
            errorCode = 21;
            return true;
        }
        return false;
    }

    /**
     * Only enforced when isConfim is true. An empty code gives 1, and a code that is not exactly 7
     * digits gives 16 except for type 5, where any non-empty code passes. For example, "123456" in
     * type 0 gives 16.
     */
    private boolean checkOtp(boolean isConfim) {
        if (codeItem != null && StringUtils.isEmpty(codeItem.getEditString()) && isConfim) {
            errorCode = 1;
            return true;
        } else if (codeItem != null && StringUtils.isNotEmpty(codeItem.getEditString()) && !codeItem.getEditString().matches("\\d{7}") && isConfim && !type.equals("5")) {
            errorCode = 16;
            return true;
        }
        return false;
    }


    /**
     * Fetches a security question and closes the progress dialog in afterResponse whatever the
     * outcome. On the first call securityQuestionId is null, so businessSource is "" and put drops
     * nQid. Later calls send "1" and the current id to get a different question.
     */
    private void loadSafeQuestion() {
        startProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stepId", getArguments().getString("stepId"));
            jsonObject.put("businessSource", StringUtils.isNotEmpty(securityQuestionId) ? "1" : "");
            jsonObject.put("nQid", securityQuestionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).getJson(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(jsonObject)), new ResponseCallback(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((SafeQuestionDataModel) jsonModel, responseInfo);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                closeProgress();
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((SafeQuestionDataModel) jsonModel, responseInfo);
            }

            public void handleSuccess(SafeQuestionDataModel model, ResponseInfo response) {
                // A resultId of "01" leaves the current question and id untouched.
                if (model != null && !"01".equals(model.resultId)) {
                    securityQuestionId = model.id;
                    questionDesc = model.questionDesc;
                    if (questionTextView != null) {
                        questionTextView.setText(questionDesc);
                    }

                    // A success without a question id makes an existing OTP helper request its
                    // verification info again.
                    if (otpHelper != null && StringUtils.isEmpty(securityQuestionId)) {
                        otpHelper.sendGetOTPVerifyInfo(true);
                    }
                }
            }

            // Failures are ignored apart from the progress dialog closed in afterResponse.
            public void handleFailure(SafeQuestionDataModel model, ResponseInfo response) {

            }

        });
    }

    /**
     * Returns false for null or empty input before compiling, even for a pattern like "^[0-9]*$"
     * that would match an empty string. Otherwise the whole input must match, and the pattern is
     * compiled on every call.
     */
    public boolean matchesPattern(String input, String regex) {
        if (StringUtils.isEmpty(input)) {
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Watches one field and, after each change, enables confirm only when this field and every
     * other field the current type needs are non-empty. Format rules are applied only on click.
     */
    private class InputWatcher implements TextWatcher {
        private EditText editText;

        public InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Types 0 to 2 have a single input, so the button simply follows this field's length.
            if ("0".equals(type) || "1".equals(type) || "2".equals(type)) {
                if (editable != null && editable.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            } else if ("3".equals(type)) {
                // Each tag is stored under its own resource-id key, so each branch reads the key
                // under which that kind of field was tagged.
                if ("TAG_CODE".equals(editText.getTag(R.id.code))) {
                    if (editable != null && editable.length() > 0 && answerEdit != null && answerEdit.getText().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_SAFE_QUESTION".equals(editText.getTag(R.id.otp_answer_et))) {
                    if (editable != null && editable.length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if ("4".equals(type)) {
                if ("TAG_CODE".equals(editText.getTag(R.id.code))) {
                    if (editable != null && editable.length() > 0 && pwdInputLayout != null && pwdInputLayout.getEditTextString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_TRADEPWD".equals(editText.getTag(R.id.pwd_retrieve_current))) {
                    if (editable != null && editable.length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            } else if ("5".equals(type)) {
                if ("TAG_USERNAME".equals(editText.getTag(R.id.login_pwd_retrieve_username))) {
                    if (editable != null && editable.length() > 0 && bankCardItem != null && bankCardItem.getEditString().length() > 0 && idNoItem != null && idNoItem.getEditString().length() > 0
                            && phoneItem != null && phoneItem.getEditString().length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_BANDCARD".equals(editText.getTag(R.id.login_pwd_retrieve_bankCard))) {
                    if (editable != null && editable.length() > 0 && usernameItem != null && usernameItem.getEditString().length() > 0 && idNoItem != null && idNoItem.getEditString().length() > 0
                            && phoneItem != null && phoneItem.getEditString().length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_ID".equals(editText.getTag(R.id.login_pwd_retrieve_id))) {
                    if (editable != null && editable.length() > 0 && usernameItem != null && usernameItem.getEditString().length() > 0 && bankCardItem != null && bankCardItem.getEditString().length() > 0
                            && phoneItem != null && phoneItem.getEditString().length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_PHONE".equals(editText.getTag(R.id.login_pwd_retrieve_phone))) {
                    if (editable != null && editable.length() > 0 && usernameItem != null && usernameItem.getEditString().length() > 0 && bankCardItem != null && bankCardItem.getEditString().length() > 0
                            && idNoItem != null && idNoItem.getEditString().length() > 0 && codeItem != null && codeItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else if ("TAG_CODE".equals(editText.getTag(R.id.code))) {
                    if (editable != null && editable.length() > 0 && usernameItem != null && usernameItem.getEditString().length() > 0 && bankCardItem != null && bankCardItem.getEditString().length() > 0
                            && idNoItem != null && idNoItem.getEditString().length() > 0 && phoneItem != null && phoneItem.getEditString().length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        }
    }
}
