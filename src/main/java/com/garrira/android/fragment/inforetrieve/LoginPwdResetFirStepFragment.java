/*
 * Runs the first step of a login password reset: it collects a phone number, an ID number and an
 * image captcha, checks them locally and sends them to the server for verification. ensureUI wires
 * the views and text watchers and loads the first captcha. Next stays disabled until InputWatcher
 * sees the required fields filled. On Next, checkInput either records an errorType that
 * showInputError turns into a toast, or lets submitValidation post the request. The server's reply
 * routes the user to manual service, to an OTP step for one verification type, or to a screen
 * listing several types. Captcha results and refresh requests reach the views as messages on the
 * shared handler.
 */
package com.garrira.android.fragment.inforetrieve;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.LuFormSection;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.entity.user.ValidationUserNamePhoneDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.TextPadUtil;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceModifyPhoneFragment;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.ImageCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/***
 * 重置登录密码第一步：输入手机号、身份证和图片验证码
 */
public class LoginPwdResetFirStepFragment extends GarriraBaseUIFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /** 手机号码 */
    private BasicEditItem phoneItem;

    /** 身份证 */
    private BasicEditItem idNoItem;

    /**验证码*/
    private BasicEditItem codeItem;

    /**
     * Its visibility decides whether a captcha is required, both in checkInput and in
     * InputWatcher.
     */
    private LuFormSection codeSection;

    /** 验证图片 */
    private ImageView codeImage;

    /** 进度视图 */
    private ProgressBar codeProgress;

    /** 下一步 */
    private Button nextButton;

    /**
     * Written by checkInput when it returns false and read by showInputError: 3 is an empty phone,
     * 6 is a phone that is not 11 digits, 4 is a missing captcha and 7 is a bad captcha format.
     * checkInput does not reset it on success, so it only means something right after a false
     * result.
     */
    private int errorType = 0;

    /**
     * Created without a Looper argument, so it runs messages on the looper of the thread that
     * constructs the fragment. Message codes: 1 shows the bitmap carried in obj, 8 shows the
     * refresh icon, 18 reloads the captcha, and 16 and 17 open the OTP step.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoginPwdResetFirStepFragment.this.showCaptcha((Bitmap) msg.obj);
                    break;

                case 8:
                    LoginPwdResetFirStepFragment.this.showCaptcha((Bitmap) null);
                    break;
                case 16:
                    // stepId comes from msg.obj. The phone is masked to its first three and last
                    // four digits, so 12345678901 becomes 123****8901.
                    final Bundle bundle = new Bundle();
                    bundle.putString("stepId", (String) msg.obj);
                    String mobileNo = phoneItem.getEditString();
                    // The masked number is added only for an 11-character phone; otherwise the
                    // bundle has no mobileNo.
                    if (StringUtils.isNotEmpty(mobileNo) && mobileNo.length() == 11) {
                        bundle.putString("mobileNo", mobileNo.substring(0, 3) + "****" + mobileNo.substring(7, 11));
                    }
                    LoginPwdResetFirStepFragment.this.goToOtpStep(bundle);
                    break;
                case 17:
                    // Case 17 passes the message's data bundle to the OTP step unchanged.
                    LoginPwdResetFirStepFragment.this.goToOtpStep(msg.getData());
                    break;
                // 获取图片校验码
                case 18:
                    LoginPwdResetFirStepFragment.this.refreshCaptcha();
                    break;
            }
        }
    };

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("重置登录密码");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Inflated with no parent; it is attached explicitly by container.addView further down.
        View v = inflater.inflate(R.layout.fragment_pwd_retrieve, null);
        codeSection = (LuFormSection) v.findViewById(R.id.retrieve_code_layout);

        // 输入手机号
        phoneItem = (BasicEditItem) v.findViewById(R.id.login_pwd_retrieve_phone);
        // Gives a numeric keyboard only; checkInput still enforces exactly 11 digits.
        phoneItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The tag, stored under the view's own id key, lets the shared InputWatcher tell which
        // field changed.
        phoneItem.getEditText().setTag(R.id.login_pwd_retrieve_phone, "PHONEEDITTEXT");
        phoneItem.getEditText().addTextChangedListener(new InputWatcher(phoneItem.getEditText()));
        TextPadUtil.padText(phoneItem.getTitleView(), 4);
        phoneItem.requestFocus();

        // 身份证
        idNoItem = (BasicEditItem) v.findViewById(R.id.login_pwd_retrieve_id);
        // The ID field has no watcher, so editing it does not change whether Next is enabled, and
        // checkInput never inspects it.
        idNoItem.getEditText().setTag(R.id.login_pwd_retrieve_id, "IDEDITTEXT");

        // 验证码
        codeItem = (BasicEditItem) v.findViewById(R.id.login_pwd_retrieve_code);
        // The watcher reads the tag only when text changes, so setting the tag after adding the
        // listener still works.
        codeItem.getEditText().addTextChangedListener(new InputWatcher(codeItem.getEditText()));
        codeItem.getEditText().setTag(R.id.login_pwd_retrieve_code, "CODEEDITTEXT");
        TextPadUtil.padText(codeItem.getTitleView(), 4);

        codeImage = (ImageView) v.findViewById(R.id.iv_login_pwd_retrieve);
        codeProgress = (ProgressBar) v.findViewById(R.id.pb_login_pwd_retrieve);
        nextButton = (Button) v.findViewById(R.id.btn_login_pwd_next);
        codeImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts disabled; InputWatcher enables it once the required fields have text.
        nextButton.setEnabled(false);
        ((TextView) v.findViewById(R.id.modify_phone_no)).setOnClickListener(this);
        // Tapping empty space in the layout dismisses the keyboard.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hideSoftInput();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        container.addView(v);
        // The first captcha loads as soon as the form is built; refreshCaptcha also clears any
        // typed captcha.
        refreshCaptcha();
        InputMethodUtil.showSoftInput(phoneItem.getEditText());
    }

    @Override
    public boolean onKeyBack(boolean fromTitleBar) {
        // The keyboard is hidden before the base class handles back.
        hideSoftInput();
        return super.onKeyBack(fromTitleBar);
    }

    private void hideSoftInput() {
        // getActivity() is null once the fragment is detached, and getCurrentFocus() is null when
        // no view has focus; both are checked before asking for a window token.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // 点击下一步
        if (id == R.id.btn_login_pwd_next) {
            // The keyboard is hidden first, whether or not the input passes.
            hideSoftInput();
            if (checkInput()) {
                submitValidation();
            } else {
                showInputError();
            }
        }
        // 点击验证码热区
        else if (id == R.id.iv_login_pwd_retrieve) {
            // Tapping the image reloads the captcha. This is also how the user retries after
            // showCaptcha has shown the refresh drawable.
            refreshCaptcha();
        }
        // 修改绑定手机号方式
        else if (id == R.id.modify_phone_no) {
            // Opens the modify-phone flow inside ManualServiceActivity with
            // FLAG_ACTIVITY_SINGLE_TOP. It passes a fixed JSON argument and "resetLoginPwd" as the
            // source.
            JumpRouter.with(getActivity()).withArguments(ManualServiceModifyPhoneFragment.buildArguments("{\"changePhoneNum\":\"1\"}", "resetLoginPwd"))
                    .withFragment(ManualServiceModifyPhoneFragment.class).startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /***
     * 校验输入的手机号和验证码
     */
    private boolean checkInput() {
        // Rules are checked in order and the first failure wins: an empty phone gives 3; anything
        // other than exactly 11 digits gives 6 (for example the 10-digit "1234567890"); a visible
        // captcha section with an empty captcha gives 4; a visible section whose captcha is not
        // all letters and digits gives 7 (for example "ab-1"). When the section is hidden, the
        // captcha is not checked at all.
        boolean result = false;
        String phoneNum = this.phoneItem.getEditString();//手机号
        final String userCode = this.codeItem.getEditString();//用户输入的验证码
        if (StringUtils.isEmpty(phoneNum)) {
            errorType = 3;
        }
        else if (!phoneNum.matches("\\d{11}")) {
            errorType = 6;
        }

        else {
            // 需要检测验证码
            if (codeSection.getVisibility() == View.VISIBLE && StringUtils.isEmpty(userCode)) {
                errorType = 4;
            }
            else {
                // matches() must cover the whole string, so "[a-zA-Z0-9]*$" accepts only letters
                // and digits.
                if (codeSection.getVisibility() != View.VISIBLE || userCode.matches("[a-zA-Z0-9]*$")) {

                    result = true;
                }
                else
                    errorType = 7;// 验证码格式错误
            }
        }
        return result;
    }

    private void submitValidation() {
        // The progress shown here is closed in both handleSuccess and handleFailure.
        startProgress();
        // 准备参数
        final String idNo = idNoItem.getEditString();
        // Builds a JSON string holding the ID number, the typed captcha as inputValue, the device
        // serial from GlobalApp.user, the phone, and fixed source, terminal and version values.
        // UrlBuilder.buildParams then turns it into request parameters.
        String paramStr = String.format("{\"idNo\":\"%s\",\"inputValue\":\"%s\",\"source\":\"findpwd\"," + "\"mobileSerial\":\"%s\",\"phoneNum\":\"%s\",\"terminal\":\"%s\",\"version\":\"%s\"}", idNo,
                codeItem.getEditString(), GlobalApp.user.getMobileSerial(), phoneItem.getEditString(), "2", "1");

        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).validateUserNamePhone(UrlBuilder.buildParams(paramStr),
                new ResponseCallback(getActivity()) {

                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                        // Both callbacks cast the model to ValidationUserNamePhoneDataModel, the
                        // type this endpoint's reply is handled as.
                        handleFailure((ValidationUserNamePhoneDataModel) jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                        handleSuccess((ValidationUserNamePhoneDataModel) jsonModel, info);
                    }

                    public void handleSuccess(ValidationUserNamePhoneDataModel response, ResponseInfo info) {
                        LoginPwdResetFirStepFragment.this.closeProgress();
                        // With a null response, only the progress is closed and the user stays on
                        // this screen.
                        if (response != null) {
                            // A non-empty type means the server picked one method. "6" opens
                            // manual service selection for response.userName; any other type opens
                            // the OTP second step with stepId, type, phone and idNo.
                            if (StringUtils.isNotEmpty(response.type)) {
                                if ("6".equals(response.type)) {
                                    JumpRouter.with(LoginPwdResetFirStepFragment.this.getActivity()).withArguments(ManualServiceSelectFragment.buildArguments("resetLoginPwd", "findLoginPassword", response.userName))
                                            .withFragment(ManualServiceSelectFragment.class).startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                                else {
                                    Bundle params = new Bundle();
                                    params.putString("stepId", response.stepId);
                                    params.putString("type", response.type);
                                    params.putString("phone", response.phoneNo);
                                    params.putString("idNo", idNo);
                                    JumpRouter.with(LoginPwdResetFirStepFragment.this.getActivity()).withArguments(params).showFragment(LoginPwdResetOTPSecStepFragment.class);
                                }
                            }
                            else {
                                // 进入多种验证方式选择页面
                                if (response.safeVerifyTypeList != null && response.safeVerifyTypeList.size() > 0) {
                                    Bundle paramsBundle = new Bundle();
                                    paramsBundle.putString("userName", response.userName);
                                    paramsBundle.putString("stepId", response.stepId);
                                    paramsBundle.putParcelable("safeVerifyTypeList", response);
                                    paramsBundle.putString("phone", response.phoneNo);
                                    paramsBundle.putString("idNo", idNo);
                                    String mobileNo = LoginPwdResetFirStepFragment.this.phoneItem.getEditString();
                                    if (StringUtils.isNotEmpty(mobileNo) && mobileNo.length() == 11) {
                                        paramsBundle.putString("mobileNo", mobileNo.substring(0, 3) + "****" + mobileNo.substring(7, 11));
                                    }
                                    JumpRouter.with(LoginPwdResetFirStepFragment.this.getActivity()).withArguments(paramsBundle).showFragment(LoginPwdResetSafeTypeSelSecStepFragment.class);
                                }
                            }
                        }
                    }

                    public void handleFailure(ValidationUserNamePhoneDataModel response, ResponseInfo info) {
                        LoginPwdResetFirStepFragment.this.closeProgress();
                        // 返回码为03时刷新图片验证码
                        if (info.getResultCode().equals("03")) {
                            LoginPwdResetFirStepFragment.this.handler.sendEmptyMessage(18);
                        }
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "pwd_login_refix";
    }

    private class InputWatcher implements TextWatcher {
        /**
         * The field this watcher belongs to; its tags decide which branch of afterTextChanged
         * runs.
         */
        EditText editText;

        public InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For the phone field, Next is enabled when the phone has text and either the captcha
            // section is not visible or the captcha already has text. For example, phone "1" with
            // an empty captcha and a visible section keeps Next disabled.
            if ("PHONEEDITTEXT".equals(editText.getTag(R.id.login_pwd_retrieve_phone))) {
                // 需要检测验证码
                if (s != null && s.length() > 0 && (codeSection.getVisibility() != View.VISIBLE || codeItem.getEditString().length() > 0)) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
            }
            else if ("CODEEDITTEXT".equals(editText.getTag(R.id.login_pwd_retrieve_code))) {
                // For the captcha field, Next needs both the captcha and the phone to be
                // non-empty, whatever the section's visibility.
                if (s != null && s.length() > 0 && phoneItem != null && phoneItem.getEditString().length() > 0) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * 显示图片或如果未获取到图片提示刷新
     * 
     * @param bitmap
     */
    private void showCaptcha(Bitmap bitmap) {
        // The spinner is hidden and the image shown in both cases; a null bitmap shows a refresh
        // drawable that the user can tap to retry.
        codeImage.setVisibility(View.VISIBLE);
        codeProgress.setVisibility(View.GONE);
        if (bitmap == null) {
            codeImage.setImageResource(R.drawable.validator_refresh_otp);
        }
        else {
            codeImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 显示图片验证码
     */
    private void refreshCaptcha() {
        // Clears the old captcha text and swaps the image for the spinner until the handler
        // receives message 1 or 8.
        codeItem.setEditText("");
        codeImage.setVisibility(View.GONE);
        codeProgress.setVisibility(View.VISIBLE);
        ApiClient.requestAs(NetworkSync.DEFAULT, LoginApi.class, ApiClient.ResponseType.Bitmap).loadCaptchaImage("findpwd", new ImageCallback() {
            @Override
            public void onImageResult(String tag_, Bitmap response, NetResponse info) {
                // A null info or any status other than 200 sends message 8. Otherwise the bitmap
                // travels in message 1, and showCaptcha still falls back to the refresh drawable
                // if that bitmap is null.
                if (info == null || info.getStatusCode() != 200) {
                    handler.sendEmptyMessage(8);
                }
                else {
                    Message m = Message.obtain();
                    m.obj = response;
                    m.what = 1;
                    handler.sendMessage(m);
                }
            }
        });
    }

    /***
     * 携带参数进入OTP验证页面
     * 
     * @param bundle
     */
    private void goToOtpStep(Bundle bundle) {
        // Routed through this fragment rather than its activity, showing TradePwdResetOTPFragment
        // with the given arguments.
        JumpRouter.with(this).withArguments(bundle).showFragment(TradePwdResetOTPFragment.class);
    }

    /***
     * 根据错误类型提示信息
     */
    private void showInputError() {
        // Values with no case here, including the initial 0, show nothing.
        switch (errorType) {
            case 3:
                AlertHelper.showToast("请填写手机号码");
                break;
            case 4:
                AlertHelper.showToast("请填写验证码");
                break;
            case 6:
                AlertHelper.showToast("手机号码为11位有效数字");
                break;
            case 7:
                AlertHelper.showToast("验证码格式错误");
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
