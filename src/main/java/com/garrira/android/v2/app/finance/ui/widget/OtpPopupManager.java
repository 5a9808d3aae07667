/*
 * Shows a full-screen, modal popup in which the user types a trading password, optionally with a
 * dynamic verification code, and hands the result back through a callback. A single shared
 * instance holds the popup, its views, its animations and the last submitted code and type. Each
 * show method first dismisses any showing popup, reloads animations for the given activity, builds
 * the content and returns the instance so that showAt can display it. The password is not returned
 * directly: confirm passes it to a JsBridge over an embedded web view, whose onResult calls the
 * stored callback with the stashed code, the type and the script-processed password. showFromJs
 * reads flags from a JSON request, picks the mode and verifier class, and answers the page by
 * calling a named JS function with a JSON result.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.util.otp.LjbOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.RedeemToBankOTPHelper;
import com.garrira.android.v2.app.common.util.otp.RiskConfirmOTPHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;

import service.garrira.controller.GarriraRootViewController;

/**
 * 交易密码输入框封装
 * 包括:兼容原有密码窗口功能，兼容调用rsawebview逻辑
 */
public class OtpPopupManager {
    // 自定义view提供者
    public interface ViewProvider {
        /**
         * 提供需要弹出的自定义view
         * @return 需要弹出的view
         */
        View provideView();
    }

    /**
     * 支持通用的otpCode，otpType
     * 监听提交触发callback
     */
    public interface OtpCallback {
        /**
         * 提交结果回调
         * @param otpCode        动态验证码
         * @param otpType        动态验证码类型
         * @param pwdEncrypted   网页脚本处理后返回的密码
         */
        void onOtpResult(String otpCode, String otpType, String pwdEncrypted);
    }

    /**
     * 支持的类型
     */
    public enum OtpHelperType {
        /**
         * Each constant maps a module code to the verifier class that createOtpHelper instantiates
         * by reflection; four of the six constants share RedeemToBankOTPHelper.
         */
        StepFinance("StepFinance", RedeemToBankOTPHelper.class),
        RichBaby("RichBaby", RedeemToBankOTPHelper.class),
        LinghuoBao("LinghuoBao", RedeemToBankOTPHelper.class),
        ChongJinBao("ChongJinBao", RedeemToBankOTPHelper.class),
        LJBOtpHelper("LuJinBao", LjbOTPHelper.class),
        KYCOtpHelper("kycCheck", RiskConfirmOTPHelper.class);

        /**
         * The code string is compared ignoring case in getHelperClass, so entries differ only in
         * the letters of their code, not in their case.
         */
        OtpHelperType(String code, Class<? extends OtpVerifier> helperClass) {
            this.code = code;
            this.helperClass = helperClass;
        }

        private String code;
        private Class<? extends OtpVerifier> helperClass;

        public String getCode() {
            return code;
        }

        /**
         * Scans values() in declaration order for a code equal to moduleCode ignoring case.
         * Example: "LUJINBAO" matches LJBOtpHelper and returns LjbOTPHelper.class. An empty code
         * or an unknown one such as "abc" falls back to RedeemToBankOTPHelper, so the result is
         * never null.
         */
        public static Class<? extends OtpVerifier> getHelperClass(String moduleCode) {
            if (!StringUtils.isEmpty(moduleCode)) {
                for (OtpHelperType _this : OtpHelperType.values()) {
                    if (moduleCode.equalsIgnoreCase(_this.getCode())) {
                        return _this.helperClass;
                    }
                }
                return RedeemToBankOTPHelper.class;
            }
            return RedeemToBankOTPHelper.class;
        }
    }

    /**
     * The current popup; it is null before the first show and again after dismiss tears down a
     * showing popup.
     */
    private PopupWindow popupWindow;
    /**
     * Root that fills the popup and holds the 480dp content at its bottom; clearInputs does
     * nothing while this is null.
     */
    private ViewGroup rootLayout;
    // 两个输入框
    private BasicEditItem otpItem;
    private BasicEditPasswordItem passwordItem;

    /**
     * The exit animations get listeners in initAnimations and end by calling dismiss; the enter
     * animations have no listener.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation slideInFromRightAnimation;
    private Animation slideOutToRightAnimation;
    private Activity activity;
    /**
     * showOtpHelper keeps the previous value when it is passed 0; any value other than 1 or 2
     * leaves the root layout empty in buildOtpContent.
     */
    private int mode = 1;  // 1纯交易密码模式(默认)，2动态验证码+交易密码模式
    /**
     * Read each time an enter or exit animation starts, to choose between right-side and bottom
     * slides.
     */
    private int animationMode = 1; // 2从右边弹出，其他从底部弹出(默认1)
    /**
     * elapsedRealtime of the last confirm click that isRapidClick accepted.
     */
    private long lastClickTime = 0L;
    /**
     * Set when an exit animation starts and reset by dismiss; while it is true, isRapidClick
     * rejects every confirm click.
     */
    private boolean animating;
    private OtpCallback callback;

    // 提交时暂存，回调时透传
    private String otpCode;
    /**
     * For password-only submits both fields are set to null, so the callback receives a null code
     * and type.
     */
    private String otpType;

    // 是否需要校验动态验证码
    boolean otpVerifyRequired = false;


    /**
     * The layout inflated by the latest build. hide, initWebView and setupTouchHandlers act on it,
     * and dismiss does not clear it.
     */
    private View contentView;
    private GarriraWebView webView;
    /**
     * Receives the plain password on submit and reports the processed value through onResult.
     */
    private JsBridge jsPasswordBridge;

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OtpPopupManager instance;

    private OtpPopupManager() {
    }

    /**
     * Stores the activity and loads all four animations from it. It must run before any build
     * method, which inflates views from this.activity and starts one of these animations. The
     * exit-animation listeners mark the popup as animating when the animation starts and dismiss
     * it when it ends, so hide and the back buttons close the popup only after the slide has
     * played.
     */
    private void initAnimations(Activity activity) {
        this.activity = activity;

        slideInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_to_bottom);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideInFromRightAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_from_right);
        slideOutToRightAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_to_right);
        slideOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test stops two threads that both saw null from each creating one.
     */
    public static OtpPopupManager getInstance() {
        if (instance == null) {
            synchronized (OtpPopupManager.class) {
                if (instance == null) {
                    instance = new OtpPopupManager();
                }
            }
        }
        return instance;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 创建密码或动态验证码弹窗，
     * 根据helperType选择对应模块的动态验证码处理
     *
     * @param activity            当前activity，为空时返回null
     * @param mode                1密码弹窗，2动态验证码+密码弹窗，填0则沿用当前模式
     * @param helperType          动态验证码处理类，mode为2时使用
     * @param json                从js接收到的标题、按钮文字等内容
     * @param callback            返回业务回调
     */
    public OtpPopupManager showOtpHelper(Activity activity,
                                         int mode,
                                         Class<? extends OtpVerifier> helperType,
                                         JSONObject json,
                                         OtpCallback callback) {
        // A null activity returns null instead of this, so a chained showAt call needs a non-null
        // activity.
        if (activity == null) {
            return null;
        }
        // 做一下预处理，用之前清理下
        dismiss();
        // This has to come after dismiss, which nulls the activity and the animations, and before
        // buildOtpContent, which reads both.
        initAnimations(activity);

        this.callback = callback;
        // Example: passing 0 after an earlier mode-2 popup reuses 2. The field must be set before
        // buildOtpContent, which switches on it.
        this.mode = mode == 0 ? this.mode : mode;
        // No ViewProvider is passed, so the content always follows the mode switch.
        View contentView = buildOtpContent(null, helperType, json);
        // A focusable popup filling the screen, so the dim background covers the whole activity
        // while the content sits at the bottom.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A translucent black backdrop; an alpha of 0xb0 is 176 of 255, about 69 percent opaque.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
        // Outside touches do not dismiss the popup, and SOFT_INPUT_ADJUST_NOTHING keeps the window
        // from resizing when the keyboard opens.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this;
    }

    /**
     * 纯密码输入，不做处理
     */
    public OtpPopupManager showInput(Activity activity,
                                     String title,
                                     String btnName,
                                     String hintTitle,
                                     String hintText,
                                     OtpCallback callback) {
        // The same setup as showOtpHelper, except that it builds the plain input view directly and
        // neither reads nor changes mode.
        if (activity == null) {
            return null;
        }
        // 做一下预处理，用之前清理下
        dismiss();
        initAnimations(activity);

        this.callback = callback;
        // A fresh root, 480dp tall and pinned to the bottom of the full-screen popup, as in
        // buildOtpContent.
        rootLayout = new FrameLayout(this.activity);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(480f));
        rootParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(buildInputView(title, btnName, hintTitle, hintText), rootParams);

        popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this;
    }

    /**
     * 清理密码框内容
     */
    public void clearPassword() {
        // Does nothing before any view is built, or after dismiss has nulled passwordItem.
        if (passwordItem != null) {
            // 密码框已经初始化
            passwordItem.getEditText().setText("");
            // 重新获得焦点
            passwordItem.requestFocus();
            // 拉起软键盘
            InputMethodUtil.showSoftInput(passwordItem.getEditText());
        }
    }

    /**
     * 通过反射创建动态验证码处理类，失败时返回null
     */
    private OtpVerifier createOtpHelper(Class<? extends OtpVerifier> classHelper, View fatherView) {
        // Needs a public constructor taking (Activity, View). A null activity or parent view, or
        // any reflection failure, which is only printed, yields null.
        OtpVerifier helper = null;
        if (this.activity != null && fatherView != null) {
            try {
                Constructor<? extends OtpVerifier> helperConstructor =
                        classHelper.getConstructor(Activity.class, View.class);
                helper = helperConstructor.newInstance(activity, fatherView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return helper;
    }

    /**
     * @param helperType 可选
     * @param json 可选
     */
    private View buildOtpContent(ViewProvider provider, Class<? extends OtpVerifier> helperType, JSONObject json) {
        // Builds a new root on each call. A provider's view takes precedence over mode; with mode
        // 2 and a null helperType, or with a mode other than 1 or 2, the root stays empty.
        rootLayout = new FrameLayout(this.activity);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(480f));
        rootParams.gravity = Gravity.BOTTOM;
        if (provider != null) {
            // 自定义扩展自己填充
            rootLayout.addView(provider.provideView(), rootParams);
        } else {
            // 按照预设逻辑填充
            switch (mode) {
                case 1:
                    rootLayout.addView(buildPasswordView(json), rootParams);
                    break;
                case 2:
                    if (helperType != null) {
                        rootLayout.addView(buildOtpView(helperType, json), rootParams);
                    }
                    break;
            }
        }
        return rootLayout;
    }

    /**
     * 对webview进行初始化，其实主要就是初始化rsaview
     */
    private void initWebView() {
        // Must run right after contentView is inflated. It replaces webView and jsPasswordBridge,
        // so the bridge used on submit belongs to the current layout.
        if (contentView != null) {
            webView = (GarriraWebView) contentView.findViewById(R.id.wv_rsawebview);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // JavaScript is enabled because the password is processed by script in this page
            // through the bridge.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // The callback reads otpCode and otpType from the fields when the result arrives, so
            // they must be stored before submitPassword is called.
            jsPasswordBridge = new JsBridge(webView, new JsBridge.JsCallback() {
                @Override
                public void onResult(String pwd, String uuid) {
                    if (callback != null) {
                        callback.onOtpResult(otpCode, otpType, pwd);
                    }
                }
            });
            GarriraUtils.fixedWebViewInnerBug(webView);
        }
    }

    /**
     * 在底部显示弹窗
     *
     * @param anchorView 传递一个当前activity的view即可
     */
    public void showAt(View anchorView) {
        // Skipped when nothing was built or the popup is already visible, so a second call does
        // not show it twice.
        if (anchorView != null && popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Tears down only a showing popup, releasing the popup, views, activity and animations and
     * clearing animating. callback, contentView, the web view and the bridge are kept. It runs at
     * the start of each show method and at the end of every exit animation.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            rootLayout = null;
            passwordItem = null;
            otpItem = null;
            activity = null;
            slideOutAnimation = null;
            slideInAnimation = null;
            slideInFromRightAnimation = null;
            slideOutToRightAnimation = null;
            animating = false;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 播放退出动画，动画结束后关闭弹窗
     */
    public void hide() {
        // Only starts the exit animation; its listener calls dismiss when it ends, so the popup
        // stays up for the length of the slide.
        if (popupWindow != null && popupWindow.isShowing() && contentView != null) {
            contentView.startAnimation(animationMode == 2 ? slideOutToRightAnimation : slideOutAnimation);
        }
    }

    /**
     * Inflates the shared layout, creates the verifier for class1 on the otp_root_view section and
     * starts a verify-info request. The request's callbacks show the inputs and decide whether the
     * code field or the password field gets focus, which also fixes whether confirm validates the
     * code.
     */
    private View buildOtpView(Class<? extends OtpVerifier> class1, final JSONObject json) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pwd_popwindow_layout, null);
        // 对webview进行初始化
        initWebView();
        if (json != null) {
            String title = json.optString("titleName");
            String okButtonTxt = json.optString("btnName");
            if (StringUtils.isNotEmpty(title)) {
                ((TextView) contentView.findViewById(R.id.title)).setText(title);
            }
            if (StringUtils.isNotEmpty(okButtonTxt)) {
                ((TextView) contentView.findViewById(R.id.btn_confirm)).setText(okButtonTxt);
            }
        }

        final View fatherView = contentView.findViewById(R.id.otp_root_view);
        final OtpVerifier verifier = createOtpHelper(class1, fatherView);
        // The verifier receives the same JSON that supplied the title and button text.
        verifier.parseJsonData(json);
        fatherView.setVisibility(View.VISIBLE);

        // 带入otpItem
        otpItem = verifier.getOTPViewHolder().codeItem;
        countDownButton = verifier.getOTPViewHolder().countDownButton;
        // Returning false leaves the button's own touch and click handling unchanged.
        countDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        final LinearLayout inputLayout = (LinearLayout) contentView.findViewById(R.id.input_pwd_layout);
        passwordItem = (BasicEditPasswordItem) inputLayout.findViewById(R.id.pwd);
        // backButton is drawn with the icon font. Tapping it hides the keyboard and plays the exit
        // animation, which dismisses the popup without calling the callback.
        TextView userNameTxt = (TextView) contentView.findViewById(R.id.backButton);
        userNameTxt.setTypeface(GlobalApp.iconFont);
        userNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.hideSoftInput(otpItem.getEditText());
                contentView.startAnimation(animationMode == 2 ? slideOutToRightAnimation : slideOutAnimation);
            }
        });
        final Button okButton = (Button) contentView.findViewById(R.id.btn_confirm);

        verifier.sendGetOTPVerifyInfo(true);
        verifier.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {

            @Override
            public void onMobileTokenEnabled() {
                // 调整提示文字的上边距
                LinkClickSpanTextView bankInfoTv = verifier.getOTPViewHolder().codeDesc;
                if (bankInfoTv != null) {
                    bankInfoTv.setPadding(bankInfoTv.getPaddingLeft(), DensityUtil.dpToPxWithContext(activity, 10f), bankInfoTv.getPaddingRight(), bankInfoTv.getPaddingBottom());
                }
            }

            @Override
            public void onMobileTokenDisabled() {
                // 显示提示视图
                verifier.getOTPViewHolder().codeDescRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVerifyInfoSuccess(OTPUserVerifyDataModel result) {
                // Example: otpSwitchFlag "1" with tokenStatus "0" requires the code and focuses
                // the code field. Every other success case focuses the password, and focusPassword
                // clears otpVerifyRequired.
                if (result != null && "1".equals(result.otpSwitchFlag)) {

                    inputLayout.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    if (!"1".equals(result.tokenStatus)) {
                        otpVerifyRequired = true;
                        otpItem.getEditText().requestFocus();
                        InputMethodUtil.showSoftInput(otpItem.getEditText());
                    } else {
                        focusPassword(passwordItem);
                    }
                } else {
                    inputLayout.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    focusPassword(passwordItem);
                }
            }

            @Override
            public void onVerifyInfoFailure(final OTPUserVerifyDataModel result, ResponseInfo responseData) {
                inputLayout.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                // The password gets focus unless the failure has otpType "2" and response code
                // "1111"; in that case focus and otpVerifyRequired are left as they were.
                if (result == null ||
                        responseData == null ||
                        !"2".equals(result.otpType) ||
                        !"1111".equals(responseData.getCode())) {
                    focusPassword(passwordItem);
                }
            }

            @Override
            public void onResponseFinished() {

            }
        });

        verifier.changeOTPAppearance();

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejected clicks return before any validation, so no toast is shown.
                if (isRapidClick()) {
                    return ;
                }

                // 判断是否需要验证动态验证码
                if (otpVerifyRequired && !verifier.validateOTPCode()) {
                    // 验证非法，直接退出
                    return ;
                }
                // 判断密码
                String password = passwordItem.getEditString().trim();
                // The code is checked only when it is required. The password is trimmed first, so
                // a field holding only spaces is passed on as an empty string.
                if (validatePassword(password)) {
                    InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                    // Code and type are stashed before submitting because the bridge's onResult
                    // reads these fields when it reports back.
                    otpCode = verifier.getOtpCode();
                    otpType = verifier.getOtpType();
                    jsPasswordBridge.submitPassword(password);
                }
            }
        });

        setupTouchHandlers();
        contentView.startAnimation(animationMode == 2 ? slideInFromRightAnimation : slideInAnimation);
        return contentView;
    }

    /**
     * Taken from the verifier's view holder in buildOtpView; the other build methods leave it
     * unchanged.
     */
    private CountDownButton countDownButton;
    /**
     * Uses the same layout as buildOtpView with the code section hidden. No verify request is
     * made, so the inputs are shown and the password is focused at once, which also clears
     * otpVerifyRequired.
     */
    private View buildPasswordView(final JSONObject json) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pwd_popwindow_layout, null);
        // 对webview进行初始化
        initWebView();
        if (json != null) {
            String title = json.optString("titleName");
            String okButtonTxt = json.optString("btnName");
            if (StringUtils.isNotEmpty(title)) {
                ((TextView) contentView.findViewById(R.id.title)).setText(title);
            }
            if (StringUtils.isNotEmpty(okButtonTxt)) {
                ((TextView) contentView.findViewById(R.id.btn_confirm)).setText(okButtonTxt);
            }
        }
        View fatherView = contentView.findViewById(R.id.otp_root_view);
        fatherView.setVisibility(View.GONE);
        final LinearLayout inputLayout = (LinearLayout) contentView.findViewById(R.id.input_pwd_layout);
        passwordItem = (BasicEditPasswordItem) inputLayout.findViewById(R.id.pwd);
        TextView userNameTxt = (TextView) contentView.findViewById(R.id.backButton);
        userNameTxt.setTypeface(GlobalApp.iconFont);
        userNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                contentView.startAnimation(animationMode == 2 ? slideOutToRightAnimation : slideOutAnimation);
            }
        });
        Button okButton = (Button) contentView.findViewById(R.id.btn_confirm);

        inputLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        focusPassword(passwordItem);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRapidClick()) return;
                // 判断密码
                String password = passwordItem == null ? "" : passwordItem.getEditString();
                if (validatePassword(password)) {
                    InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                    // Both are cleared so that the callback reports a null code and type for a
                    // password-only submit.
                    otpCode = null;
                    otpType = null;
                    jsPasswordBridge.submitPassword(password);
                }
            }
        });

        setupTouchHandlers();
        contentView.startAnimation(animationMode == 2 ? slideInFromRightAnimation : slideInAnimation);
        return contentView;
    }

    /**
     * 纯密码输入视图，可自定义标题、按钮文字和输入框提示
     */
    private View buildInputView(String title, String okTxt, String hintTitle, String hintText) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pwd_popwindow_layout, null);
        // 对webview进行初始化
        initWebView();
        if (StringUtils.isNotEmpty(title)) {
            ((TextView) contentView.findViewById(R.id.title)).setText(title);
        }
        if (StringUtils.isNotEmpty(okTxt)) {
            ((TextView) contentView.findViewById(R.id.btn_confirm)).setText(okTxt);
        }
        BasicEditPasswordItem pwdItem = ((BasicEditPasswordItem) contentView.findViewById(R.id.pwd));
        if (StringUtils.isNotEmpty(hintTitle)) {
            pwdItem.setTitle(hintTitle);
        }
        if (StringUtils.isNotEmpty(hintText)) {
            pwdItem.setHint(hintText);
        }

        View fatherView = contentView.findViewById(R.id.otp_root_view);
        fatherView.setVisibility(View.GONE);
        final LinearLayout inputLayout = (LinearLayout) contentView.findViewById(R.id.input_pwd_layout);
        passwordItem = (BasicEditPasswordItem) inputLayout.findViewById(R.id.pwd);
        TextView userNameTxt = (TextView) contentView.findViewById(R.id.backButton);
        userNameTxt.setTypeface(GlobalApp.iconFont);
        userNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                contentView.startAnimation(animationMode == 2 ? slideOutToRightAnimation : slideOutAnimation);
                // 返回空的回调，通知为空密码
                if (callback != null) {
                    // All-null arguments tell the caller that the user backed out without entering
                    // a password.
                    callback.onOtpResult(null, null, null);
                }
            }
        });
        Button okButton = (Button) contentView.findViewById(R.id.btn_confirm);

        inputLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        focusPassword(passwordItem);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRapidClick()) return;
                // 判断密码
                String password = passwordItem.getEditString().trim();
                if (validatePassword(password)) {
                    InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                    otpCode = null;
                    otpType = null;
                    jsPasswordBridge.submitPassword(password);
                }
            }
        });

        setupTouchHandlers();
        contentView.startAnimation(animationMode == 2 ? slideInFromRightAnimation : slideInAnimation);
        return contentView;
    }

    /**
     * 点击弹窗其他区域时清除输入焦点并收起软键盘
     */
    public void setupTouchHandlers() {
        if (contentView != null && activity != null) {
            contentView.setFocusableInTouchMode(true);
            contentView.setFocusable(true);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (activity.getCurrentFocus() != null) {
                        if (passwordItem != null) {
                            if (passwordItem.getEditText().hasFocus()) {
                                passwordItem.getEditText().clearFocus();
                                InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                            }
                        }
                        if (otpItem != null) {
                            if (otpItem.getEditText().hasFocus()) {
                                otpItem.getEditText().clearFocus();
                                InputMethodUtil.hideSoftInput(otpItem.getEditText());
                            }
                        }
                        // Also hides the keyboard by the window token of whatever view still holds
                        // focus, which covers focus outside the two inputs.
                        InputMethodUtil.hideSoftInputToken(activity.getCurrentFocus().getWindowToken());
                    }
                    return false;
                }
            });

            // The same handling is repeated on the scroll body's own listener.
            ScrollView bodyView = (ScrollView) contentView.findViewById(R.id.scroll_body);
            bodyView.setFocusableInTouchMode(true);
            bodyView.setFocusable(true);
            bodyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (activity.getCurrentFocus() != null) {
                        if (passwordItem != null) {
                            if (passwordItem.getEditText().hasFocus()) {
                                passwordItem.getEditText().clearFocus();
                                InputMethodUtil.hideSoftInput(passwordItem.getEditText());
                            }
                        }
                        if (otpItem != null) {
                            if (otpItem.getEditText().hasFocus()) {
                                otpItem.getEditText().clearFocus();
                                InputMethodUtil.hideSoftInput(otpItem.getEditText());
                            }
                        }
                        InputMethodUtil.hideSoftInputToken(activity.getCurrentFocus().getWindowToken());
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Choosing the password field also clears otpVerifyRequired, so any path that ends here makes
     * confirm skip code validation.
     */
    private void focusPassword(BasicEditPasswordItem passwordItem) {
        otpVerifyRequired = false;
        passwordItem.getEditText().requestFocus();
        InputMethodUtil.showSoftInput(passwordItem.getEditText());
    }

    /**
     * Rejects clicks while an exit animation runs or within 400 ms of the last accepted click;
     * only accepted clicks move lastClickTime. Example: clicks at t, t+300 and t+450 are accepted,
     * rejected (300 < 400) and accepted (450 since t).
     */
    private boolean isRapidClick() {
        boolean result = animating || SystemClock.elapsedRealtime() - lastClickTime < 400;
        if (!result) {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return result;
    }

    /**
     * On an empty password it shows a toast asking for the trading password and returns false.
     */
    private boolean validatePassword(String password) {
        boolean result = true;
        if (StringUtils.isEmpty(password)) {
            result = false;
            Toasts.showText("请输入交易密码");
        }
        return result;
    }

    /**
     * 清理所有输入，动态和安全密码
     */
    public void clearInputs() {
        if (rootLayout != null) {
            if (otpVerifyRequired && otpItem != null) {
                // 动态验证码框已经初始化
                otpItem.getEditText().setText("");
                // 重新获得焦点
                otpItem.requestFocus();
                // 拉起软键盘
                InputMethodUtil.showSoftInput(otpItem.getEditText());
            }
            if (passwordItem != null) {
                // 密码框已经初始化
                passwordItem.getEditText().setText("");
                if (!otpVerifyRequired) {
                    // 重新获得焦点
                    passwordItem.requestFocus();
                    // 拉起软键盘
                    InputMethodUtil.showSoftInput(passwordItem.getEditText());
                }
            }
        }
    }

    /**
     * Delegates to showFromJs with the same arguments.
     */
    public static void showTradingPwdView(GarriraRootViewController rootController, View parentView, JSONObject json) {
        showFromJs(rootController, parentView, json);
    }

    /**
     * popwindow对接js接口
     * @param rootController 用于获取activity和回调js
     * @param parentView 弹窗显示的锚点view
     * @param json json信息
     */
    public static void showFromJs(final GarriraRootViewController rootController, View parentView, JSONObject json) {
        if (rootController == null || parentView == null || json == null) {
            return ;
        }
        String otpStatus = json.optString("isNeedOTP");
        final String callBackId = json.optString("callBack");
        String hidePassWord = json.optString("isHide");
        String module = json.optString("module");
        if ("1".equals(hidePassWord)) {
            getInstance().hide();
            if (StringUtils.isNotEmpty(callBackId)) {
                rootController.callJs(callBackId);
            }
        } else {
            if ("1".equals(otpStatus)) {
                Class<? extends OtpVerifier> helperClass = OtpHelperType.getHelperClass(module);
                if (helperClass != null) {
                    getInstance().showOtpHelper(
                            rootController.getActivity(),
                            2,
                            helperClass,
                            json, new OtpCallback() {
                                @Override
                                public void onOtpResult(String otpCode, String otpType, String pwdEncrypted) {
                                    if (StringUtils.isNotEmpty(callBackId)) {
                                        // Example: callBack "onPwd" runs onPwd({"otpCode":...,
                                        // "otpType":..., "password":...}), with the JSON spliced
                                        // into the script as an object literal.
                                        rootController.callJs(callBackId + "(" + buildOtpResultJson(otpCode, otpType, pwdEncrypted) + ")");
                                    }
                                }
                            }).showAt(parentView);
                }
            } else {
                // Passing null as helperType is allowed because mode 1 never reads it.
                getInstance().showOtpHelper(
                        rootController.getActivity(),
                        1,
                        null,
                        json, new OtpCallback() {
                            @Override
                            public void onOtpResult(String otpCode, String otpType, String pwdEncrypted) {
                                if (StringUtils.isNotEmpty(callBackId)) {
                                    rootController.callJs(callBackId + "(" + buildOtpResultJson(otpCode, otpType, pwdEncrypted) + ")");
                                }
                            }
                        }).showAt(parentView);
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", so a password-only result carries "null" for
     * otpCode and otpType. U+2028 and U+2029 are escaped because JSON allows them raw but older
     * JavaScript string literals do not, and this text is spliced into script. A JSONException is
     * only printed, leaving a partly filled object.
     */
    private static String buildOtpResultJson(String otpCode, String otpType, String pwdEncrypted) {
        JSONObject result = new JSONObject();
        try {
            result.put("otpCode", String.valueOf(otpCode));
            result.put("otpType", String.valueOf(otpType));
            result.put("password", String.valueOf(pwdEncrypted));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

}
