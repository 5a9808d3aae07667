/*
 * First step of quick registration: it collects a phone number, asks the server whether the number
 * is already registered, and routes by the answer. ensureUI inflates the layout, wires the views
 * and creates the RegisterHelper. The next button runs checkPhoneNumber, which hands the params
 * and this fragment to RegisterHelper.checkIsRegistered, and onCheckRegisterResult acts on the
 * returned status. The image captcha row starts hidden and appears only when a "-1" reply sets
 * needImageCode. Showing it fetches a fresh image, and tapping the image fetches another; a "0"
 * reply opens step two with the phone under "mobileNo".
 */
package com.garrira.android.activity.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrira.android.analytics.EventReporter;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.entity.other.CheckIsRegisterDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.register.RegisterHelper;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.callback.ImageCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegisterFragmentStep1 extends GarriraBaseUIFragment implements View.OnClickListener {

    private BasicEditItem phoneInput;
    private BasicEditItem codeInput;
    private LinearLayout verifyCodeLayout;
    private Button nextButton;
    private ImageView captchaImage;
    private ProgressBar progressBar;
    private View verifyCodeLine;
    private RegisterHelper registerPresenter;
    /**
     * Holds the phone and captcha EditTexts; initViews fills it, then styleEditTexts binds each
     * one.
     */
    private List<EditText> editTexts = new ArrayList<>();

    @Override
    public String getScreenName() {
        return "quickregister1";
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup root) {
        View rootView = inflater.inflate(R.layout.fragment_fast_register_step1, null);
        root.addView(rootView);
        initTitleBar();
        initViews(rootView);
        registerPresenter = new RegisterHelper();
        // Runs after initViews, so editTexts already contains both fields.
        styleEditTexts();
    }

    private void initViews(View rootView) {
        phoneInput = (BasicEditItem) rootView.findViewById(R.id.fast_register_phone);
        codeInput = (BasicEditItem) rootView.findViewById(R.id.fast_register_code);
        editTexts.add(phoneInput.getEditText());
        editTexts.add(codeInput.getEditText());
        verifyCodeLayout = (LinearLayout) rootView.findViewById(R.id.fast_register_verify_code);
        captchaImage = (ImageView) rootView.findViewById(R.id.fast_register_iv);
        captchaImage.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fast_register_pb);
        nextButton = (Button) rootView.findViewById(R.id.fast_register_next);
        nextButton.setOnClickListener(this);
        verifyCodeLine = rootView.findViewById(R.id.fast_register_verify_code_line);
        // Returning false lets the touch continue to the child views after the keyboard is hidden.
        rootView.findViewById(R.id.fast_register_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        rootView.findViewById(R.id.fast_register_gologin).setOnClickListener(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hideKeyboard();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Starts with the captcha row hidden and no captcha request; a later server reply decides
        // whether one is needed.
        setVerifyCodeVisible(false);
    }

    private void initTitleBar() {
        titleView.setTitle("快速注册");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getResources()).setText(getString(R.string.alertclose));
    }

    private void styleEditTexts() {
        if (editTexts != null && editTexts.size() > 0) {
            for (EditText editText : editTexts) {
                // Each field is bound to the next button with a 20dp value converted to pixels.
                SoftInputScroller.bind(editText, nextButton, DensityUtil.dipToPixels(20.0F));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.fast_register_next) {
            checkPhoneNumber();
            // The event is reported on every tap, even when checkPhoneNumber rejects the input and
            // sends nothing.
            EventReporter.reportEvent("quickregister1", "next", "quickregister2");
        } else if (v.getId() == R.id.fast_register_gologin) {
            LoginNavigator.openLoginPage(getActivity(), true);
            EventReporter.reportEvent("quickregister1", "Tologin", "pnologin");
        } else if (v.getId() == R.id.fast_register_iv) {
            refreshCaptcha();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Checks run in order: empty, length not 11, then GarriraUtils.isMobileNumber. Each failure
     * toasts and returns without a request. The image code is required and sent only while
     * verifyCodeLayout is visible.
     */
    private void checkPhoneNumber() {
        if (phoneInput != null) {
            String phone = phoneInput.getEditText().getEditableText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toasts.showText("请输入手机号");
                return;
            }
            if (phone.length() != 11) {
                Toasts.showText("手机号为11位有效数字");
                return;
            }
            if (!GarriraUtils.isMobileNumber(phone)) {
                Toasts.showText("请输入正确手机号");
                return;
            }
            String validateCode = null;
            // Whether verifyCodeLayout is visible decides if a code is required; while it is
            // hidden, validateCode stays null and no inputValue is sent.
            if (codeInput != null && verifyCodeLayout.getVisibility() == View.VISIBLE) {
                validateCode = codeInput.getEditText().getEditableText().toString();
                if (TextUtils.isEmpty(validateCode)) {
                    Toasts.showText("请输入验证码");
                    return;
                }
            }
            JSONObject params = new JSONObject();
            // A JSONException is only printed, so the check request still goes out with whatever
            // fields were put before the failure.
            try {
                params.put("newPhoneNum", phone);
                params.put("guid", GlobalApp.user.getGuid());
                if (codeInput != null && verifyCodeLayout.getVisibility() == View.VISIBLE) {
                    params.put("inputValue", validateCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            registerPresenter.checkIsRegistered(params, this);
        }
    }

    /**
     * Routes by result.status. "0" opens step two with the typed phone, "1" sends the user to
     * phone login, "2" offers username login, "-1" shows or hides the captcha row and shows any
     * server message, and "-2" reports a wrong or expired captcha. A null or unknown status
     * matches no branch, because each test calls equals on the constant, so nothing happens.
     */
    public void onCheckRegisterResult(CheckIsRegisterDataModel result) {
        if ("0".equals(result.status)) {
            Bundle bundle = new Bundle();
            // The phone is read again from the field, not from the value checkPhoneNumber
            // validated, so step two receives whatever the field holds now.
            bundle.putString("mobileNo", phoneInput.getEditText().getEditableText().toString());
            JumpRouter.from(getActivity()).withExtras(bundle).start(FastRegisterFragmentStep2.class);
        } else if ("1".equals(result.status)) {
            Toasts.showTextFor("该手机号已绑定过，请登录", 1500);
            // Receives the same 1500 used for the toast's duration. The runnable stores phone mode
            // and the typed number in LoginPrefs before opening the login page.
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_PHONE);
                    LoginPrefs.setInputPhone(phoneInput.getEditText().getEditableText().toString());
                    LoginNavigator.openLoginPage(getActivity(), true);
                }
            }, 1500L);
        } else if ("2".equals(result.status)) {
            AlertHelper.newBuilder(getActivity())
                    .setMessage("该手机号关联了多个账户\n请使用用户名登录")
                    .setButtons("取消", "用户名登录")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alertDialogBuilder, int flag) {
                            // Only flag 4 stores username mode, marks setLastHasNotInputInfo("1")
                            // and opens login; any other flag does nothing here.
                            if (flag == 4) {
                                LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_USERNAME);
                                LoginPrefs.setLastHasNotInputInfo("1");
                                LoginNavigator.openLoginPage(getActivity(), true);
                            }
                        }
                    }).show();
        } else if ("-1".equals(result.status)) {
            // A false needImageCode hides the row again, so the next check sends no inputValue;
            // true shows the row and requests a new image.
            setVerifyCodeVisible(result.needImageCode);
            if (!TextUtils.isEmpty(result.message)) {
                ResponseHandler.create(getActivity(), 1).showMessage(result.message);
            }
        } else if ("-2".equals(result.status)) {
            AlertHelper.newBuilder(getActivity()).setMessage("验证码错误或过期").setButtons((CharSequence) "确定").setListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder alertDialogBuilder, int action) {
                    // Every action except 8 fetches a new captcha, which also clears the typed
                    // code.
                    if (action != 8) {
                        refreshCaptcha();
                    }
                }
            }).show();
        }
    }

    /**
     * Clears the old code and swaps the image for the spinner until the callback calls
     * showCaptcha. A missing response or a status other than 200 shows the fallback drawable
     * instead, and tapping that image calls this method again.
     */
    private void refreshCaptcha() {
        codeInput.setEditText("");
        codeInput.clearFocus();
        captchaImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.requestAs(NetworkSync.HOST, LoginApi.class, ApiClient.ResponseType.Bitmap)
                .request("registerLogin", new ImageCallback() {
                    @Override
                    public void onImageLoaded(String param, Bitmap result, NetResponse info) {
                        if (info != null && info.getStatusCode() == 200) {
                            showCaptcha(result);
                        } else {
                            showCaptcha(null);
                        }
                    }
                });
    }

    /**
     * Always restores the image and hides the spinner, so the loading state ends on success and on
     * failure alike.
     */
    private void showCaptcha(Bitmap result) {
        captchaImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (result == null) {
            captchaImage.setImageResource(R.drawable.validator_refresh_otp);
        } else {
            captchaImage.setImageBitmap(result);
        }
    }

    private void setVerifyCodeVisible(boolean visible) {
        verifyCodeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        verifyCodeLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
        // The next button sits 30dp below the captcha row when it is shown and 50dp below
        // otherwise.
        layoutParams.topMargin = visible ? DensityUtil.dipToPixels(30.0F) : DensityUtil.dipToPixels(50.0F);
        if (visible) {
            // A new image is requested each time the row is shown, including on repeated "-1"
            // replies.
            refreshCaptcha();
        }
    }

    @Override
    public void onDetach() {
        // Hides the keyboard before super.onDetach, while getActivity can still return the
        // activity.
        hideKeyboard();
        super.onDetach();
    }

    private void hideKeyboard() {
        // With no activity or no focused view there is no window token to use, so nothing happens.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
    }
}
