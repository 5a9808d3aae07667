/*
 * Base for bank-card change screens: on creation it reads the OTP configuration and account ids
 * from the fragment arguments, then offers input checks that show a toast and return false on bad
 * input. Passwords are encrypted through a JavaScript bridge on a transparent WebView. Subclasses
 * must call initWebView with their inflated layout before rsaPwd, and get the encrypted text later
 * through rsaPwdComplete rather than as a return value. onDestroy releases the WebView.
 */
package com.garrira.android.authentication;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.rsa.JsBridge;

import service.garrira.controller.LuwaViewController;

public abstract class BaseChangeBankCardFragment extends LuwaViewController {

    /**
     * Set only when otpConfig is present; otherwise it stays null.
     */
    String dynamicType;
    GarriraJsonObject otpConfig;
    protected String checkBankAccountId,bankAccountId,cardPurposeList;
    private WebView rsaWebView;
    private JsBridge rsaPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "otpconfig" entry leaves otpConfig null, and checkOtpSwitch then allows
            // the change.
            otpConfig = bundle.getParcelable("otpconfig");
            if(otpConfig != null){
                dynamicType = otpConfig.getStringValue("dynamicType");
            }
            checkBankAccountId = bundle.getString("checkBankAccountId");
            bankAccountId = bundle.getString("bankAccountId");
            cardPurposeList = bundle.getString("cardPurposeList");
        }
    }

    // When the OTP switch is off, shows an alert and goes back unless the alert was dismissed (action 8).
    public boolean checkOtpSwitch(){
        // Only the exact string "0" blocks the change. onCreate leaves otpConfig null when the
        // arguments or their "otpconfig" entry are missing; the change is then allowed.
        if(otpConfig != null && "0".equals(otpConfig.getStringValue("otpSwitchFlag"))){
            AlertHelper.create(getActivity()).setMessage("暂时无法更换银行卡，请稍后再试").setPositiveButton("确定").setActionListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int actionCode) {
                    if(actionCode != 8){
                        BackModel model = new BackModel().setTag("BACK").setOffset(0);
                        BackStackManager.goBack(getActivity(), model);
                    }}}).show();
            // Returns at once while the alert is still showing; any navigation back happens later
            // in the alert callback.
            return false;
        }else{
            return true;
        }
    }

    @Override
    public String getScreenName() {
        return "bind_change";
    }

    public void initWebView(View view) {
        rsaWebView = (WebView) view.findViewById(R.id.rsawebview);
        rsaWebView.setBackgroundColor(Color.TRANSPARENT);
        rsaWebView.getSettings().setJavaScriptEnabled(true);
        rsaWebView.setWebViewClient(new WebViewClient());
        // Only the encrypted string is passed on to subclasses; the callback's random value is
        // dropped.
        rsaPasswordView = new JsBridge(rsaWebView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String encrypto, String random) {
                rsaPwdComplete(encrypto);
            }
        });
    }

    public void rsaPwd(String pwd){
        // rsaPasswordView is null until initWebView has run, so calling this first fails; the
        // result arrives asynchronously in rsaPwdComplete.
        rsaPasswordView.encrypt(pwd);
    }

    public abstract void rsaPwdComplete(String encrypt);

    /**
     * Checks only emptiness and length, not digits: "abcdefg" passes, while "123456" fails because
     * it is not exactly 7 characters.
     */
    public boolean validateCode(String code){
        if(StringUtils.isEmpty(code)){
            Toasts.show("请输入手机动态码");
            return false;
        }else if(code.length() != 7){
            Toasts.show("手机动态码为7位数");
            return false;
        }
        return true;
    }

    /**
     * Only rejects an empty password; there is no length or format rule.
     */
    public boolean validatePwd(String pwd){
        if(StringUtils.isEmpty(pwd)){
            Toasts.show("请输入交易密码");
            return false;
        }
        return true;
    }

    /**
     * OTP token codes must be exactly 6 characters, one shorter than the dynamic code checked by
     * validateCode.
     */
    public boolean validateOTPCode(String code){
        if(StringUtils.isEmpty(code)){
            Toasts.show("请输入手机令牌码");
            return false;
        }else if (code.length() != 6){
            Toasts.show("手机令牌码为6位数");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.releaseWebView(rsaWebView,false);
    }
}
