/*
 * Lets a user change the login password by entering the old password, a new password and an image
 * captcha. ensureUI wires the views, a text watcher that enables the confirm button only while all
 * three fields hold text, and a JsBridge over a JavaScript-enabled WebView that hands back
 * encrypted strings tagged "oldPwd" or "newPwd". Tapping confirm checks the new password locally,
 * clears both encrypted fields and asks the bridge to encrypt each one. The bridge callback stores
 * each result and calls submitPasswordReset only once both are non-empty. The "hidebackbutton"
 * argument decides title-bar left visibility, clearing of the user's force-modify flag on success,
 * and the onKeyBack result.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.v2.app.api.entity.user.LoginPwdResetResultDataModel;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.bitmap.ImageCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import common.util.SoftInputManage;

/**
 * 通过原密码修改登录密码Fragment
 */
public class LoginPwdModifyWithOldPwdFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private PwdInputLayout oldPwdInput;
    private PwdInputLayout newPwdInput;
    private BasicEditItem captchaItem;
    private ImageView captchaImage;
    private Button confirmButton;
    private WebView rsaWebView;
    private JsBridge rsaBridge;
    /**
     * Encrypted forms of the two passwords as returned by rsaBridge, not the typed text; onClick
     * resets both to "" before each encryption round so a submit only happens with fresh values.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Set by validateNewPassword to 8 (length), 7 (space) or 9 (character mix) and read by
     * showValidationError; each failing branch sets a code, so the 0 start value never reaches the
     * switch.
     */
    private int validationError = 0;


    private ProgressBar progressBar;

    /**
     * Delayed back navigation posted on oldPwdInput after a successful change; kept so onDestroy
     * can cancel it.
     */
    BackNavigationTask backTask;

    /**
     * Raw "hidebackbutton" argument; only the exact string "1" switches on the hidden-back
     * behaviour in ensureUI, on success, and in onKeyBack.
     */
    private String hideBackButtonValue;

    /**
     * One instance is attached to each of the three fields, and each one rechecks all three, so
     * typing in any field updates the button.
     */
    private class ConfirmButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, with both passwords typed but the captcha empty, the last clause fails
            // and the button stays disabled.
            if (oldPwdInput != null && StringUtils.isNotEmpty(oldPwdInput.getEditText().getEditableText().toString())
                    && newPwdInput != null && StringUtils.isNotEmpty(newPwdInput.getEditText().getEditableText().toString())
                    && captchaItem != null && StringUtils.isNotEmpty(captchaItem.getEditString())) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }

    }

    /**
     * Holds the three edit texts in on-screen order so ensureUI can bind each to SoftInputScroller
     * in one loop.
     */
    private List<EditText> inputFields = new ArrayList<EditText>();

    /**
     * Builds the form. Listeners and the bridge must be set up before refreshCaptcha and showing
     * the keyboard, because the captcha callback and the watchers touch these fields.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        // Without arguments the left title button keeps whatever visibility the base style gave
        // it.
        if (getArguments() != null) {
            hideBackButtonValue = getArguments().getString("hidebackbutton");
            if ("1".equals(hideBackButtonValue)) {
                titleView.setLeftVisible(false);
            } else {
                titleView.setLeftVisible(true);
            }

        }

        View content = inflater.inflate(R.layout.fragment_loginpwd_modify_with_oldpwd, null);
        // Tapping empty space in the content or the title bar hides the soft keyboard.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 点击后隐藏输入法
                SoftInputManage.hideKeyboard(getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 点击后隐藏输入法
                SoftInputManage.hideKeyboard(getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        container.addView(content);

        oldPwdInput = (PwdInputLayout) content.findViewById(R.id.login_pwd_reset_old);
        oldPwdInput.getEditText().addTextChangedListener(new ConfirmButtonWatcher());
        inputFields.add(oldPwdInput.getEditText());

        newPwdInput = (PwdInputLayout) content.findViewById(R.id.login_pwd_reset_new);
        newPwdInput.getEditText().addTextChangedListener(new ConfirmButtonWatcher());
        inputFields.add(newPwdInput.getEditText());

        captchaItem = (BasicEditItem) content.findViewById(R.id.login_pwd_reset_code);
        captchaItem.getEditText().addTextChangedListener(new ConfirmButtonWatcher());
        inputFields.add(captchaItem.getEditText());

        confirmButton = (Button) content.findViewById(R.id.btn_login_pwd_confirm);
        confirmButton.setOnClickListener(this);
        // Starts disabled because all fields are empty at this point; the watchers enable it
        // later.
        confirmButton.setEnabled(false);

        titleView.setTitle("修改登录密码");
        captchaImage = (ImageView) content.findViewById(R.id.iv_login_pwd_reset);
        captchaImage.setOnClickListener(this);
        progressBar = (ProgressBar) content.findViewById(R.id.pb_login_pwd_reset);
        // Pads the captcha label to 5 characters, presumably to line it up with the password
        // labels.
        ViewUtils.padTextToLength(captchaItem.getTitleView(), 5);

        rsaWebView = (WebView) content.findViewById(R.id.wv_tp_rsawebview);
        rsaWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be on because JsBridge does the encryption inside this WebView.
        rsaWebView.getSettings().setJavaScriptEnabled(true);
        rsaWebView.setWebViewClient(new WebViewClient());

        rsaBridge = new JsBridge(rsaWebView, new JsBridge.JsCallback() {

            @Override
            public void onResult(String encryptedStr, String id) {
                // The id is the tag passed to encrypt in onClick, which lets two results arriving
                // separately fill the right field; any other id changes nothing but still reaches
                // the completeness check.
                switch (id) {
                    case "oldPwd":
                        oldPassword = encryptedStr;
                        break;
                    case "newPwd":
                        newPassword = encryptedStr;
                        break;
                }
                // submit once both passwords have been encrypted
                if (StringUtils.isNotEmpty(oldPassword) && StringUtils.isNotEmpty(newPassword)) {
                    submitPasswordReset();
                }
            }
        });


        // Loads the first captcha immediately so the user can fill all three fields.
        refreshCaptcha();
        InputMethodUtil.showSoftInput(oldPwdInput.getEditText());

        // Binds each field with the confirm button and a 20 dp offset converted to pixels.
        for (int i = 0; i < inputFields.size(); i++) {
            SoftInputScroller.bind(inputFields.get(i), confirmButton, DensityUtil.dpToPx(20.0F));
        }
    }

    /**
     * Sends the two encrypted passwords and the captcha to LoginApi.modifyLoginPassword and routes
     * the result to the success or failure handler below.
     */
    private void submitPasswordReset() {

        startProgress();
        JSONObject param = new JSONObject();
        try {
            param.put("loginPassword", oldPassword);
            param.put("newLoginPassword", newPassword);
            // The captcha is trimmed and lowercased, so "AbC " is sent as "abc".
            param.put("imageCheckCode", captchaItem.getEditText().getText().toString().trim().toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // param is always a JSONObject here, so it is serialised through
        // NBSJSONObjectInstrumentation.toString before UrlBuilder.buildParams.
        ApiClient
                .requestAs(LoginApi.class, ApiClient.ResponseType.Json)
                .modifyLoginPassword(UrlBuilder.buildParams(!(param instanceof JSONObject) ? param.toString()
                                : NBSJSONObjectInstrumentation.toString(param)),
                        new ResponseCallback(getActivity()) {
                            @Override
                            public void onMappSuccess(JsonModel data, ResponseInfo info) {
                                handleResetSuccess((LoginPwdResetResultDataModel) data, info);
                            }

                            @Override
                            public void onMappFailure(JsonModel data, ResponseInfo info) {
                                handleResetFailure((LoginPwdResetResultDataModel) data, info);
                            }

                            public void handleResetSuccess(LoginPwdResetResultDataModel result, ResponseInfo info) {
                                LoginPwdModifyWithOldPwdFragment.this.closeProgress();
                                Toasts.showTextFor("登录密码修改成功", 3000);
                                // In hidden-back mode a non-empty force-modify flag on the global
                                // user is cleared, since the required change has now been made.
                                if ("1".equals(hideBackButtonValue)) {
                                    if (!TextUtils.isEmpty(GlobalApp.user.getForceModifyFlag())) {
                                        GlobalApp.user.setForceModifyFlag("");
                                    }
                                }

                                // Navigation waits 3000 ms, matching the toast length, so the
                                // message shows before the single back step.
                                backTask = new BackNavigationTask();
                                oldPwdInput.postDelayed(backTask, 3000L);
                            }

                            public void handleResetFailure(LoginPwdResetResultDataModel result, ResponseInfo info) {
                                // On failure code "98" the stale captcha text is cleared and a new
                                // image requested; on any other code the fields are left as they
                                // are.
                                if ("98".equals(info.getCode())) {
                                    captchaItem.getEditText().setText("");
                                    refreshCaptcha();
                                }
                                LoginPwdModifyWithOldPwdFragment.this.closeProgress();
                            }

                            @Override
                            public void afterResponse() {
                                super.afterResponse();
                                // closeProgress also runs here after either handler, so the
                                // spinner is hidden whatever the outcome.
                                LoginPwdModifyWithOldPwdFragment.this.closeProgress();
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_login_pwd_confirm) {
            SoftInputManage.hideKeyboard(getActivity());
            // Local checks run before any encryption; on failure no request is made and a toast
            // explains the first rule broken.
            if (validateNewPassword()) {
                oldPassword = "";
                newPassword = "";

                // The two encrypt calls complete through the bridge callback in ensureUI, which
                // submits only after both tagged results are stored.
                rsaBridge.encrypt(oldPwdInput.getEditText().getEditableText().toString(), "oldPwd");
                rsaBridge.encrypt(newPwdInput.getEditText().getEditableText().toString(), "newPwd");

            } else {
                showValidationError();
            }
        } else if (id == R.id.iv_login_pwd_reset) {
            // Tapping the captcha image clears the typed code and swaps the image for the progress
            // bar until refreshCaptcha's callback swaps them back.
            captchaItem.getEditText().setText("");
            captchaItem.requestFocus();
            progressBar.setVisibility(View.VISIBLE);
            captchaImage.setVisibility(View.GONE);
            refreshCaptcha();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Fetches a "modifypassword" captcha bitmap, logs an analytics event for the outcome and shows
     * either the bitmap or a refresh icon, which can be tapped to retry.
     */
    private void refreshCaptcha() {
        ApiClient.requestAs(NetworkSync.DEFAULT_HOST, LoginApi.class, ApiClient.ResponseType.Bitmap)
                .getCaptchaImage("modifypassword", new ImageCallback() {
                    @Override
                    public void onImageLoaded(String url, Bitmap result, NetResponse response) {
                        boolean isSuccess = true;

                        // Status -101 gets its own event, and because -101 is not 200 the non-200
                        // event below is also sent.
                        if (response.getStatusCode() == -101) {
                            AnalyticsTracker
                                    .sendEvent("修改登录密码验证码", "网络异常", null, null);
                        }
                        if (response.getStatusCode() != 200) {
                            isSuccess = false;
                            AnalyticsTracker
                                    .sendEvent("修改登录密码验证码", "http非200", null, null);
                        } else {
                            AnalyticsTracker.sendEvent("修改登录密码验证码", "成功", null, null);
                        }
                        captchaImage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // A 200 response with a null bitmap is also treated as failure.
                        if (!isSuccess || result == null) {
                            Toasts.showText("网络连接有问题，请检查手机是否联网");
                            captchaImage.setImageResource(R.drawable.validator_refresh);
                        } else {
                            captchaImage.setImageBitmap(result);
                        }

                    }
                });
    }

    /**
     * Returns true only if the new password is 6 to 16 characters, contains no space and passes
     * StringUtils.isValidPassword; checks run in that order and the first failure sets
     * validationError.
     */
    private boolean validateNewPassword() {

        boolean result = false;
        String newPassowrdStr = newPwdInput.getEditText().getEditableText().toString();

        // Length is tested first, so "ab c" reports code 8 rather than 7, while "abc 1234" (8
        // characters) reports 7.
        if (newPassowrdStr.length() < 6 || newPassowrdStr.length() > 16) {
            validationError = 8;
            newPwdInput.requestFocus();
        } else if (newPassowrdStr.contains(" ")) {
            validationError = 7;
            newPwdInput.requestFocus();
        } else if (!StringUtils.isValidPassword(newPassowrdStr)) {
            validationError = 9;
            newPwdInput.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Shows the message matching validationError; codes other than 8, 7 and 9 show nothing.
     */
    private void showValidationError() {
        switch (validationError) {
            case 8:
                AlertHelper.showToast("新登录密码必须为6～16位字符");
                break;

            case 7:
                AlertHelper.showToast("新登录密码不能包含空格");
                break;
            case 9:
                AlertHelper.showToast("新登录密码至少包含数字、字母（区分大小写）、符号中的2种");
                break;
        }
    }

    /**
     * Hides the keyboard when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        SoftInputManage.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels a pending back navigation so it cannot run against a destroyed fragment.
        oldPwdInput.removeCallbacks(backTask);
    }

    /**
     * Performs one back step through BackStackManager with the fragment's current activity.
     */
    class BackNavigationTask implements Runnable {

        @Override
        public void run() {
            BackStackManager.handleBack(getActivity(), BackModel.of("BACK").setBackCount(1));
        }
    }

    /**
     * Returns true only in hidden-back mode; otherwise it returns false.
     */
    @Override
    public boolean onKeyBack(boolean isSwipe) {
        boolean result = "1".equals(hideBackButtonValue) ? true : false;
        return result;
    }
}
