/*
 * Runs the registration form: it inflates the layout, binds the mobile, password and OTP inputs
 * and the agreement checkbox, and sets up the OTP sender and a JsBridge built on the embedded web
 * view. On a register click, the mobile, password and OTP checks run in that order and stop at the
 * first failure, focusing that field. A valid form sends device info and asks the bridge to
 * encrypt the password. The device-info callback, moved onto the UI thread, calls submitRegister,
 * which hands the parameters to RegisterHelper with this fragment as the RegisterCallback;
 * onComplete then returns to login through the BundleCallback. pageState and the inherited
 * registerMode pick the transition animation.
 */
package com.garrira.android.activity.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.entity.ClickableLink;
import com.garrira.android.listener.BundleCallback;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.LoginAndRegisterScrollView;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.DeviceInfo;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.animation.FlipAnimation;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.util.otp.RegisterOTPHelper;
import com.garrira.android.v2.app.user.navigation.LoginPresenter;
import com.garrira.android.v2.app.user.register.RegisterCallback;
import com.garrira.android.v2.app.user.register.RegisterHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterFragment extends AbsLoginAndRegisterFragment implements View.OnClickListener, RegisterCallback {

    /**
     * Gets onResult(0, null) from goToLogin; while it is null, going to login does nothing.
     */
    private BundleCallback listener;

    /**
     * Created in setupPresenters; submitRegister skips the request while this is still null.
     */
    private RegisterHelper registerRequest;

    private RegisterOTPHelper otpHelper;

    /**
     * Couples the web view with the device-info receiver whose callback submits the registration;
     * onClick uses it to send device info and encrypt the password.
     */
    private JsBridge registerPresenter;

    /**
     * Full-size black overlay that starts fully transparent and is handed to FlipAnimation during
     * flip transitions.
     */
    private View shadeView;

    private CheckBox agreementCheckBox;
    private Button registerButton;
    private BasicEditItem mobileItem;
    private BasicEditPasswordItem passwordItem;
    private View otpLayout;

    /**
     * Holds a text size fitted to the password hint, despite its name; 0 means it has not been
     * computed yet.
     */
    private int hintWidth;
    /**
     * 15sp converted to pixels, used once the password field has content.
     */
    private int hintTextSize;
    /**
     * Read from the arguments and passed on to the register request.
     */
    private boolean skipIntoNewInvestor;
    private ViewGroup rootView;
    private LoginAndRegisterScrollView scrollView;
    private TitleView titleBarView;
    private GarriraWebView webView;


    @Override
    public LoginAndRegisterScrollView getScrollView() {
        return scrollView;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so rootView is the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_register, container);
        // Views must be bound first, because setupPresenters needs otpLayout, registerButton,
        // mobileItem and webView.
        bindViews(rootView);
        setupPresenters();
    }

    private void setupPresenters() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean yields false when the key is absent.
            skipIntoNewInvestor = arguments.getBoolean("SkipIntoNewInvestor");
        }

        registerRequest = new RegisterHelper();

        // The send listener only starts sending a code after the mobile number passes
        // isMobileValid, which shows its own toast on failure.
        otpHelper = new RegisterOTPHelper(getActivity(), otpLayout, new RegisterOTPHelper.RegisterSendListener() {
            @Override
            public void onSend() {
                if (isMobileValid()) {
                    otpHelper.startSendDynamicCode(RegisterFragment.this, mobileItem.getEditString());
                }
            }
        });

        otpHelper.sendGetOTPVerifyInfo(false);

        // Done here rather than in bindViews because the OTP code input only exists once otpHelper
        // is built; it is bound to the register button with a -10dp offset.
        applyShifts(new ItemShift(otpHelper.getOTPViewHolder().codeItem, registerButton, DensityUtil.dipToPixels(-10.0F)));

        final DeviceInfo.DeviceInfoReceiver deviceInfoHelper = new DeviceInfo.DeviceInfoReceiver(new DeviceInfo.DeviceInfoCallback() {
            @Override
            public void onResult(final String risk_id, final String id, final String data) {
                // submitRegister reads views, so it is posted to the UI thread whatever thread
                // delivers the device-info result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitRegister(data, risk_id, id);
                    }
                });
            }
        });
        registerPresenter = new JsBridge(webView, deviceInfoHelper);

    }

    private void bindViews(View rootView) {
        // The inherited title view is hidden; titleBarView from this layout is themed and used
        // instead.
        titleView.setVisibility(View.GONE);
        scrollView = (LoginAndRegisterScrollView) rootView.findViewById(R.id.sv_register);
        titleBarView = (TitleView) rootView.findViewById(R.id.titleView);
        otpLayout = rootView.findViewById(R.id.ll_register_otp);
        webView = (GarriraWebView) rootView.findViewById(R.id.register_rsawebview);
        // The web view does not paint over the form.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        GarriraUtils.fixedWebViewInnerBug(webView);

        mobileItem = ((BasicEditItem) rootView.findViewById(R.id.bei_register_mobile));
        passwordItem = ((BasicEditPasswordItem) rootView.findViewById(R.id.bepi_register_password));
        passwordItem.setHintText("6~16位数字、字母或符号组合");
        // Converts 15sp to pixels with the screen's display metrics.
        hintTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        passwordItem.setSeeStatus(true);
        //绘制前根据输入框计算提示文字适合的字号，只计算一次
        passwordItem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself below, so the fitted size is worked out on the first
                // pre-draw pass only.
                if(hintWidth == 0){
                    hintWidth = (int) ViewUtils.getFittedTextSize(passwordItem.getEditText(), "6~16位数字、字母或符号组合");
                    passwordItem.setEditTextSize(hintWidth);
                    passwordItem.setHintText("6~16位数字、字母或符号组合");
                }

                passwordItem.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this frame, so the next frame draws with the new text
                // size and hint.
                return false;
            }
        });
        //输入框为空时使用提示文字的字号，有内容时使用固定字号
        passwordItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the hint, so it takes the fitted hint size; any typed text
                // switches to the fixed 15sp size.
                if(s.length() == 0){
                    passwordItem.setEditTextSize(hintWidth);
                }else{
                    passwordItem.setEditTextSize(hintTextSize);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pads the field labels to 4 characters, so the inputs line up.
        adjustLabelWidths();

        setupAgreement(rootView);

        LoginPresenter.setupTitle(getActivity(), titleBarView, "已有账号，去登录", this);
        LoginPresenter.applyTitleTheme(getActivity(), titleBarView);

        shadeView = new View(getActivity());
        shadeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadeView.setBackgroundResource(R.color.black);
        shadeView.setAlpha(0f);
        // The shade is added only to a FrameLayout or RelativeLayout root, where it can lie over
        // the form; otherwise it stays outside the hierarchy but is still passed to the animation.
        if(rootView instanceof FrameLayout || rootView instanceof RelativeLayout) {
            ((ViewGroup) rootView).addView(shadeView);
        }

        // The mobile input is bound to the agreement checkbox with no offset, and the password
        // input to the register button at -15dp.
        applyShifts(new ItemShift(mobileItem, agreementCheckBox, 0),
                    new ItemShift(passwordItem, registerButton, DensityUtil.dipToPixels(-15.0F)));
    }

    /**
     * Pairs an input with the view SoftInputScroller should relate it to, plus a pixel offset;
     * applyShifts consumes these.
     */
    public class ItemShift {
        public BasicEditItem item;
        public View view;
        public int offset;

        public ItemShift(BasicEditItem i, View v, int o) {
            item = i;
            view = v;
            offset = o;
        }
    }

    /**
     * Entries whose item or edit text is null are skipped rather than bound.
     */
    private void applyShifts(ItemShift... shifts) {
        for (int i = 0; i < shifts.length; i++) {
            ItemShift shift = shifts[i];

            if (shift.item == null || shift.item.getEditText() == null) {
                continue;
            }

            SoftInputScroller.bind(shift.item.getEditText(), shift.view, shift.offset);
        }
    }

    private void setupAgreement(View v) {
        //设置用户协议
        registerButton = (Button) v.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        registerButton.setEnabled(true);
        agreementCheckBox = (CheckBox) v.findViewById(R.id.agreement_check_box);
        // The register button follows the checkbox: unchecking disables it and checking enables it
        // again.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registerButton.setEnabled(isChecked);
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });
        TextView agreementView = (TextView) v.findViewById(R.id.agreement);
        SpannableStringBuilder agreement = new SpannableStringBuilder("我已阅读并同意");
        // Span bounds come from builder lengths: the first title spans from the end of the prefix
        // to beginYfrContract, the second from there to endContract, each with its book-title
        // marks.
        int beginYfrCustomer = agreement.length();
        agreement.append("《示例平台服务协议(个人会员版)》");
        int beginYfrContract = agreement.length();
        agreement.setSpan(new ClickableLink("示例平台服务协议", "http://www.platform.example/contract/individual-member.html?from=ms") {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                super.onClick(v);
                // Marks that the agreement page is being opened, so the next transition slides
                // instead of flipping.
                pageState = Page.AGREEMENT;
                NBSEventTraceEngine.onClickEventExit();
            }

        }, beginYfrCustomer, beginYfrContract, 0);
        agreement.append("《示例资产服务协议》");
        int endContract = agreement.length();
        agreement.setSpan(new ClickableLink("示例资产服务协议", "https://m.platform.example/m-h5/pages/asset-agreement") {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                super.onClick(v);
                pageState = Page.AGREEMENT;
                NBSEventTraceEngine.onClickEventExit();
            }

        }, beginYfrContract, endContract, 0);
        agreementView.setText(agreement);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public enum Page {
        LOGIN, AGREEMENT
    }
    /**
     * Starts as LOGIN; a link click sets AGREEMENT and an entering animation's end sets it back.
     */
    private Page pageState = Page.LOGIN;

    /**
     * The OTP code item may be missing from the layout, so it is padded only when found.
     */
    private void adjustLabelWidths() {
        ViewUtils.padTextToLength(mobileItem.getTitleView(), 4);
        ViewUtils.padTextToLength(passwordItem.getTitleView(), 4);

        BasicEditItem otpAmount = ((BasicEditItem) rootView.findViewById(R.id.code));
        if (otpAmount != null) {
            otpAmount.setMinimumWidth(0);
            ViewUtils.padTextToLength(otpAmount.getTitleView(), 4);
        }
    }

    /**
     * Focuses the mobile input on failure, so the user lands on the field named in the toast.
     */
    private boolean validateMobileAndFocus() {
        boolean isMobileValid = isMobileValid();
        if (!isMobileValid) {
            mobileItem.getEditText().requestFocus();
        }
        return isMobileValid;
    }

    /**
     * Returns true when mobileItem is null. Otherwise it checks in turn for empty text, a length
     * other than 11 and a failed isMobileNumber check, each with its own toast; for example a
     * 10-digit entry stops at the length check.
     */
    private boolean isMobileValid() {
        if (mobileItem != null) {
            if (mobileItem.getEditString() == null || TextUtils.isEmpty(mobileItem.getEditString())) {
                Toasts.showText("请输入手机号");
                return false;
            } else {
                if (mobileItem.getEditString().length() != 11) {//假如手机号不是11位
                    Toasts.showText("手机号为11位有效数字");
                    return false;
                } else if (!GarriraUtils.isMobileNumber(mobileItem.getEditString())) {//判断手机号是否合法
                    Toasts.showText("请输入正确手机号");
                    return false;
                }
            }
        }
        return true;
    }

    private boolean validatePasswordAndFocus() {
        boolean isPasswordValid = isPasswordValid();
        if (!isPasswordValid) {
            passwordItem.getEditText().requestFocus();
        }
        return isPasswordValid;
    }

    /**
     * Returns true when passwordItem is null. Empty text gets its own toast; otherwise length 6 to
     * 16, no spaces and at least two character types must all hold, or one combined toast is
     * shown. For example "abc123" passes, while "abcdef" fails for having only letters.
     */
    private boolean isPasswordValid() {
        if (passwordItem != null) {
            if (passwordItem.getEditString() == null || TextUtils.isEmpty(passwordItem.getEditString())) {
                Toasts.showText("请设置登录密码");
                return false;
            } else {
                boolean isPasswordValid = true;
                String password = passwordItem.getEditString();
                //1,6-16位
                if (password.length() < 6 || password.length() > 16) {
                    isPasswordValid = false;
                }
                //2.不能有空格
                if (password.contains(" ")) {
                    isPasswordValid = false;
                }
                //包含数字、字母，(区分大小写)、符号中的2种
                if (!hasMixedCharTypes(password)) {
                    isPasswordValid = false;
                }
                if (!isPasswordValid) {
                    Toasts.showText("登录密码6~16位，至少包含数字、字母（区分大小写）、符号中的2种，且不能有空格");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each count is a 0/1 flag for a digit, a letter or a listed symbol. Any other character, such
     * as a space or a Chinese character, returns false at once; "Ab1" sets two flags and returns
     * true.
     */
    private boolean hasMixedCharTypes(String value) {
        int numCount = 0, symbolCount = 0, engCount = 0;
        final String nums = "0123456789";
        final String engs = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String symbols = ",./;\'<>?:\"[]\\{}|~!@#$%^&*()-=+`_";
        for (int i = 0; i < value.length(); i++) {
            if (nums.indexOf(value.charAt(i)) > -1) {
                numCount = 1;
            } else if (engs.indexOf(value.charAt(i)) > -1) {
                engCount = 1;
            } else if (symbols.indexOf(value.charAt(i)) > -1) {
                symbolCount = 1;
            } else {
                return false;
            }
        }
        if (numCount + engCount + symbolCount >= 2) {
            return true;
        }
        return false;
    }

    private boolean validateOtpAndFocus() {
        boolean isOtpValid = isOtpValid();
        if (!isOtpValid) {
            otpHelper.getOTPViewHolder().codeItem.requestFocus();
        }
        return isOtpValid;
    }

    /**
     * The OTP counts as valid when there is no helper or the OTP layout is not visible; only then
     * is the helper's own check skipped.
     */
    private boolean isOtpValid() {
        return otpHelper == null || otpLayout.getVisibility() != View.VISIBLE || otpHelper.validateOTPCode();
    }

    public void setListener(BundleCallback listener) {
        this.listener = listener;
    }

    /**
     * Builds the request from the device data, the current mobile text, the OTP code, the risk id
     * and the id from the device-info callback.
     */
    private void submitRegister(String deviceInfo, String riskId, String cid) {
        if (this.registerRequest != null) {
            JSONObject param = registerRequest.buildRegisterParams(
                    deviceInfo,
                    mobileItem.getEditString(),
                    otpHelper.getOtpCode(),
                    riskId, cid);

            registerRequest.register(param, this, skipIntoNewInvestor, RegisterFragment.this, false);
        }
    }

    /**
     * Called by RegisterHelper through RegisterCallback, and returns to login.
     */
    @Override
    public void onComplete() {
        goToLogin();
    }

    @Override
    public String getScreenName() {
        return "register";
    }

    /**
     * Only in registerMode: the LOGIN state flips with modes 4 (enter) and 3 (exit) over 550ms
     * using the shade, while the AGREEMENT state slides. The listener keeps loginMode true while
     * the animation runs, and an entering animation resets pageState to LOGIN.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Animation animation;
        if(registerMode) {
            if(pageState == Page.LOGIN) {
                if (enter) {
                    animation = FlipAnimation.create(4, enter, 550, shadeView);
                } else {
                    animation = FlipAnimation.create(3, enter, 550, shadeView);
                }
            } else {
                if (enter) {
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
                } else {
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
                }
            }
            if(animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        loginMode = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loginMode = false;
                        if(enter) {
                            pageState = Page.LOGIN;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.title_bar_right_tv) {
            trackRegisterEvent("To_login", "phno_login");
            goToLogin();
        } else if (id == R.id.btn_register) {
            trackRegisterEvent("sure", "");
            // Hides the keyboard through the focused view's window token before validating, so
            // toasts are not covered.
            if(getActivity().getCurrentFocus() != null){
                InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
            }

            // Short-circuiting stops at the first invalid field, so only that field toasts and
            // takes focus.
            boolean isFormValid = validateMobileAndFocus()  && validatePasswordAndFocus() && validateOtpAndFocus();

            if (isFormValid) {
                // The submission goes on in the device-info callback set up in setupPresenters,
                // not here.
                DeviceInfo.sendDeviceInfo(getActivity(), registerPresenter);
                registerPresenter.encryptPassword(passwordItem.getEditString(), "register");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * With no listener, nothing happens, not even hiding the keyboard.
     */
    private void goToLogin() {
        if (listener != null) {
            if(getActivity().getCurrentFocus() != null){
                InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
            }
            listener.onResult(0, null);
        }
    }

    /**
     * The null checks allow a call before ensureUI has bound the views.
     */
    public void resetForm() {
        if (mobileItem != null) {
            mobileItem.setEditText("");
        }

        if (passwordItem != null) {
            passwordItem.setEditText("");
        }

        if (otpHelper != null) {
            otpHelper.reset();
        }
    }

    /**
     * The action entry is left out of the map when actionName is empty.
     */
    private void trackRegisterEvent(String screenName ,String actionName){
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("category", "register");
        map.put("title", screenName);
        if(StringUtils.isNotEmpty((CharSequence) actionName)){
            map.put("action", actionName);
        }
        EventTracker.trackEvent("category", "title", "action", null, map);
    }
}
