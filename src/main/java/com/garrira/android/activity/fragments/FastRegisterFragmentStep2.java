/*
 * Second step of quick registration: it takes the phone from the "mobileNo" argument, asks for a
 * phone dynamic code and a new password, and submits the registration. initData starts the OTP
 * helper and wraps a WebView and a DeviceInfoReceiver in a JsBridge. The register button validates
 * input and then passes the password to JsBridge.encrypt. The receiver's onResult is the only
 * place that builds register params and calls RegisterHelper.register. onComplete stores phone
 * login mode and the number, then opens the login page.
 */
package com.garrira.android.activity.fragments;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.analytics.EventReporter;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.entity.ClickableLink;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DeviceInfo;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.FastRegisterOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.register.RegisterCallback;
import com.garrira.android.v2.app.user.register.RegisterHelper;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FastRegisterFragmentStep2 extends GarriraBaseUIFragment implements View.OnClickListener, RegisterCallback {

    /**
     * Read from the "SkipIntoNewInvestor" argument, false when absent, and passed through to
     * RegisterHelper.register.
     */
    private boolean skipIntoNewInvestor;
    private Button registerButton;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private WebView rsaWebView;
    private TextView noteText;

    private BasicEditItem codeInput;
    private String mobileNo;
    private PwdInputLayout passwordLayout;
    private View otpLayout;
    private JsBridge rsaWebViewHelper;

    private RegisterHelper registerPresenter;
    private FastRegisterOTPHelper mOtpHelper;
    /**
     * Password and dynamic code fields, each bound to the register button in styleEditTexts.
     */
    private List<EditText> editTexts = new ArrayList<>();

    @Override
    public String getScreenName() {
        return "quickregister2";
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup root) {
        View rootView = inflater.inflate(R.layout.fragment_fast_register_step2, null);
        root.addView(rootView);
        titleView.setTitle("快速注册");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        initViews(rootView);
        initData();
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.fast_register_btn_register).setOnClickListener(this);
        agreementCheckBox = (CheckBox) rootView.findViewById(R.id.fast_register_agreement_check_box);
        agreementText = (TextView) rootView.findViewById(R.id.fast_register_agreement);
        registerButton = (Button) rootView.findViewById(R.id.fast_register_btn_register);

        rsaWebView = (WebView) rootView.findViewById(R.id.register_rsawebview);
        rsaWebView.setBackgroundColor(Color.TRANSPARENT);
        // Script is enabled because this WebView backs the JsBridge whose encrypt call receives
        // the password.
        rsaWebView.getSettings().setJavaScriptEnabled(true);
        GarriraUtils.fixedWebViewInnerBug(rsaWebView);
        noteText = (TextView) rootView.findViewById(R.id.fast_register_note);

        otpLayout = rootView.findViewById(R.id.ll_register_otp);
        passwordLayout = (PwdInputLayout) rootView.findViewById(R.id.fast_register_password);
        editTexts.add(passwordLayout.getEditText());
        codeInput = (BasicEditItem) rootView.findViewById(R.id.code);
        editTexts.add(codeInput.getEditText());
        ViewUtils.padTextToLength(codeInput.getTitleView(), 4);
        codeInput.getEditText().setHintTextColor(getResources().getColor(R.color.color_c1c9cf));
        initAgreement();
        // Returning false lets the touch reach the child views after the keyboard is hidden.
        rootView.findViewById(R.id.fast_register_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hideKeyboard();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initData() {
        if (getArguments() != null) {
            // Without arguments both fields keep their defaults, so mobileNo stays null when it
            // reaches the OTP helper and the register params.
            mobileNo = getArguments().getString("mobileNo");
            skipIntoNewInvestor = getArguments().getBoolean("SkipIntoNewInvestor");
        }
        mOtpHelper = new FastRegisterOTPHelper(getActivity(), otpLayout, mobileNo, new FastRegisterOTPHelper.OtpSuccessListener() {
            @Override
            public void onOtpSuccess() {
                // On OTP success the note shows the number the code was sent to.
                noteText.setText("已发送动态码至" + mobileNo);
            }
        });
        mOtpHelper.sendGetOTPVerifyInfo(false);
        mOtpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
            // Records the outcome of the latest verify-info reply; onResponseFinished then
            // requests a dynamic code automatically only if that reply succeeded. The two
            // mobile-token callbacks are left empty.
            boolean verifySuccess = false;

            @Override
            public void onVerifyInfoSuccess(OTPUserVerifyDataModel result) {
                verifySuccess = true;
            }

            @Override
            public void onVerifyInfoFailure(OTPUserVerifyDataModel result, ResponseCallback.ResponseInfo info) {
                verifySuccess = false;
            }

            @Override
            public void onResponseFinished() {
                if (verifySuccess) {
                    mOtpHelper.autoGetDynamicCode();
                }
            }

            @Override
            public void onMobileTokenEnabled() {

            }

            @Override
            public void onMobileTokenDisabled() {

            }
        });
        registerPresenter = new RegisterHelper();

        DeviceInfo.DeviceInfoReceiver receiver = new DeviceInfo.DeviceInfoReceiver(new DeviceInfo.DeviceInfoCallback() {
            @Override
            public void onResult(String imei, String imsi, String address) {
                if (registerPresenter != null) {
                    // The typed dynamic code is read when the callback fires; the password is not
                    // among these arguments.
                    JSONObject params = registerPresenter.buildRegisterParams(address, mobileNo, codeInput.getEditText().getEditableText().toString(), imei, imsi);
                    // This fragment is passed in two positions; it implements RegisterCallback,
                    // whose onComplete handles the finished registration.
                    registerPresenter.register(params, FastRegisterFragmentStep2.this, skipIntoNewInvestor, FastRegisterFragmentStep2.this, true);
                }
            }
        });
        rsaWebViewHelper = new JsBridge(rsaWebView, receiver);
        styleEditTexts();
        // Focus and keyboard start on the dynamic code field, the first one validateInput checks.
        codeInput.requestFocus();
        InputMethodUtil.showSoftInput(codeInput.getEditText());
    }

    private void styleEditTexts() {
        if (editTexts != null && editTexts.size() > 0) {
            for (EditText editText : editTexts) {
                SoftInputScroller.bind(editText, registerButton, DensityUtil.dipToPixels(20.0F));
            }
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
    }

    private void initAgreement() {
        registerButton.setOnClickListener(this);
        // Starts enabled; after that, each checkbox change sets enabled to the new checked state.
        registerButton.setEnabled(true);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registerButton.setEnabled(isChecked);
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });

        SpannableStringBuilder text = new SpannableStringBuilder("我已阅读并同意");
        // Span offsets: the prefix is 7 characters, so start is 7; the first title adds 17
        // characters, giving end 24; the second adds 10, giving end2 34. Each ClickableLink covers
        // exactly its own bracketed title.
        int start = text.length();
        text.append("《星河金服服务协议(个人会员版)》");
        int end = text.length();
        text.setSpan(new ClickableLink("星河金服服务协议", "http://www.provider.example/contract/individual-member.html?from=ms"), start, end, 0);
        text.append("《远帆资产服务协议》");
        int end2 = text.length();
        text.setSpan(new ClickableLink("远帆资产服务协议", "https://m.provider.example/m-h5/pages/lzgfwxy"), end, end2, 0);

        agreementText.setText(text);
        // Without LinkMovementMethod, taps would not reach the ClickableLink spans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.fast_register_btn_register) {
            hideKeyboard();
            // Encryption starts only after validation passes, but the event below is reported on
            // every tap.
            if (validateInput()) {
                rsaWebViewHelper.encrypt(passwordLayout.getEditText().getEditableText().toString(), "register");
            }
            EventReporter.reportEvent("quickregister2", "sure", "register_success");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Checks in order and stops at the first failure: empty code, empty password, a code that is
     * not exactly seven digits, then a password outside 6 to 16 characters or one failing
     * isStrongPassword. For example, code "123456" with a password set fails the seven-digit check
     * and refocuses the code field. A five-character password fails the last check, which moves no
     * focus. Returns false if either view is null.
     */
    private boolean validateInput() {
        boolean success = false;
        if (codeInput != null && passwordLayout != null) {
            if (TextUtils.isEmpty(codeInput.getEditText().getEditableText().toString())) {
                Toasts.showText("请输入手机动态码");
                codeInput.getEditText().requestFocus();
            } else {
                String password = passwordLayout.getEditText().getEditableText().toString();
                if (TextUtils.isEmpty(password)) {
                    // jump to password input if 动态码 had been input, otherwise jump to 动态码 input
                    Toasts.showText("请设置登录密码");
                    passwordLayout.getEditText().requestFocus();
                } else if (!codeInput.getEditText().getEditableText().toString().matches("\\d{7}")) {
                    Toasts.showText("手机动态码为7位数字");
                    codeInput.getEditText().requestFocus();
                } else if (password.length() < 6 || password.length() > 16 || !StringUtils.isStrongPassword(password)) {
                    Toasts.showText("登录密码6~16位，至少包含数字、字母（区分大小写）、符号中的2种，且不能有空格");
                } else {
                    success = true;
                }
            }
        }
        return success;
    }

    @Override
    public void onComplete() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        // Phone mode and the registered number are saved to LoginPrefs before the login page
        // opens.
        LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_PHONE);
        LoginPrefs.setInputPhone(mobileNo);
        LoginNavigator.openLoginPage(getActivity(), true);
    }

    @Override
    public void onDetach() {
        hideKeyboard();
        // Hides the keyboard before super.onDetach, while the activity is still reachable.
        super.onDetach();
    }
}
