/*
 * The login screen: it lets the user sign in with a phone number or a username, a password and,
 * when the presenter asks for one, a captcha. ensureUI builds the views and a LoginPresenter, and
 * the presenter drives the views back through the LoginPresenter.LoginCallback field. The login
 * button first calls DeviceInfo.sendDeviceInfo with the JsBridge, then calls submitLogin, which
 * checks the inputs and passes the password to that bridge. The device-info receiver built in
 * ensureUI then reads the name and captcha and calls loginPresenter.login. onCreate must set
 * userModel before ensureUI runs, because the mode-switch methods read it. loginMode2, loginName
 * and the submitting flag are shared by the listeners, the callback and the click handler.
 */
package com.garrira.android.activity.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.activity.LoginPwdRetrieveActivity;
import com.garrira.android.activity.UsernameRetrieveActivity;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.listener.BundleCallback;
import com.garrira.android.ui.LoginAndRegisterScrollView;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.DeviceInfo;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.animation.FlipAnimation;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.MergeLoginH5UiPlugin;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.util.LoginTipSpans;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.navigation.LoginPresenter;
import com.garrira.android.v2.app.user.remote.LoginApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackTargetFragment;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

/**
 * One onClick, chosen by view id, serves every clickable view wired in ensureUI, including the
 * title bar's right item that LoginPresenter.setupTitle is given this fragment for.
 */
public class LoginFragment extends AbsLoginAndRegisterFragment implements View.OnClickListener{

    public static final String TAG = LoginFragment.class.getSimpleName();
    private Button loginButton;
    private TextView modeSwitchView;
    /**
     * Index 0 is the login name, 1 the password and 2 the captcha. The presenter callback, the
     * focus listener and onClick all address fields by these indexes.
     */
    private EditText[] inputs;
    /**
     * Parallel to inputs: clearButtons[i] empties inputs[i] and is shown or hidden by that input's
     * watcher and focus handling.
     */
    private ImageView[] clearButtons;
    private TextView seePwdView;
    private TextView lzgLabelView;
    private LoginSkipData userModel;
    private ProgressBar validatorProgress;
    private ImageView validatorImage;
    /**
     * Stays null until a mode is chosen, unless a caller sets it first. ensureUI treats null as
     * "use the last stored input mode" and any other value as a fixed choice.
     */
    public LoginMode loginMode2;
    private BundleCallback listener;
    /**
     * Gate for submitLogin: true means a submit may start. It is set false on each accepted tap,
     * and unlockSubmit sets it true again 500 ms later.
     */
    private boolean submitting = true;
    Button usernameRetrieveButton;
    private View rootView = null;
    private JsBridge loginSubmitter;
    private LoginAndRegisterScrollView scrollView;
    private TitleView titleBarView;
    private LoginPresenter loginPresenter;
    /**
     * The login name last pushed to the presenter. When the name field loses focus, it is compared
     * with the field's text to decide whether to hide the account notice.
     */
    private String loginName;
    private LinearLayout ljbContainer;
    private CheckBox ljbCheckBox;
    private TextView ljbTipView;
    private TextView ljbAgreementView;
    private LinearLayout mergeLoginLayout;
    private TextView mergeLoginView;
    private View maskView;
    private View verifyCodeLayout;

    /**
     * Keeps a clear button in step with its field: visible while the text is non-empty, INVISIBLE
     * otherwise, so the button keeps its layout space and the row does not shift.
     */
    private static class ClearButtonWatcher implements TextWatcher {

        private ImageView clearButton;

        public ClearButtonWatcher(ImageView button) {
            this.clearButton = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            this.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE
                    : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The presenter's only way into this fragment's views. Field indexes follow the inputs array,
     * and every method reads views assigned in ensureUI, so it must not be used before that runs.
     */
    private LoginPresenter.LoginCallback callback = new LoginPresenter.LoginCallback() {

        @Override
        public void setField(int index, String value) {
            // An index past the array or a missing view is ignored. For example, index 3 with
            // three inputs does nothing.
            if(inputs != null && inputs.length > index && inputs[index] != null) {
                inputs[index].setText(value);
            }
        }

        @Override
        public void setFieldEnabled(int index, boolean enabled) {
            if(inputs != null && inputs.length > index && inputs[index] != null) {
                if(enabled) {
                    inputs[index].requestFocus();
                } else {
                    inputs[index].clearFocus();
                }
            }
        }

        @Override
        public void onClear() {
            if(inputs != null) {
                for(int i = 0; i < inputs.length; ++i) {
                    // Takes focus away from every input. It is used before leaving the screen,
                    // when the scroll view is touched, and after setup, so no field starts out
                    // focused.
                    setFieldEnabled(i, false);
                }
            }
        }

        @Override
        public void onCaptcha(boolean success, Bitmap captchaBitmap) {
            // Ends the loading state that a tap on the captcha image starts. On failure the image
            // becomes a refresh icon, and tapping it again calls refreshCaptcha.
            validatorProgress.setVisibility(View.GONE);
            validatorImage.setVisibility(View.VISIBLE);
            if (success && captchaBitmap != null) {
                validatorImage.setImageBitmap(captchaBitmap);
            } else {
                Toasts.showText("网络连接有问题，请检查手机是否联网");
                validatorImage.setImageResource(R.drawable.validator_refresh);
            }
        }

        @Override
        public void showDialog(final Handler handler, String title, String content) {
            // Both buttons dismiss the dialog first. Only the second also sends an empty message
            // with what = 0 to the presenter's handler, if one was given.
            PopupManager.getInstance().showLayoutDialog(getActivity(),
                    R.layout.view_popupwindow2,
                    R.layout.activity_login,
                    title, content,
                    "关闭", "找回密码",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            PopupManager.getInstance().dismissSafely(getActivity());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            PopupManager.getInstance().dismissSafely(getActivity());
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, handler
            );
        }

        @Override
        public boolean isFieldRequired(int index) {
            // Only index 1 is handled here. It returns true just once, when the captcha row is
            // hidden: the row is then shown and a captcha fetched. If the row is already visible,
            // or for any other index, it returns false.
            boolean res = false;
            switch(index) {
                case 1:
                    if(verifyCodeLayout != null && verifyCodeLayout.getVisibility() != View.VISIBLE) {
                        res = true;
                        verifyCodeLayout.setVisibility(View.VISIBLE);
                        loginPresenter.refreshCaptcha();
                    }
                    break;
            }
            return res;
        }

        @Override
        public void onLoginModeChanged(LoginMode loginMode) {
            // Switching modes rewrites the text of inputs[0], so the new name is sent to the
            // presenter afterwards and the notice is hidden until the presenter reports again.
            if(loginMode == LoginMode.LOGIN_MODE_USERNAME){
                switchToUsernameMode(inputs[0]);
            } else {
                switchToPhoneMode(inputs[0]);
            }
            showLjbTip(false);
            setLoginName(inputs[0].getText().toString());
        }

        @Override
        public void onLjbTip(LoginLJBTipModel ljbTipModel) {
            // The flag is compared as the string "true", with the literal as receiver, so a null
            // flag counts as off.
            if("true".equals(ljbTipModel.tipSwitchFlag)){
                showLjbTip(true);
                LoginTipSpans.applyAgreementText(ljbTipView, ljbTipModel, getLoginTag());
                LoginTipSpans.applyContractsText(ljbAgreementView, ljbTipModel, getLoginTag());
            } else {
                showLjbTip(false);
            }
        }

        @Override
        public void onReset() {
            // The checkbox choice is reported, to both the login API and the tracker, only while
            // the notice container is on screen.
            if(ljbContainer.getVisibility() == View.VISIBLE){
                LoginApi.reportLoginResult(ljbCheckBox.isChecked());
                EventTracker.getInstance().page(getLoginTag()).event("Master_account_notice_checkbox")
                        .param("checkbox_if_check", ljbCheckBox.isChecked()? "1" : "0").send();
            }
        }
    };

    /**
     * Hides the inherited titleView. The inflated layout has its own TitleView, titleBarView,
     * which is set up in ensureUI instead.
     */
    private void hideTitleView() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * The steps run in a set order. The presenter must exist before setLoginName is called, and
     * clearButtons must be filled before the input loop, because each watcher takes
     * clearButtons[editIndex]. The two id arrays must match in length and order.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup rootContainer) {
        hideTitleView();
        final View root = inflater.inflate(R.layout.activity_login, rootContainer);
        loginPresenter = new LoginPresenter(getActivity(), userModel, callback);
        rootView = root;
        scrollView = (LoginAndRegisterScrollView) root.findViewById(R.id.sv_login_container);

        // Returns false so the scroll view still handles the touch. It only drops focus and hides
        // the keyboard when something is focused.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focusedView = getActivity() == null ? null : getActivity().getCurrentFocus();
                if (focusedView != null) {
                    callback.onClear();
                    InputMethodUtil.hideSoftInputToken(focusedView.getWindowToken());
                }
                return false;
            }
        });

        titleBarView = (TitleView) root.findViewById(R.id.titleView);
        LoginPresenter.setupTitle(getActivity(), titleBarView, "注册新账户", this);
        int[] clearButtonIds = new int[] { R.id.iv_del_usrname, R.id.iv_del_pswd, R.id.iv_del_validator };
        this.clearButtons = new ImageView[clearButtonIds.length];
        for (int i = 0; i < clearButtonIds.length; i++) {
            this.clearButtons[i] = (ImageView) root.findViewById(clearButtonIds[i]);
            this.clearButtons[i].setOnClickListener(this);
        }
        loginButton = (Button) root.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        int[] editIds = new int[] {R.id.et_loginname, R.id.et_loginpswd, R.id.et_loginvalidator };
        inputs = new EditText[editIds.length];

        // While the keyboard is up, the merge-login row is pushed 300 dp down; when the keyboard
        // hides, its offset goes back to 0.
        SoftInputScroller.ShowCallback showCallback = new SoftInputScroller.ShowCallback() {

            @Override
            public void onPrepareShow() {

            }

            @Override
            public void onKeyboardVisibilityChanged(View root, boolean keyboardVisible, int keyboardHeight) {
                Logger.debug(TAG, "keyboard visibility: %b", keyboardVisible);
                if (keyboardVisible) {
                    mergeLoginLayout.setTranslationY(DensityUtil.dpToPx(300.0F));
                } else {
                    mergeLoginLayout.setTranslationY(0);
                }
            }
        };

        for (int editIndex = 0; editIndex < editIds.length; editIndex++) {
            inputs[editIndex] = (EditText) root.findViewById(editIds[editIndex]);
            inputs[editIndex].setOnFocusChangeListener(focusListener);
            inputs[editIndex].addTextChangedListener(new ClearButtonWatcher(this.clearButtons[editIndex]));
            // Each input is bound so the keyboard scrolls the login button into view with a 20 dp
            // offset. bind may return null, so the listener is added only when it doesn't.
            SoftInputScroller scroller = SoftInputScroller.bind(inputs[editIndex], loginButton, DensityUtil.dpToPxOffset(20.0F));
            if (scroller != null && showCallback != null) {
                scroller.addKeyboardListener(showCallback);
            }
        }
        seePwdView = (TextView) root.findViewById(R.id.seepwd);
        View seeLayout = root.findViewById(R.id.seeLayout);
        seeLayout.setOnClickListener(this);

        mergeLoginLayout = (LinearLayout) root.findViewById(R.id.merge_login_layout);
        mergeLoginView = (TextView) root.findViewById(R.id.merge_login);
        mergeLoginView.setOnClickListener(this);

        modeSwitchView = (TextView) root.findViewById(R.id.username_login);
        modeSwitchView.setOnClickListener(this);
        // The starting colour and text match the unselected branch of the seeLayout click, so the
        // first tap switches to the visible-password state.
        seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
        seePwdView.setText(getResources().getString(R.string.canotsee));

        root.findViewById(R.id.btn_register_pwd_retrieve).setOnClickListener(this);
        usernameRetrieveButton = (Button) root.findViewById(R.id.btn_register_username_retrieve);
        usernameRetrieveButton.setOnClickListener(this);

        validatorProgress = (ProgressBar) root.findViewById(R.id.pb_validator);
        validatorImage = (ImageView) root.findViewById(R.id.iv_validator);
        validatorImage.setOnClickListener(this);

        ljbContainer = (LinearLayout) root.findViewById(R.id.ll_ljb_container);
        ljbCheckBox = (CheckBox) root.findViewById(R.id.cb_ljb);
        ljbTipView = (TextView) root.findViewById(R.id.tv_ljb_tip);
        ljbAgreementView = (TextView) root.findViewById(R.id.tv_ljb_agreements);
        lzgLabelView = (TextView) root.findViewById(R.id.tv_lzg_label);
        // The notice stays hidden until the presenter calls onLjbTip with its switch flag on.
        showLjbTip(false);

        // Runs the real login once device info arrives. The name and captcha are read at that
        // moment: the name is trimmed, and the captcha is trimmed and lower-cased, so " AbC1 " is
        // sent as "abc1". The third device-info value is passed on as received.
        DeviceInfo.DeviceInfoReceiver receiver = new DeviceInfo.DeviceInfoReceiver(new DeviceInfo.DeviceInfoCallback() {
            @Override
            public void onResult(String stdID, String imei, String networkSerialNebmer) {
                loginPresenter.login(inputs[0].getText().toString().trim(),
                        networkSerialNebmer,
                        inputs[2].getText().toString().trim().toLowerCase(),
                        loginMode2, stdID, imei);
            }
        });
        // The login button hands this bridge to DeviceInfo.sendDeviceInfo, and submitLogin calls
        // its login method with the password.
        loginSubmitter = new JsBridge(getActivity(), receiver);

        verifyCodeLayout = root.findViewById(R.id.login_verify_code_rl);
        LoginPresenter.applyTitleTheme(getActivity(), titleBarView);
        updateMergeLoginVisibility();
        // A full-size black view at alpha 0, passed to FlipAnimation in onCreateAnimation. It is
        // attached only when the root is a FrameLayout or RelativeLayout.
        maskView = new View(getActivity());
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundResource(R.color.black);
        maskView.setAlpha(0f);
        if(root instanceof FrameLayout || root instanceof RelativeLayout) {
            ((ViewGroup)root).addView(maskView);
        }
        // The first onClear runs before the mode switch. The one at the end of ensureUI runs again
        // after the switch and setLoginName.
        callback.onClear();

        // When loginMode2 is null, a stored value equal to the username mode's value picks
        // username mode; anything else, including no stored value, picks phone mode.
        if (loginMode2 == null) {
            if (LoginMode.LOGIN_MODE_USERNAME.getValue().equals(LoginPrefs.getLastInputMode())) {
                switchToUsernameMode(inputs[0]);
            } else {
                switchToPhoneMode(inputs[0]);

                // A one-shot listener that removes itself first, so the guide check runs once,
                // after the first layout, when getLocationInWindow returns placed coordinates.
                titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The guide is built and shown only if GuideManager has not yet recorded
                        // it as shown under this key.
                        if(!GuideManager.getInstance().hasShown("FAST_REGISTER_GUIDE")){
                            View view = root.findViewById(R.id.input_layout_1);
                            int[] location = new int[2];
                            view.getLocationInWindow(location);
                            GuideManager.GuideBuilder guideBuilder = new GuideManager.GuideBuilder(getActivity(), getView(), "FAST_REGISTER_GUIDE", R.drawable.fresh_guide_new_user);
                            guideBuilder.setUseRect(true)
                                    .setRectLeft(location[1])
                                    .setAnimDuration(DensityUtil.getScreenHeight())
                                    .setMarginY(1)
                                    .setScaleType(ImageView.ScaleType.FIT_XY);
                            GuideManager.getInstance().show(guideBuilder.build());
                        }
                    }
                });
            }
        } else if (loginMode2 == LoginMode.LOGIN_MODE_USERNAME) {
            switchToUsernameMode(inputs[0]);
        } else {
            switchToPhoneMode(inputs[0]);
        }
        setLoginName(inputs[0].getText().toString());
        callback.onClear();
    }

    /**
     * Shows or hides the merge-login entry from the "unionLoginSwitchNew" config flag.
     * ViewUtils.setVisibilityIfChanged is given VISIBLE or GONE.
     */
    private void updateMergeLoginVisibility() {
        if (ConfigStorage.getBoolean("unionLoginSwitchNew")) {
            ViewUtils.setVisibilityIfChanged(mergeLoginView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(mergeLoginView, View.GONE);
        }
    }

    @Override
    public LoginAndRegisterScrollView getScrollView() {
        return this.scrollView;
    }

    /**
     * Only an explicit phone mode counts, so while loginMode2 is null the screen name and tag take
     * their username values.
     */
    private boolean isPhoneLoginMode() {
        return loginMode2 == LoginMode.LOGIN_MODE_PHONE;
    }

    @Override
    public String getScreenName() {
        return isPhoneLoginMode() ? "phonelogin" : "username_login";
    }

    public String getLoginTag() {
        return isPhoneLoginMode() ? "log_in_phone" : "log_in_user_name";
    }

    /**
     * For the name field, gaining focus shows the clear button when there is text and logs an
     * event. Losing focus hides the clear button, hides the notice if the name changed (for
     * example, "abc" edited to "abd") and pushes the new name to the presenter.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.et_loginname) {
                if (hasFocus) {
                    if (!"".equals(inputs[0].getText().toString())) {
                        clearButtons[0].setVisibility(View.VISIBLE);
                    }
                    EventTracker.getInstance().page(getLoginTag())
                            .event(isPhoneLoginMode() ? "phone_number" : "user_name").send();
                } else {
                    String nextLoginName = inputs[0].getText().toString();
                    clearButtons[0].setVisibility(View.INVISIBLE);
                    if (StringUtils.isNotEqual(loginName, nextLoginName)) {
                        showLjbTip(false);
                    }
                    setLoginName(nextLoginName);
                    EventTracker.getInstance().page(getLoginTag())
                            .event(isPhoneLoginMode() ? "phone_number_lose_focus" : "user_name_lose_focus").send();
                }
            } else if (id == R.id.et_loginpswd) {
                if (!hasFocus) {
                    clearButtons[1].setVisibility(View.INVISIBLE);
                } else if (hasFocus) {
                    if (!"".equals(inputs[1].getText().toString())) {
                        clearButtons[1].setVisibility(View.VISIBLE);
                    }
                    // Focusing the password also hides the name field's clear button, which that
                    // field's own focus loss would hide as well.
                    clearButtons[0].setVisibility(View.INVISIBLE);
                }
            } else if (id == R.id.et_loginvalidator) {
                if (!hasFocus) {
                    clearButtons[2].setVisibility(View.INVISIBLE);
                } else if (hasFocus) {
                    if (!"".equals(inputs[2].getText().toString())) {
                        clearButtons[2].setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * After this, userModel is never null: it comes from LoginActivity when that is the host,
     * otherwise it is a new LoginSkipData. The switch methods and onClick dereference it without
     * checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftInputScroller.setAdjustPan(getActivity());
        if (getActivity() instanceof LoginActivity) {
            userModel = ((LoginActivity) getActivity()).getLoginModel();
        }
        if (userModel == null) {
            userModel = new LoginSkipData();
        }
    }

    /**
     * The stored phone is prefilled only when loginSkipModel exists and hideAccount is false;
     * otherwise the field is emptied. The setText call fires the clear-button watcher, so the
     * clear button follows the prefilled text.
     */
    private void switchToPhoneMode(EditText editText) {
        loginMode2 = LoginMode.LOGIN_MODE_PHONE;
        editText.setHint("手机号");
        if (userModel.loginSkipModel != null && !userModel.loginSkipModel.hideAccount) {
            editText.setText(LoginPrefs.getInputPhone());
        } else {
            editText.setText("");
        }
        modeSwitchView.setText("用户名登录");
        usernameRetrieveButton.setVisibility(View.GONE);
        // The number input type is set last, after the prefilled text is in place.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Mirrors switchToPhoneMode: it prefills the stored username under the same loginSkipModel and
     * hideAccount rule, shows the username-retrieve button and allows plain text.
     */
    private void switchToUsernameMode(EditText editText) {
        loginMode2 = LoginMode.LOGIN_MODE_USERNAME;
        editText.setHint("用户名");
        if (userModel.loginSkipModel != null && !userModel.loginSkipModel.hideAccount) {
            editText.setText(LoginPrefs.getInputUserName());
        } else {
            editText.setText("");
        }
        modeSwitchView.setText("手机号登录");
        usernameRetrieveButton.setVisibility(View.VISIBLE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Keeps the local copy and the presenter in step. Each path that changes inputs[0] through a
     * mode switch or a focus loss ends here.
     */
    private void setLoginName(String nextLoginName) {
        loginName = nextLoginName;
        loginPresenter.onUsernameChanged(nextLoginName);
    }

    /**
     * The checkbox is checked only when the container goes from hidden to shown, so an uncheck
     * survives repeated shows. The tracking event fires on every show, and lzgLabelView is visible
     * exactly while the notice is hidden.
     */
    private void showLjbTip(boolean isVisible){
        if(isVisible){
            if(ljbContainer.getVisibility() != View.VISIBLE){
                ljbCheckBox.setChecked(true);
            }
            ljbContainer.setVisibility(View.VISIBLE);
            ljbAgreementView.setVisibility(View.VISIBLE);
            lzgLabelView.setVisibility(View.GONE);
            EventTracker.getInstance().page(getLoginTag()).event("Master_account_notice").send();
        }else {
            ljbContainer.setVisibility(View.GONE);
            ljbAgreementView.setVisibility(View.GONE);
            lzgLabelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            rootView = null;
        }
    }

    /**
     * The tapped view is disabled during the handling and enabled again at the end, so it cannot
     * fire twice while this runs.
     */
    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        v.setEnabled(false);
        int id = v.getId();
        if (id == R.id.iv_del_usrname) {
            inputs[0].setText("");
            EventTracker.getInstance().page(getLoginTag())
                    .event(isPhoneLoginMode() ? "phone_number_delete" : "user_name_delete").send();
        } else if (id == R.id.iv_del_pswd) {
            inputs[1].setText("");
        } else if (id == R.id.iv_del_validator) {
            inputs[2].setText("");
        } else if (id == R.id.iv_validator) {
            inputs[2].setText("");
            validatorProgress.setVisibility(View.VISIBLE);
            validatorImage.setVisibility(View.GONE);
            loginPresenter.refreshCaptcha();
        } else if (id == R.id.btn_login) {
            // Device info is requested before submitLogin, and the event is reported whether or
            // not the inputs pass validation.
            DeviceInfo.sendDeviceInfo(getActivity(), loginSubmitter);
            submitLogin();
            String eventName = isPhoneLoginMode() ? "phno_login" : "uname_login";
            EventReporter.reportEvent(eventName, "sure", "");
        } else if (id == R.id.btn_register_pwd_retrieve) {
            setBackCustomTag(TAG);
            IntentUtils.start2(getActivity(), new Intent(getActivity(), LoginPwdRetrieveActivity.class));
            callback.onClear();
            String passwordRetrieve = isPhoneLoginMode() ? "phno_login" : "uname_login";
            EventReporter.reportEvent(passwordRetrieve, "lost_pwd_login", "pwd_login_retrieve");
        } else if (id == R.id.btn_register_username_retrieve) {
            IntentUtils.start2(getActivity(), new Intent(getActivity(), UsernameRetrieveActivity.class));
            callback.onClear();
            setBackCustomTag(TAG);
            EventReporter.reportEvent("uname_login", "lost_username", "username_retrieve");
        } else if (id == R.id.title_bar_right_tv) {
            Bundle bundle = new Bundle();
            // The flag is true only when loginSkipModel exists and asks to skip into the
            // new-investor flow.
            bundle.putBoolean("SkipIntoNewInvestor", userModel.loginSkipModel != null && userModel.loginSkipModel.skipIntoNewInvestor);
            // With no listener set, this tap does nothing apart from the enable toggle.
            if(listener != null) {
                hideKeyboard();
                listener.onResult(1, bundle);
                EventTracker.getInstance().page(getLoginTag()).event("register").send();
            }
        } else if (id == R.id.seeLayout) {
            // Toggling selection flips between visible-password and password input types, with the
            // matching text and colour, then refocuses the field with the cursor at the end.
            seePwdView.setSelected(!seePwdView.isSelected());
            if (seePwdView.isSelected()) {
                seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
                seePwdView.setText(getResources().getString(R.string.cansee));
                inputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
                seePwdView.setText(getResources().getString(R.string.canotsee));
                inputs[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // 将光标移到字符串的最后面
            inputs[1].setSelection(inputs[1].length());
            inputs[1].requestFocus();
        } else if (id == R.id.merge_login) {
            // The model's merge-login flag is cleared before the jump, when a loginSkipModel
            // exists.
            if (userModel.loginSkipModel != null) {
                userModel.loginSkipModel.mergeLoginEnabled = false;
            }
            jumpToMergeLogin(this);
            LoginUrlHelper.trackCategoryTitle("login", "yizhangtong");
        } else if (id == R.id.username_login) {
            // The event values are read after toggling, so they describe the new mode. Going from
            // username to phone reports "phno_login", "To_userlogin", "uname_login".
            toggleLoginMode();
            String eventName = isPhoneLoginMode() ? "phno_login" : "uname_login";
            String eventKey = isPhoneLoginMode() ? "To_userlogin" : "To_phone_login";
            String eventValue = isPhoneLoginMode() ? "uname_login" : "phno_login";
            EventReporter.reportEvent(eventName, eventKey, eventValue);
        }
        v.setEnabled(true);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * A null mode falls into the else branch and becomes username mode. The password and captcha
     * are cleared, and a new captcha is fetched only when the captcha row is showing.
     */
    private void toggleLoginMode() {
        if (loginMode2 == LoginMode.LOGIN_MODE_USERNAME) {
            switchToPhoneMode(inputs[0]);
        } else {
            switchToUsernameMode(inputs[0]);
        }
        showLjbTip(false);
        setLoginName(inputs[0].getText().toString());
        inputs[1].setText("");
        inputs[2].setText("");
        if(verifyCodeLayout != null && verifyCodeLayout.getVisibility() == View.VISIBLE) {
            loginPresenter.refreshCaptcha();
        }
    }

    /**
     * f must also be a Fragment, because it is cast for JumpRouter. It gets this class's simple
     * name as its back tag, and the H5 page opens with the built login URL, a title, a screen name
     * and the merge-login UI plugin.
     */
    public void jumpToMergeLogin(BackTargetFragment f) {
        String url = LoginUrlHelper.buildLoginUrl();
        Bundle bundle = new Bundle();
        bundle.putString(ThirdH5Fragment.URL_KEY, url);
        bundle.putString(ThirdH5Fragment.TITLE_KEY, "一账通登录");
        bundle.putString("KEY_SCREEN_NAME", "login_yzt");
        bundle.putSerializable("key_ui_plugin", MergeLoginH5UiPlugin.class);
        f.setBackCustomTag(LoginFragment.class.getSimpleName());
        JumpRouter.with((Fragment) f).params(bundle).to(ThirdH5Fragment.class);
    }

    /**
     * A tap within 500 ms of an accepted one is ignored. The reopen timer starts before
     * validation, so a failed check also allows a new tap after 500 ms. Only the password goes to
     * the bridge; the receiver supplies the rest.
     */
    private void submitLogin() {
        if (submitting) {
            submitting = false;
            unlockSubmit();
            hideKeyboard();
            if (validateInput()) {
                loginSubmitter.login(inputs[1].getText().toString().trim(), "login");
            }
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus()
                    .getWindowToken());

        }
    }

    /**
     * The checks run in order and the first failure shows its toast. A phone "1380013800" (10
     * digits) fails the 11-digit rule. A password "abc12" (5 characters) fails the 6–16 range. The
     * captcha is required only while its row is visible.
     */
    private boolean validateInput() {
        boolean result = true;
        String loginName = inputs[0].getText().toString();
        String loginPwd = inputs[1].getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            Toasts.showText(loginMode2 == LoginMode.LOGIN_MODE_USERNAME ? "请输入用户名" : "请输入手机号");
            result = false;
        } else if (TextUtils.isEmpty(loginPwd)) {
            Toasts.showText("请输入登录密码");
            result = false;
        } else if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(inputs[2].getText().toString())) {
            Toasts.showText("请输入验证码");
            result = false;
        } else if (loginMode2 == LoginMode.LOGIN_MODE_PHONE
                && loginName.length() != 11) {
            Toasts.showText("手机号为11位有效数字");
            result = false;
        } else if (loginPwd.length() < 6 || loginPwd.length() > 16) {
            Toasts.showText("登录密码为6~16位字符");
            result = false;
        }
        return result;
    }

    /**
     * Posted on the login button's handler, so submitting is restored on the UI thread.
     */
    private void unlockSubmit() {
        loginButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                submitting = true;
            }
        }, 500);
    }

    public void setListener(BundleCallback l) {
        listener = l;
    }

    /**
     * When the inherited registerMode is set, a 550 ms flip animation using maskView is created,
     * picking the variant by enter or exit. The inherited loginMode flag is true only while that
     * animation runs. Otherwise the parent's animation is used.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if(registerMode) {
            if(enter) {
                animation = FlipAnimation.create(3, enter, 550L, maskView);
            } else {
                animation = FlipAnimation.create(4, enter, 550L, maskView);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loginMode = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loginMode = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }
}
