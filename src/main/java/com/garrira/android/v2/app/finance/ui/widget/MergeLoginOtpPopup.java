/*
 * Builds a full-screen popup for entering an OTP code when binding or registering an account,
 * shows it only after the OTP verify-info request reports that OTP is on, then submits the code
 * together with the stored credentials. Call readArguments before showPopup, because showPopup
 * hands the stored bundle to MergeLoginOTPHelper. Call setParentView before verification succeeds,
 * because the window is shown at that view. bindType "login" sends the bind request and any other
 * value sends the register request; on success both close the popup and jump to
 * BindSuccessFragment, except for register result "0803". The PopupWindow is kept in a static
 * field shared by all instances.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginBindJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginRegisterJsonModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.MergeLoginOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.user.ui.fragment.mergelogin.BindSuccessFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.app.other.request.MergeLoginRequests;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public class MergeLoginOtpPopup implements View.OnClickListener, MergeLoginOTPHelper.SendFailCallback {

    private Bundle arguments;
    private String token;
    private String password;
    private String username;
    private String bindType;
    private String alias;
    private String confirmCancel;
    private String from;
    private View contentView;
    private OnPopupCloseListener closeListener;
    Activity activity;
    /**
     * Static, so a later showPopup on any instance replaces this window, and dismissPopup acts on
     * whichever window was built last. It is set back to null after each dismissal.
     */
    private static PopupWindow popupWindow = null;
    private BasicEditItem codeItem;
    private EditText codeInput;
    private MergeLoginOTPHelper otpHelper;
    private TextView backButton;
    private Button sendButton;
    private View parentView;
    private LinearLayout container;

    public MergeLoginOtpPopup(Activity activity) {
        this.activity = activity;
    }

    public void showPopup() {
        contentView = activity.getLayoutInflater().inflate(R.layout.merge_login_otp_popupwindow, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Back closes the popup but returns false, so the key event is not consumed and keeps
        // going. The listener fires on both key down and key up; the second dismissPopup call does
        // nothing because the field is already null.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dismissPopup();
                }
                return false;
            }
        });

        codeItem = (BasicEditItem) contentView.findViewById(R.id.code);
        codeInput = codeItem.getEditText();
        // Phone input type brings up the digit and phone-symbol keyboard for the code.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);

        backButton = (TextView) contentView.findViewById(R.id.backButton);
        backButton.setTypeface(GlobalApp.iconFont);
        backButton.setOnClickListener(this);

        sendButton = (Button) contentView.findViewById(R.id.btn_otp_send);
        sendButton.setOnClickListener(this);

        container = (LinearLayout) contentView.findViewById(R.id.merge_log_otp_container);
        // Taps on the container background hide the soft keyboard (see onClick).
        container.setOnClickListener(this);

        //创建popWindow
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The window is built here but not shown. It appears only after verify info succeeds.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout mode overrides the absolute sizes set above, so the window lays out at full
        // width and content height.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimationSlideVertical);
        // Touches outside the window do not close it; only back, the back button, a send failure
        // or a request result close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        // setInfo reads the bundle stored by readArguments; without that earlier call it receives
        // null.
        otpHelper = new MergeLoginOTPHelper(activity, contentView.findViewById(R.id.otp_root_view));
        otpHelper.setInfo(arguments);
        otpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
            @Override
            public void onVerifyInfoSuccess(OTPUserVerifyDataModel model) {
                // Any flag other than "0", null included, shows the popup, because
                // "0".equals(null) is false. A "0" flag leaves the window built but never shown.
                if (!"0".equals(model.otpSwitchFlag)) {
                    popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    EventTracker.trackEvent("translucence_container_no");
                    // Dims the activity window to half opacity behind the popup; dismissPopup
                    // restores it to 1.
                    setWindowAlpha(0.5f);
                    sendButton.setEnabled(true);
                }
            }
        });
        // Send failures come back through onSendFail, which closes the popup.
        otpHelper.setSendFailCallback(this);
        otpHelper.sendGetOTPVerifyInfo(false);
    }

    public void dismissPopup() {
        // The guard makes repeated calls harmless: the first call nulls the field and later calls
        // skip everything. The close listener is told before the window is dismissed.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (closeListener != null) {
                closeListener.onPopupDismiss();
            }
            popupWindow.setAnimationStyle(1);
            // Undoes the 0.5 dimming applied when the popup was shown.
            setWindowAlpha(1f);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.backButton) {
            dismissPopup();
        } else if (id == R.id.btn_otp_send) {

            GarriraUtils.postDoubleClick(activity, 500);

            // If the helper rejects the entered code, the method stops here, and the trace exit is
            // called first so every trace enter still has its matching exit.
            if (!otpHelper.validateOTPCode()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            submitOtp();
        } else if (id == R.id.merge_log_otp_container) {
            InputMethodUtil.hideSoftInput(codeInput);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds a JSON body by hand from the stored arguments and the typed code, then sends the bind
     * request for bindType "login" and the register request otherwise. Both responses close the
     * popup on code "1111" before the normal callbacks run.
     */
    private void submitOtp() {
        if ("login".equals(bindType)) {
            String bodyString;
            // confirmCancel goes into the body only when it is non-empty; otherwise the four-field
            // form below is used.
            if (StringUtils.isNotEmpty(confirmCancel)){
                // Each value passes through toJsonString, so quotes and backslashes are escaped.
                // Example: a username a"b goes out as "a\"b".
                bodyString = String.format("{\"token\":%s , \"username\":%s, \"password\":%s, \"otpCode\":%s, \"confirmCancel\":%s}",
                        toJsonString(token), toJsonString(username), toJsonString(password), toJsonString(codeInput.getText().toString()), toJsonString(confirmCancel));
            }else{
                bodyString = String.format("{\"token\":%s , \"username\":%s, \"password\":%s, \"otpCode\":%s}", toJsonString(token), toJsonString(username), toJsonString(password), toJsonString(codeInput.getText().toString()));
            }
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setShowLoading(true);
            loadingOptions.setActivity(activity);

            MergeLoginRequests.requestBind(bodyString, new ResponseCallback<MergeLoginBindJsonModel>(loadingOptions) {
                @Override
                protected boolean beforeOnMappCallback(MergeLoginBindJsonModel o, ResponseCallback.ResponseInfo responseInfo) {
                    // Response code "1111" closes the popup at this point; the method returns
                    // false in every case.
                    if (responseInfo.getCode().equals("1111")) {
                        dismissPopup();
                    }
                    return false;
                }

                // A failure leaves the popup open with the typed code still in place, unless
                // "1111" has already closed it.
                @Override
                public void onMappFailure(MergeLoginBindJsonModel o, ResponseCallback.ResponseInfo i) {

                }

                @Override
                public void onMappSuccess(MergeLoginBindJsonModel o, ResponseCallback.ResponseInfo i) {
                    // Passes username and alias as "luname" and "alias" extras to the success
                    // screen.
                    dismissPopup();

                    Bundle bundle = new Bundle();
                    bundle.putString("luname", username);
                    bundle.putString("alias", alias);
                    JumpRouter.with(activity).withExtras(bundle).jump(BindSuccessFragment.class);
                }
            });
        } else {
            // The register body names the password field "pwd", not "password", and never includes
            // confirmCancel.
            String bodyString = String.format("{\"token\":%s , \"username\":%s, \"pwd\":%s, \"otpCode\":%s}", toJsonString(token), toJsonString(username), toJsonString(password), toJsonString(codeInput.getText().toString()));
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setShowLoading(true);
            loadingOptions.setActivity(activity);

            MergeLoginRequests.requestRegister(bodyString, new ResponseCallback<MergeLoginRegisterJsonModel>(loadingOptions) {
                @Override
                protected boolean beforeOnMappCallback(MergeLoginRegisterJsonModel o, ResponseCallback.ResponseInfo responseInfo) {
                    if (responseInfo.getCode().equals("1111")) {
                        dismissPopup();
                    }
                    return false;
                }

                @Override
                public void onMappFailure(MergeLoginRegisterJsonModel o, ResponseCallback.ResponseInfo i) {
                }

                @Override
                public void onMappSuccess(MergeLoginRegisterJsonModel o, ResponseCallback.ResponseInfo i) {
                    // Result "0803" shows an alert instead of jumping. It uses the text after the
                    // delimiter in the response message, or the fixed message "该用户名已存在" when that
                    // text is empty, and only button index 2 closes the popup.
                    if ("0803".equals(o.resultId)) {
                        AlertHelper.newBuilder(activity)
                                .setMessage(StringUtils.isEmpty(LoginUrlHelper.parseSuffixAfterDelimiter(i.getMessage())) ? "该用户名已存在" : LoginUrlHelper.parseSuffixAfterDelimiter(i.getMessage()))
                                .setButtons((CharSequence) "确定")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int whichButton) {
                                        switch (whichButton) {
                                            case 2:
                                                dismissPopup();
                                                break;
                                        }
                                    }
                                })
                                .show();
                    } else { //注册登录成功
                        dismissPopup();

                        Bundle bundle = new Bundle();
                        bundle.putString("luname", username);
                        bundle.putString("alias", alias);
                        JumpRouter.with(activity).withExtras(bundle).jump(BindSuccessFragment.class);
                    }
                }
            });
        }

    }

    /**
     * Must run before showPopup. It copies the values under the keys "token", "pswd", "luname",
     * "bindtype", "alias", "confirmCancel" and "from" into fields, and a missing key leaves its
     * field null.
     */
    public void readArguments(Bundle argument) {
        this.arguments = argument;

        token = this.arguments.getString("token");
        password = this.arguments.getString("pswd");
        username = this.arguments.getString("luname");
        bindType = this.arguments.getString("bindtype");
        alias = this.arguments.getString("alias");
        confirmCancel = this.arguments.getString("confirmCancel");
        from = this.arguments.getString("from");
    }

    private void setWindowAlpha(float alpha) {
        // The attributes are changed and then written back with setAttributes, because the new
        // alpha only takes effect on the window once they are set again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    // 转义为带引号的 JSON 字符串, null 保持为 "null"
    private static String toJsonString(String value) {
        // Example: a null value becomes the text null and goes out as the quoted string "null",
        // not a JSON null.
        return JSONObject.quote(String.valueOf(value));
    }

    public interface OnPopupCloseListener {
        void onPopupDismiss();
    }

    @Override
    public void onSendFail() {
        dismissPopup();
    }

    public void setCloseListener(OnPopupCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
