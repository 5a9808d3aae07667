/*
 * Lets the user confirm a bank card change with a trading password and an SMS one-time code, then
 * sends the request tagged UrlBuilder.codeM3014. ensureUI builds the form and has
 * ChangeBankCardOTPHelper fetch the OTP info. A confirm click checks the password and then the
 * code, and passes the password to the parent's rsaPwd. rsaPwdComplete moves to the UI thread to
 * run cancelBank, which posts the request. onReceiveData handles the reply for that tag and uses
 * cardPurposeList to pick the next screen.
 */
package com.garrira.android.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garrira.android.R;
import com.garrira.android.activity.InvestPrepareActivityV2;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.util.otp.ChangeBankCardOTPHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

public class ChangeBankCardOTPFragment extends BaseChangeBankCardFragment {

    private ChangeBankCardOTPHelper otpHelper;
    BasicEditPasswordItem passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording, and hides the window in the
        // recent-apps preview, while the password and code are on screen.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public String getIocString(String id) {
        LuwaViewModel luwaViewModel = new LuwaViewModel();
        // setDefaultValue runs first so every field has a default, and the three lines below then
        // override only the navigation bar style, the title and pullMode.
        luwaViewModel.setDefaultValue();
        luwaViewModel.naviBarStyle = "1";
        luwaViewModel.naviBarTitle = "更换银行卡";
        luwaViewModel.pullMode = "-1";
        return luwaViewModel.toControllerJsonString();
    }

    @Override
    public void refreshData(LuJson json, String tag) {

    }

    @Override
    public void pullFromEndData(LuJson json, String tag) {

    }

    @Override
    public void onReceiveData(String resp, String requestTag, boolean refreshed) {
        // parse2 ties the reply to its request tag. A reply that is not a success is dropped here,
        // so a failed request neither navigates nor closes the screen.
        GarriraMappJson garriraMappJson = GarriraMappJson.parse2(requestTag, resp);
        if (garriraMappJson.isSuccess()) {

            if (UrlBuilder.codeM3014.equals(requestTag)) {//删除银行卡
                // An empty or "1" cardPurposeList saves bind status "-1" and returns to
                // InvestPrepareActivityV2. CLEAR_TOP with SINGLE_TOP reuses an existing instance
                // of that activity and drops the activities above it, and then this activity
                // finishes. Any other value goes back to the "add_bank_card_fragment" tag with
                // refresh model 1.
                if (StringUtils.isEmpty(cardPurposeList) || "1".equals(cardPurposeList)) {
                    CardBindStatusUpdater.saveCardBindStatus("-1");
                    JumpRouter.from(this).launchWithFlags(InvestPrepareActivityV2.class,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().finish();
                } else {//杀自己界面
                    BackStackManager.handleBack(getActivity(), new BackModel()
                                    .setCustomTag(true)
                                    .setBackTag("add_bank_card_fragment")
                                    .setRefreshModel(1)
                    );
                }
            }
        }

    }


    @Override
    public void ensureUI(ViewGroup root) {
        // The layout is inflated with attachToRoot false and then added by hand. It is set
        // INVISIBLE, which keeps its layout space, and no code in this class makes it visible
        // again.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.change_bank_card_otp_fragment, root, false);
        root.addView(rootView);
        initWebView(root);
        rootView.setVisibility(View.INVISIBLE);
        this.passwordInput = (BasicEditPasswordItem) rootView.findViewById(R.id.pwd);
        // The helper gets its root layout and OTP view before sendGetOTPVerifyInfo(true), so the
        // views exist when the OTP info request starts.
        otpHelper = new ChangeBankCardOTPHelper(getActivity(), rootView.findViewById(R.id.change_bank_card_root_ll), false);
        otpHelper.setOtpView(rootView);
        otpHelper.sendGetOTPVerifyInfo(true);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        ViewUtils.setTitleBarStyle(getActivity(), titleView, true);

    }

    @Override
    public void onClick(View v) {
        // onClickEventEnter is paired with onClickEventExit on each return path, including both
        // early returns below. A new early return needs its own exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_confirm) {

            String pwdStr = this.passwordInput.getEditString();
            // The password is checked before the OTP code, and a bad password puts focus back in
            // its field. rsaPwd runs only when both checks pass.
            if (!validatePwd(pwdStr)) {
                this.passwordInput.getEditText().requestFocus();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (!otpHelper.validateOTPCode()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            rsaPwd(pwdStr); // 转发至父类加密密码
        } else {
            super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 子类实现rsa加密完成
    @Override
    public void rsaPwdComplete(final String rsaPwd) {
        // 加密完成后当前线程UI线程
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelBank(rsaPwd);
            }
        });
    }

    // 发送杀卡短信报文提交
    void cancelBank(final String rsaPwd) {

        // The code is read from the helper again at send time. If it is empty, the method returns
        // with no request and no message, even though the password was already encrypted.
        final String phoneCheckCode = otpHelper.getOtpCode();

        if (StringUtils.isEmpty(phoneCheckCode)) {
            return;
        }

        final GarriraMappJson garriraMappJson = new GarriraMappJson();
        garriraMappJson.putString("phoneCheckCode", phoneCheckCode);
        garriraMappJson.putString("otpType", otpHelper.getOtpType());
        // tradingPassword carries the value passed to rsaPwdComplete, and otpType comes from the
        // helper together with the code.
        garriraMappJson.putString("tradingPassword", rsaPwd);
        garriraMappJson.putString("bankAccountId", bankAccountId);
        LuwaRequestModel luwaRequestModel = new LuwaRequestModel();
        luwaRequestModel.url = "/mapp/service/private";
        // methodName names the request, is the key for the post data and is the tag onReceiveData
        // compares. Changing it in one place only would stop the reply branch from firing.
        luwaRequestModel.methodName = UrlBuilder.codeM3014;
        luwaRequestModel.isShowLoading = "2";
        luwaRequestModel.method = "post";
        luwaRequestModel.setPostData(luwaRequestModel.methodName, garriraMappJson.toJsonString());
        httpRequest().requestByRequestModel(luwaRequestModel);

    }

}
