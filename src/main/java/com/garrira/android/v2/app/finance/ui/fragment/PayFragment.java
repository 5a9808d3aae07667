/*
 * Collects an OTP code and a trade password before a payment and hands the password to a
 * JavaScript bridge running in an embedded WebView. onCreateView reads the payment details from
 * the fragment arguments, fills one or two amount rows, decides from productCategory and
 * isSetPassword which password input is shown, and sends the OTP request. Tapping confirm runs
 * confirmPay. The OTP must validate first; then either the payPwdItem input or the plain password
 * field is checked and submitted through passwordController, whose callback routes the result to
 * onPwdChanged. presenter and orderHelper are created later in onViewCreated, and the LoadCallback
 * methods show and dismiss the shared loading dialog.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.util.otp.PayOTPHelper;
import com.garrira.android.v2.app.finance.invest.AutoInvestController;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class PayFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {
    private Button confirmButton;
    private String sid;
    private String productId;
    private String from;
    private String paymentMethod;
    /**
     * True only for a non-empty productCategory that FinanceUtils reports as private equity.
     * Together with a false isSetPassword, it selects the payPwdItem input and
     * validateEditPassword.
     */
    boolean needPayPwd;
    private boolean isOpenB2CInvest = false;
    private String productName;
    private String coinNumber;
    private String payAmount;
    private String productCategory;

    private RelativeLayout scrollLayout;
    private EditText pwdEditText;
    private InvestPresenter3 presenter;
    private AutoInvestController orderHelper;

    private PayOTPHelper otpHelper;

    private int mB2COpenStatus;

    private View payPwdLayout;
    private BasicEditPasswordItem payPwdItem;
    private View setPwdLayout;
    private View lineAbovePayPwd;
    private View lineBelowPayPwd;
    private GarriraWebView webView;
    private JsBridge passwordController;
    /**
     * Argument flag; when it is false for a needPayPwd product, the payPwdItem layout is shown and
     * confirm validates through validateEditPassword instead of validatePwdInput.
     */
    private boolean isSetPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.pay_layout, null);
        // Keeps the keyboard closed on entry and resizes the window when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        scrollLayout = (RelativeLayout) contentView.findViewById(R.id.scroll_child);
        // Tapping the background hides the keyboard for whichever view has focus; the null check
        // covers the case where nothing is focused.
        scrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        payPwdLayout = contentView.findViewById(R.id.pay_pwd_layout);
        payPwdItem = (BasicEditPasswordItem) contentView.findViewById(R.id.pay_pwd_bpi);
        setPwdLayout = contentView.findViewById(R.id.set_pwd_layout);
        lineAbovePayPwd = contentView.findViewById(R.id.line_above_pay_pwd_layout);
        lineBelowPayPwd = contentView.findViewById(R.id.line_below_pay_pwd_layout);
        webView = (GarriraWebView) contentView.findViewById(R.id.wv_rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        // The bridge runs JavaScript in this WebView, so scripts must be enabled before JsBridge
        // is built. A plain WebViewClient makes the view handle its own page loads.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Results of submitPassword come back through onResult; only the base64 value is forwarded
        // to onPwdChanged, and originResult is dropped.
        passwordController = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String base64, String originResult) {
                onPwdChanged(base64);
            }
        });
        GarriraUtils.fixedWebViewInnerBug(webView);
        initPwdViews(contentView);
        RelativeLayout ampuntLayout = (RelativeLayout) contentView.findViewById(R.id.amount_layout);
        RelativeLayout amountLayout2 = (RelativeLayout) contentView.findViewById(R.id.amount_layout1);
        // Arguments are optional; without them every string field stays null and the amount rows
        // keep their layout visibility.
        Bundle data = getArguments();
        if (data != null) {
            sid = data.getString("sid");
            productId = data.getString("productId");
            productName = data.getString("productName");
            from = data.getString("from");
            paymentMethod = data.getString("paymentMethod");
            coinNumString = data.getString("coinNumString");
            isOpenB2CInvest = data.getBoolean("isOpenB2CInvest");
            mB2COpenStatus = data.getInt("mB2COpenStatus");
            payAmount = data.getString("payAmount");
            productCategory = data.getString("productCategory");
            isSetPassword = data.getBoolean("isSetPassword");
            String paymentStr = data.getString("paymentStr");
            String amountStr = data.getString("amountStr");
            // Amount rows are filled only when both strings are non-empty.
            if (StringUtils.isNotEmpty(paymentStr) && StringUtils.isNotEmpty(amountStr)) {
                TextView amountNameTv;
                TextView amountTv;
                ampuntLayout.setVisibility(View.VISIBLE);
                amountNameTv = (TextView) contentView.findViewById(R.id.amountName);
                amountTv = (TextView) contentView.findViewById(R.id.amount);
                // A "#" in paymentStr means two rows: "Principal#Fee" with "1000#5" puts
                // Principal/1000 in the first row and Fee/5 in the second. amountStr must then
                // also hold at least two "#"-separated parts, or reading amounts[1] throws. Parts
                // beyond the second are ignored.
                if (paymentStr.contains("#")) {
                    amountLayout2.setVisibility(View.VISIBLE);
                    TextView amountName2 = (TextView) contentView.findViewById(R.id.amountName1);
                    TextView amount2 = (TextView) contentView.findViewById(R.id.amount1);
                    String[] paymentStrs = paymentStr.split("#");
                    String[] amounts = amountStr.split("#");
                    amountNameTv.setText(paymentStrs[0]);
                    amountTv.setText(amounts[0]);
                    amountName2.setText(paymentStrs[1]);
                    amount2.setText(amounts[1]);
                } else {
                    amountNameTv.setText(paymentStr);
                    amountTv.setText(amountStr);
                }
            }
        }
        otpHelper = new PayOTPHelper(getActivity(), contentView.findViewById(R.id.otp_root_view));
        needPayPwd = StringUtils.isNotEmpty(productCategory)
                && FinanceUtils.isPrivateEquity(productCategory);
        // 私募产品未设置交易密码，需要显示交易密码输入框
        if (needPayPwd && !isSetPassword) {
            // Shows the payPwdItem input and hides the set-password row and the divider lines
            // above and below the password layout.
            payPwdLayout.setVisibility(View.VISIBLE);
            setPwdLayout.setVisibility(View.GONE);
            lineAbovePayPwd.setVisibility(View.GONE);
            lineBelowPayPwd.setVisibility(View.GONE);
        }
        // send otp
        otpHelper.sendGetOTPVerifyInfo(false);
        return contentView;
    }

    /**
     * "1" while the password is shown as plain text and "0" while it is masked. It starts at "1"
     * to match the initial plain state set in initPwdViews and is sent with the confirm tracking
     * event.
     */
    private String pwdVisibleFlag = "1"; // 用于交易密码眼睛点击

    /**
     * Wires the plain password field: a clear button shown only while text exists, and an eye
     * button that switches between plain and masked display.
     */
    private void initPwdViews(View contentView) {
        pwdEditText = (EditText) contentView.findViewById(R.id.pwPlaceHodler);
        final TextView pwClearView = (TextView) contentView.findViewById(R.id.pwClear);
        pwClearView.setTypeface(GlobalApp.iconFont);
        pwClearView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (pwdEditText != null) {
                    String pwdStr = pwdEditText.getText().toString();
                    // Clearing an already empty field is skipped, so the text watcher is not
                    // triggered needlessly.
                    if (StringUtils.isNotEmpty(pwdStr)) {
                        pwdEditText.setText("");
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        pwdEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear button on empty text; INVISIBLE rather than GONE keeps its space
                // in the layout.
                if (!StringUtils.isNotEmpty(s)) {
                    pwClearView.setVisibility(View.INVISIBLE);
                } else {
                    pwClearView.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final Button button = (Button) contentView.findViewById(R.id.pwButton);
        button.setTypeface(GlobalApp.iconFont);
        // Starts visible: tag "0", the plain-text transformation, and the cansee glyph in orange.
        button.setTag("0"); // 0：可见 1：不可见
        pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        button.setText(R.string.cansee);
        button.setTextColor(Color.parseColor("#FFFC7946"));
        // Places the cursor at the end of the current text.
        Selection.setSelection(pwdEditText.getText(), pwdEditText.getText().toString().length());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Object tag = button.getTag();
                // 如果TAG为空或者为1，则为不可见
                boolean isInvisible = tag == null || !(tag instanceof String) || !tag.equals("0");
                button.setTag(isInvisible ? "0" : "1");
                if (isInvisible) {
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    button.setText(R.string.cansee);
                    button.setTextColor(Color.parseColor("#FFFC7946"));
                    pwdVisibleFlag = "1";
                } else {
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    button.setText(R.string.cantsee);
                    button.setTextColor(Color.parseColor("#FF9DACB6"));
                    pwdVisibleFlag = "0";
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                Selection.setSelection(pwdEditText.getText(), pwdEditText.getText().toString().length());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built after onCreateView, so both are still null while the view is being created.
        presenter = new InvestPresenter3(this, getActivity());
        orderHelper = new AutoInvestController();
    }

    @Override
    public String getScreenName() {
        return "pay_first_pay";
    }

    @Override
    public void onFinished(boolean showDialog, String msg) {
        // LoadCallback hooks: onFinished shows the loading dialog with msg, and onComplete
        // dismisses it.
        LoadingHelper.getInstance().show(getActivity(), msg, showDialog);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel model) {
    }

    @Override
    public void onFailure2(JsonModel errModel) {
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view.getId() == R.id.btn_confirm) {
            // check
            confirmPay();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Filled from the "coinNumString" argument in onCreateView.
     */
    private String coinNumString;

    /**
     * Returns true only when the OTP code validates and the selected password check passes and
     * submits. An invalid OTP skips both password checks.
     */
    private boolean confirmPay() {
        if (otpHelper.validateOTPCode()) {
            if (needPayPwd && !isSetPassword) {
                return validateEditPassword();
            } else {
                return validatePwdInput();
            }
        }
        return false;
    }

    private boolean validateEditPassword() {
        // Only emptiness is checked for the payPwdItem input; any non-empty string goes straight
        // to the bridge.
        String pwd = payPwdItem.getEditString();
        if (StringUtils.isEmpty(pwd)) {
            Toasts.showText("请输入交易密码");
            return false;
        }
        passwordController.submitPassword(pwd);
        return true;
    }


    private boolean validatePwdInput() {
        String pwdStr = pwdEditText.getText().toString();

        // Checks run in order and stop at the first failure with a toast: empty, contains a space,
        // length outside 6..16, then StringUtils.isStrongPassword. For example, "abc 12" fails on
        // the space before its length is looked at, and "abc12" (5 characters) fails on length.
        if (StringUtils.isEmpty(pwdStr)) {
            Toasts.showText("请输入交易密码");
            return false;
        }

        if (pwdStr.contains(" ")) {
            Toasts.showText("交易密码不能包含空格");
            return false;
        }

        if (pwdStr.length() < 6 || pwdStr.length() > 16) {
            Toasts.showText("交易密码必须为6~16位字符");
            return false;
        }

        if (!StringUtils.isStrongPassword(pwdStr)) {
            Toasts.showText("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
            return false;
        }

        // The password is submitted only after every check passes, and the eye state is then
        // tracked with the screen name and productId.
        passwordController.submitPassword(pwdStr);

        TrackingHelper.trackProductEye(getScreenName(), productId, "sure", pwdVisibleFlag);

        return true;
    }

    private void onPwdChanged(String pwdGeted) {

    }
}
