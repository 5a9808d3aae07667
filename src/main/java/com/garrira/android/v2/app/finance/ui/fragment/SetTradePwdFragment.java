/*
 * Screen for setting the trading password. onCreateView copies the flags built by createArguments
 * into fields, then initViews builds the UI: the OTP section and its helper exist only when
 * needOtp is set, and the confirm button is enabled only while the input is non-empty. A click
 * validates the input, then passes the plain text to JsBridge.submit. Its callback receives the
 * encoded password, builds a JSON body from either the OTP fields or the flow fields, and posts it
 * through ProductInvestApi.setTradePassword. On success it updates the cached user's
 * trading-password status, shows a toast and schedules popBackTask two seconds later; onDestroy
 * cancels that task.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.ProductInvestApi;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.SetTradePwdResultModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.SetTradePwdOTPHelper;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.codec.UrlBuilder;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTradePwdFragment extends GarriraBaseFragmentV2 {

    private TitleView titleView;
    private View otpRootView;
    private View tipLayout;

    private Button confirmButton;
    private PwdInputLayout pwdInput;
    private SetTradePwdOTPHelper otpHelper;
    private JsBridge submitHelper;

    private boolean needOtp;
    private String flowId;
    private boolean checkChinaPay;

    private boolean fromAssetControl;
    private boolean isNameAuthentication;

    /**
     * Each key written here is read back under the same string in onCreateView, so a key changed
     * in one place must be changed in the other.
     */
    public static Bundle createArguments(boolean needOtp, String flowId, boolean checkChinaPay, boolean fromAssetControl, boolean isnameAuthentication) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needOtp", needOtp);
        bundle.putString("flowId", flowId);
        bundle.putBoolean("checkChinaPay", checkChinaPay);
        bundle.putBoolean("fromAssetControl", fromAssetControl);
        bundle.putBoolean("isNameauthentication", isnameAuthentication);
        return bundle;
    }

    @Override
    public String getScreenName() {
        // needOtp is only set in onCreateView, so before that the field is false and the non-OTP
        // name is returned.
        return needOtp ? "set_tradingpwd_OTP_set" : "set_tradingpwd_set";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments the flags stay false and flowId stays null. With arguments but no
        // "needOtp" key, needOtp defaults to true, so the OTP flow is shown.
        if (arguments != null) {
            needOtp = arguments.getBoolean("needOtp", true);
            flowId = arguments.getString("flowId");
            checkChinaPay = arguments.getBoolean("checkChinaPay", false);
            fromAssetControl = arguments.getBoolean("fromAssetControl", false);
            isNameAuthentication = arguments.getBoolean("isNameauthentication", false);
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_set_trade_pwd, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_view);
        otpRootView = view.findViewById(R.id.otp_root_view);
        tipLayout = view.findViewById(R.id.tip_layout);

        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        pwdInput = (PwdInputLayout) view.findViewById(R.id.input_et);
        titleView.setTitle("设置交易密码");
        ViewUtils.setTitleBarStyle(getActivity(), titleView, true);

        // otpHelper is created only on the OTP path; elsewhere it stays null, which isOtpValid
        // treats as valid.
        if (needOtp) {
            otpHelper = new SetTradePwdOTPHelper(getActivity(), otpRootView);
            otpHelper.sendGetOTPVerifyInfo(false);

            // The tip appears only on the OTP path with name authentication. Tapping it opens
            // ManualServiceSelectFragment in ManualServiceActivity with "createTradePwd",
            // "changePhoneNum" and the current user id, using FLAG_ACTIVITY_SINGLE_TOP.
            if (isNameAuthentication) {
                tipLayout.setVisibility(View.VISIBLE);
                tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpRouter.with(getActivity())
                                .withArguments(ManualServiceSelectFragment.createArguments("createTradePwd", "changePhoneNum", GlobalApp.user.getUserId()))
                                .withFragment(ManualServiceSelectFragment.class).startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });
            } else {
                tipLayout.setVisibility(View.GONE);
            }
        } else {
            otpRootView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        }
        // The button starts disabled and is toggled by the watcher below, which re-reads the edit
        // text on every change.
        confirmButton.setEnabled(false);
        pwdInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(pwdInput.getEditText().getText().toString())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitHelper is assigned later in this method, but a click can only happen after
                // initViews returns, so it is set by then.
                if (validateInput()) {
                    submitHelper.submit(pwdInput.getEditText().getText().toString());
                }
            }
        });

        // The callback gets pwdcode and encodeString; only pwdcode is sent as the password.
        submitHelper = new JsBridge(getActivity(), new JsBridge.JsCallback() {
            @Override
            public void onResult(String pwdcode, String encodeString) {
                trackEvent("confirm");
                LoadingHelper.getInstance().show(SetTradePwdFragment.this.getActivity());
                JSONObject jsObj = new JSONObject();
                try {
                    // Exactly one branch adds extra fields: the OTP code and type when needOtp is
                    // set, otherwise the edition, flowId and checkChinaPay when flowId is
                    // non-empty. In any other case only the password is sent.
                    if (needOtp) {
                        jsObj.put("otp", otpHelper.getOtpCode());
                        jsObj.put("otpType", otpHelper.getOtpType());
                    } else if (StringUtils.isNotEmpty(flowId)) {
                        jsObj.put("edition", "2");
                        jsObj.put("flowId", flowId);
                        // Putting a null value removes the key from the JSONObject, so
                        // checkChinaPay is sent as "1" when true and left out entirely when false.
                        jsObj.put("checkChinaPay", checkChinaPay ? "1" : null);
                    }
                    jsObj.put("password", pwdcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both outcomes cast the response to SetTradePwdResultModel before handling it.
                ApiClient.requestAs(ProductInvestApi.class, ApiClient.ResponseType.Json).setTradePassword(UrlBuilder.buildJsonParams(jsObj), new ResponseCallback(SetTradePwdFragment.this.getActivity()) {

                    @Override
                    public void onMappFailure(JsonModel responseJson, ResponseInfo info) {
                        handleFailure((SetTradePwdResultModel) responseJson, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel responseJson, ResponseInfo info) {
                        handleSuccess((SetTradePwdResultModel) responseJson, info);
                    }

                    public void handleSuccess(SetTradePwdResultModel responseJson, ResponseInfo info) {
                        // The status is copied only when the response data and the cached user
                        // info both exist; the toast and the scheduled pop happen either way.
                        if (responseJson != null && responseJson.data != null) {
                            if (GlobalApp.user.getUserInfo() != null) {
                                GlobalApp.user.getUserInfo().setTradingPasswordStatus(responseJson.data.tradingPasswordStatus);
                            }
                        }
                        Toasts.showText("交易密码设置成功");
                        // Waits 2000 ms so the toast is visible before leaving the screen.
                        SetTradePwdFragment.this.postRunable(popBackTask, 2000);
                    }

                    public void handleFailure(SetTradePwdResultModel responseJson, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        super.afterResponse();
                        // Dismisses the loading indicator shown when the callback started.
                        LoadingHelper.getInstance().dismiss(SetTradePwdFragment.this.getActivity());
                    }
                });
            }
        });
    }

    /**
     * With fromAssetControl the back model is "finishActivity", otherwise "BACK"; both pop one
     * entry.
     */
    private Runnable popBackTask = new Runnable() {
        @Override
        public void run() {
            if (fromAssetControl) {
                BackStackManager.handleBack(getActivity(), new BackModel("finishActivity").setPopCount(1));
            } else {
                BackStackManager.handleBack(getActivity(), new BackModel("BACK").setPopCount(1));
            }
        }
    };

    private void trackEvent(String title) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", "set_tradingpwd");
        map.put("title", title);
        EventTracker.trackEvent(map);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending pop so it cannot run against a destroyed fragment.
        cancleRunable(popBackTask);
        super.onDestroy();
    }


    /**
     * A null helper counts as valid, so the non-OTP flow skips the OTP check.
     */
    private boolean isOtpValid() {
        return otpHelper == null || otpHelper.validateOTPCode();
    }


    /**
     * Checks run in order and the first failure shows its toast and returns false: OTP, spaces,
     * length 6 to 16, then strength. "abc 12345" fails on the space before its length is checked,
     * and "ab12" fails on length. If pwdInput is null, only the OTP check applies.
     */
    private boolean validateInput() {
        if (needOtp && !isOtpValid()) {
            return false;
        }

        if (pwdInput != null) {
            String txt = pwdInput.getEditTextString();
            if (txt.contains(" ")) {
                AlertHelper.showToast("交易密码不能包含空格");
                return false;
            } else if (txt.length() < 6 || txt.length() > 16) {
                AlertHelper.showToast("交易密码必须为6~16位字符");
                return false;
            } else if (!StringUtils.isStrongPassword(txt)) {
                AlertHelper.showToast("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
                return false;
            }
        }

        return true;
    }
}
