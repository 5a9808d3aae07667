/*
 * Runs the last step of a login password reset: it takes a new password, checks it locally, sends
 * it through a WebView-backed JsBridge for encryption and submits the result. Control flows in
 * this order: the confirm click runs checkPassword, then rsaBridge.encrypt; the bridge's onResult
 * callback calls submitPassword, which calls resetLoginPwd. On success the user is told and taken
 * to login; on failure only the progress closes. onCreate sets FLAG_SECURE on the host window and
 * a back model that targets LoginFragment.TAG.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.entity.user.LoginPwdResetResultDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import common.util.SoftInputManage;

public class LoginPwdResetThiStepFragment extends GarriraBaseUIFragment implements View.OnClickListener, PwdInputLayout.OnEditTextChangedListener {

    /**
     * Hosts the JavaScript that JsBridge runs; JavaScript is enabled and a plain WebViewClient
     * keeps page loads inside this view.
     */
    private WebView webView;

    private JsBridge rsaBridge;

    /** 新密码 */
    private PwdInputLayout pwdInput;

    /**
     * Written by checkPassword and read by showInputError: 1 is empty, 3 contains a space, 4 is a
     * length outside 6–16, and 5 fails StringUtils.isStrongPassword.
     */
    private int errorType = 0;

    private Button confirmButton;

    private boolean confirmStep = false;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("重置登录密码");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        View v = inflater.inflate(R.layout.fragment_loginpwd_reset, null);
        container.addView(v);
        pwdInput = (PwdInputLayout) v.findViewById(R.id.pwd_retrieve_current);
        pwdInput.setOnEditTextChangedListener(this);
        confirmButton = (Button) v.findViewById(R.id.btn_pwd_retrieve_confirm);
        confirmButton.setOnClickListener(this);
        webView = (WebView) v.findViewById(R.id.wv_tp_rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // The bridge returns its output in result, which becomes the password sent to the server;
        // the second argument is ignored.
        rsaBridge = new JsBridge(webView, new JsBridge.JsCallback() {

            @Override
            public void onResult(String result, String string2) {
                LoginPwdResetThiStepFragment.this.submitPassword(result);

            }
        });
        InputMethodUtil.showSoftInput(pwdInput.getEditText());
        pwdInput.toggleVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        this.getActivity().getWindow().addFlags(LayoutParams.FLAG_SECURE);
        // Back navigation uses a custom tag pointing at LoginFragment.TAG with refresh model 1.
        setBackModel(new BackModel().setCustomTag(true).setBackTag(LoginFragment.TAG).setRefreshModel(1));
    }

    private void submitPassword(String pwd) {
        startProgress();
        // stepId is taken from the arguments of the earlier step; pwd is the bridge's output, not
        // the typed text.
        String paramdemo = "{'stepId':'%s' , 'password':'%s' }";
        String param = String.format(paramdemo, getArguments().getString("stepId"), pwd);
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).resetLoginPwd(UrlBuilder.buildParams(param),
                new ResponseCallback(getActivity()) {

                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                        handleFailure((LoginPwdResetResultDataModel) jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                        handleSuccess((LoginPwdResetResultDataModel) jsonModel, info);
                    }

                    public void handleSuccess(LoginPwdResetResultDataModel response, ResponseInfo info) {
                        LoginPwdResetThiStepFragment.this.closeProgress();
                        Toasts.showText("登录密码重置成功");
                        // On success the user sees a toast and is sent to login with null extras.
                        RouteFacade.goLogin(LoginPwdResetThiStepFragment.this.getActivity(), null, null);
                    }

                    public void handleFailure(LoginPwdResetResultDataModel response, ResponseInfo info) {
                        // On failure only the progress is closed; the typed password stays in
                        // place for another try.
                        LoginPwdResetThiStepFragment.this.closeProgress();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_pwd_retrieve_confirm) {
            SoftInputManage.hideKeyboard(getActivity());
            // Encryption finishes asynchronously; the request is made in the bridge callback, not
            // here.
            if (checkPassword()) {
                // 可提交
                rsaBridge.encrypt(pwdInput.getEditTextString());
            }
            else {
                showInputError();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Rules are checked in order and only the first failure is reported, with focus moved back to
     * the input each time. For example, "abc 123" gives 3 even though its length is valid, and
     * "abc12" (5 characters) gives 4.
     */
    private boolean checkPassword() {
        boolean result = false;
        String pwd = pwdInput.getEditTextString();
        if (StringUtils.isEmpty(pwd)) {
            this.errorType = 1;
            pwdInput.requestFocus();
        }
        else {
            if (pwd.contains(" ")) {
                this.errorType = 3;
                pwdInput.requestFocus();
            }
            else if (pwd.length() < 6 || pwd.length() > 16) {
                this.errorType = 4;
                pwdInput.requestFocus();
            }
            else if (!StringUtils.isStrongPassword(pwd)) {
                this.errorType = 5;
                pwdInput.requestFocus();
            }
            else
                result = true;
        }
        return result;
    }

    private void showInputError() {
        // Codes without a case here, including the initial 0, show nothing.
        switch (errorType) {
            case 1:
                AlertHelper.showToast("请填写新登录密码");
                break;
            case 3:
                AlertHelper.showToast("登录密码不能包含空格");
                break;
            case 4:
                AlertHelper.showToast("登录密码必须为6~16位字符");
                break;
            case 5:
                AlertHelper.showToast("登录密码至少包含数字、字母（区分大小写）、符号中的2种");
                break;
        }
    }

    @Override
    public void onEditChanged(boolean show, boolean edited, Object tag) {
        // The button's enabled state mirrors the show flag from PwdInputLayout; edited and tag are
        // ignored.
        confirmButton.setEnabled(show);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment pauses.
        SoftInputManage.hideKeyboard(getActivity());
    }

    @Override
    public String getScreenName() {
        return "pwd_login_refix3";
    }
}
