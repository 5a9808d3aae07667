/*
 * Lets the user enter a new phone number and an OTP, then submits both, together with the flowId
 * from the arguments, through PhoneChangeService. ensureUI wires the views and creates a
 * ModifyPhoneOTPHelper, which uses this fragment as its ParamGetter for the send parameters and
 * for whether sending is allowed. The confirm button is enabled only while both fields have text.
 * A click checks the phone field, then the OTP, before submitting, and success shows a toast and
 * finishes the activity after a delay.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.ModifyPhoneOTPHelper;
import com.garrira.android.v2.app.myaccount.service.PhoneChangeService;
import com.garrira.android.v2.base.net.model.JsonModel;

public class ModifyPhoneNumFragment extends GarriraBaseUIFragment implements View.OnClickListener,ModifyPhoneOTPHelper.ParamGetter{
    private BasicEditItem phoneInput;
    private Button confirmButton;
    /**
     * Read from the "flowId" argument in onCreate, null when no arguments were given, and passed
     * unchanged to updatePhone.
     */
    private String flowId;
    private PhoneChangeService phoneModifier;
    private ModifyPhoneOTPHelper otpHelper;

    /**
     * The key written here must match the one onCreate reads back.
     */
    public static Bundle createArguments(String flowId) {
        Bundle arguments = new Bundle();
        arguments.putString("flowId",flowId);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneModifier = new PhoneChangeService();
        Bundle arguments = getArguments();
        if(arguments != null) {
            flowId = arguments.getString("flowId");
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null container, inflate attaches the layout and returns the container, so
        // later lookups search from it.
        View rootView = inflater.inflate(R.layout.fragment_modify_phone_num, container);
        // Tapping the background hides the keyboard; it is skipped when nothing has focus, because
        // there is no window token then.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(
                        getActivity().getCurrentFocus().getWindowToken());
                }
            }
        });

        phoneInput = (BasicEditItem) rootView.findViewById(R.id.new_phone);
        phoneInput.requestFocus();
        InputMethodUtil.showSoftInput(phoneInput.getEditText());
        // Limits the keyboard to digits; content is still checked only for emptiness.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone text must be non-blank after trim, and the OTP field must be
                // non-empty, for confirm to be enabled. This watcher reads otpHelper and
                // confirmButton, which are assigned further down, so both must exist before the
                // first text change.
                if (s != null && s.toString().trim().length() > 0 && StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The helper asks this fragment, through getMobileNo and canSend, for the number and for
        // whether a send may go ahead.
        otpHelper = new ModifyPhoneOTPHelper(getActivity(), rootView, false);
        otpHelper.setParamGetter(this);
        otpHelper.sendGetOTPVerifyInfo(true);

        otpHelper.getOTPViewHolder().otpInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher from the OTP side: any OTP text plus a non-empty phone
                // string enables confirm.
                if (s.length() > 0 && StringUtils.isNotEmpty(phoneInput.getEditString())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("修改手机号码");
    }

    private void submitPhoneChange() {
        // Submits only once ensureUI has created the helper and input; onCreate has already
        // created phoneModifier.
        if (this.phoneModifier != null && this.otpHelper != null && this.phoneInput != null) {
            this.phoneModifier.updatePhone(otpHelper.getOtpCode(), flowId, phoneInput.getEditString(),
                    new PhoneChangeService.PhoneChangeCallback<JsonModel, Activity>() {
                        @Override
                        public void onResult(JsonModel jsonModel, boolean hasSubmit) {
                            Toasts.showText("手机号码修改成功");
                            // The activity is captured now so that the delayed task does not call
                            // getActivity after the fragment may have detached.
                            final Activity activity = ModifyPhoneNumFragment.this.getActivity();
                            postRunable(new Runnable() {
                                @Override
                                public void run() {
                                    // Finishes only an activity that still exists and is not
                                    // already finishing.
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }
                            }, 3000);
                        }

                        @Override
                        public Activity getActivity() {
                            return ModifyPhoneNumFragment.this.getActivity();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // The "finish" action is tracked on every click, before the view id is checked.
        EventTracker.trackAction(getScreenName(), "finish", null);
        if (v.getId() == R.id.btn_confirm) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodUtil.hideSoftInputToken(
                    getActivity().getCurrentFocus().getWindowToken());
            }

            // The phone is checked first, so an empty number stops the click before the OTP is
            // validated; the change is submitted only when both pass.
            if (validatePhoneInput()) {
                if (otpHelper.validateOTPCode()) {
                    submitPhoneChange();
                }
            }
        }
    }

    @Override
    public String getMobileNo() {
        String phoneNo = phoneInput.getEditString();
        // For example, phone "123" with text OTP gives
        // {"isVoiceOTP":"false","mobileNo":"123","sendType":"CHANGE_PHONE_NO"}.
        String param = String.format("{\"isVoiceOTP\":\"%s\",\"mobileNo\":\"%s\",\"sendType\":\"CHANGE_PHONE_NO\"}",
                otpHelper.isVoiceOTP() ? "true" : "false", phoneNo);
        return param;
    }

    @Override
    public String getFragmentName() {
        return "ModifyPhoneNumFragment";
    }

    private boolean validatePhoneInput() {
        boolean isValidate = true;
        // Only emptiness is checked, and a failed check also shows the prompt toast, so callers of
        // canSend show it too.
        if (StringUtils.isEmpty(phoneInput.getEditString())) {
            Toasts.showText("请输入新手机号");
            isValidate = false;
        }

        return isValidate;
    }

    @Override
    public boolean canSend() {
        return validatePhoneInput();
    }

    @Override
    public String getScreenName() {
        return "change_tel_set";
    }

    @Override
    public boolean onKeyBack(boolean result) {
        // Hides the keyboard before the base class handles the back key, using the same focus
        // check as the other handlers.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(
                getActivity().getCurrentFocus().getWindowToken());
        }

        return super.onKeyBack(result);
    }
}
