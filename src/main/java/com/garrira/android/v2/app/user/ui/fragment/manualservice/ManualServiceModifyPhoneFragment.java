/*
 * Collects the data for changing the bound phone number and drives the manual-service flow that
 * follows. Logged-out users must enter an ID number, old phone and new phone; logged-in users
 * enter only the new phone. Four text watchers recompute whether confirm is enabled, and
 * ModifyPhoneOTPHelper sends and validates the code, calling back into getMobileNo and canSend
 * through ParamGetter. Confirm runs checkInputs and OTP validation, calls changePhone, keeps the
 * returned userName and flowId, and uploads a JSON payload built from them. The upload result
 * either opens ManualServiceUploadFragment directly or launches the ChinaPay activity, whose
 * result is read in onResume, may be confirmed with payUnionResult, and then decides the payResult
 * code passed to that fragment.
 */
package com.garrira.android.v2.app.user.ui.fragment.manualservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.DebugConfig;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.url.xml.XmlElement;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.user.ManualServiceChangePhoneModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.ModifyPhoneOTPHelper;
import com.garrira.android.v2.app.user.navigation.ManualServiceApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ManualServiceModifyPhoneFragment extends GarriraBaseUIFragment implements ModifyPhoneOTPHelper.ParamGetter {
    /**
     * The ID card and old phone fields are shown, and their text sent, only when the user is
     * logged out.
     */
    private BasicEditItem idCardItem;
    private BasicEditItem oldPhoneItem;
    private BasicEditItem newPhoneItem;
    private Button confirmButton;
    private ManualServiceApi service;
    private ModifyPhoneOTPHelper otpHelper;
    /**
     * userName and flowId are set only by a successful changePhone. They are then reused for the
     * upload payload, queryPayResult and openUploadFragment.
     */
    private String userName;
    private String flowId;
    /**
     * purposeJson and entry come from the arguments. When purposeJson is non-empty it is the base
     * object into which flowId, userName and entry are merged.
     */
    private String purposeJson;
    private String entry;
    /**
     * Stays null until an upload succeeds. onResume uses it to decide whether a ChinaPay result
     * should be read.
     */
    private ManualServiceUploadModel uploadModel;

    /**
     * Same bundle as createArguments; both write the keys that onCreate reads back.
     */
    public static Bundle buildArguments(String purposeJson, String entry) {
        return createArguments(purposeJson, entry);
    }

    public static Bundle createArguments(String purposeJson, String entry) {
        Bundle b = new Bundle();
        b.putString("purposeJson", purposeJson);
        b.putString("entry", entry);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave purposeJson and entry null; the upload payload then falls back
        // to its fixed template.
        Bundle b = getArguments();
        if (b != null) {
            purposeJson = b.getString("purposeJson");
            entry = b.getString("entry");
        }
        service = new ManualServiceApi();
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_manual_service_change_phone, container);
        // Tapping empty space on the page hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
            }
        });
        View safeLayout = rootView.findViewById(R.id.safe_layout);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("修改绑定手机号");
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        idCardItem = (BasicEditItem) rootView.findViewById(R.id.idcard);
        oldPhoneItem = (BasicEditItem) rootView.findViewById(R.id.oldphone);
        // Login state is read once to decide which fields are shown. The watchers, confirm handler
        // and checkInputs read it again each time they run.
        boolean login = GlobalApp.user.isLogin();
        if (!login) {
            safeLayout.setVisibility(View.VISIBLE);
            idCardItem.setVisibility(View.VISIBLE);
            idCardItem.requestFocus();
            InputMethodUtil.showSoftInput(idCardItem.getEditText());
            idCardItem.getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This watcher reads newPhoneItem and otpHelper, which are assigned further
                    // down in this method. Its own text is trimmed before the length check, but
                    // the other fields only go through StringUtils.isNotEmpty.
                    if (s != null && s.toString().trim().length() > 0 && StringUtils.isNotEmpty(oldPhoneItem.getEditString()) && StringUtils.isNotEmpty(newPhoneItem.getEditString()) && StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Restricts the old phone field to a numeric keyboard; the 11-digit length is checked
            // later in checkInputs.
            oldPhoneItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            oldPhoneItem.setVisibility(View.VISIBLE);
            oldPhoneItem.getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.toString().trim().length() > 0 && StringUtils.isNotEmpty(idCardItem.getEditString()) && StringUtils.isNotEmpty(newPhoneItem.getEditString()) && StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            safeLayout.setVisibility(View.GONE);
        }
        newPhoneItem = (BasicEditItem) rootView.findViewById(R.id.newphone);
        if (login) {
            newPhoneItem.requestFocus();
            InputMethodUtil.showSoftInput(newPhoneItem.getEditText());
        }
        newPhoneItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // All four watchers apply the same rule. Confirm is enabled when the new phone and OTP
        // code are non-empty, plus the ID card and old phone when logged out.
        newPhoneItem.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0 && StringUtils.isNotEmpty(otpHelper.getOtpCode())) {
                    if (GlobalApp.user.isLogin()) {
                        confirmButton.setEnabled(true);
                    } else {
                        if (StringUtils.isNotEmpty(idCardItem.getEditString()) && StringUtils.isNotEmpty(oldPhoneItem.getEditString())) {
                            confirmButton.setEnabled(true);
                        } else {
                            confirmButton.setEnabled(false);
                        }
                    }
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Created after the phone fields so its ParamGetter callbacks, getMobileNo and canSend,
        // can read them.
        otpHelper = new ModifyPhoneOTPHelper(getActivity(), rootView, false);
        otpHelper.setParamGetter(this);
        otpHelper.sendGetOTPVerifyInfo(true);
        otpHelper.getOTPViewHolder().otpCodeItem.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is used without a null check, and its raw length counts even if it is only
                // spaces.
                if (s.length() > 0 && StringUtils.isNotEmpty(newPhoneItem.getEditString())) {
                    if (GlobalApp.user.isLogin()) {
                        confirmButton.setEnabled(true);
                    } else {
                        if (StringUtils.isNotEmpty(idCardItem.getEditString()) && StringUtils.isNotEmpty(oldPhoneItem.getEditString())) {
                            confirmButton.setEnabled(true);
                        } else {
                            confirmButton.setEnabled(false);
                        }
                    }
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> dimensions = new HashMap<>();
                // The event category follows the login state at click time.
                dimensions.put("category", GlobalApp.user.isLogin() ? "change_tel_step1_login" : "change_tel_step1_unlogin");
                dimensions.put("title", "OK");
                EventTracker.trackEvent("category", "title", null, null, dimensions);

                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                // Inputs are validated before the OTP code, and a failed OTP check moves focus
                // back to the code field.
                if (!checkInputs()) {
                    return;
                }
                if (!otpHelper.validateOTPCode()) {
                    if (otpHelper.getOTPViewHolder() != null)
                        otpHelper.getOTPViewHolder().otpCodeItem.getEditText().requestFocus();
                    return;
                }
                // A logged-in user sends empty strings for the ID card and old phone.
                String idCard = "";
                String oldPhone = "";
                String newPhone = newPhoneItem.getEditString();
                if (!GlobalApp.user.isLogin()) {
                    idCard = idCardItem.getEditString();
                    oldPhone = oldPhoneItem.getEditString();
                }
                service.changePhone(idCard, oldPhone, newPhone, otpHelper.getOtpCode(), new ManualServiceApi.ResultCallback<ManualServiceChangePhoneModel, Activity>() {

                    @Override
                    public Activity getActivity() {
                        return ManualServiceModifyPhoneFragment.this.getActivity();
                    }

                    @Override
                    public void notifyResult(ManualServiceChangePhoneModel model, boolean success) {
                        // On failure nothing further happens here, and the button stays enabled
                        // for another try.
                        if (success) {
                            userName = model.userName;
                            flowId = model.flowId;
                            String data = "";
                            // With purposeJson {"a":1}, data becomes
                            // {"a":1,"flowId":…,"userName":…,"entry":…}. org.json drops a key
                            // whose value is null, so a null entry is left out here, while the
                            // template below writes the text null. If parsing throws, data stays
                            // "" and is still uploaded.
                            if (StringUtils.isNotEmpty(purposeJson)) {
                                try {
                                    JSONObject json = new JSONObject(purposeJson);
                                    json.put("flowId", flowId);
                                    json.put("userName", userName);
                                    json.put("entry", entry);
                                    data = json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                data = String.format("{\"flowId\":\"%s\",\"userName\":\"%s\",\"changePhoneNum\":\"1\",\"entry\":\"%s\"}",
                                        flowId,
                                        userName,
                                        entry);
                            }
                            service.uploadServiceData(
                                    data,
                                    new ManualServiceApi.ResultCallback<ManualServiceUploadModel, Activity>() {
                                        @Override
                                        public void notifyResult(ManualServiceUploadModel model1, boolean success) {
                                            if (success) {
                                                uploadModel = model1;
                                                // No ChinaPay check needed gives payResult "0". A
                                                // check that cannot be launched, because merchant
                                                // data is missing, gives "2".
                                                if (!model1.checkStatus.needChinaPayCheck) {
                                                    openUploadFragment(model1, "0");
                                                } else {
                                                    if (!launchUnionPay(model1)) {
                                                        openUploadFragment(model1, "2");
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public Activity getActivity() {
                                            return ManualServiceModifyPhoneFragment.this.getActivity();
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyBack(boolean isMenuKey) {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
        return super.onKeyBack(isMenuKey);
    }

    /**
     * Checks run in this order and stop at the first failure, which shows a toast. Phone numbers
     * must be exactly 11 characters, so "1234567890" is rejected. The duplicate check runs
     * whenever the old phone field has text. canSend reuses this method, so an OTP request is
     * blocked by the same rules and messages.
     */
    private boolean checkInputs() {
        String oldPhone = oldPhoneItem.getEditString();
        String newPhone = newPhoneItem.getEditString();
        boolean isLogin = GlobalApp.user.isLogin();
        if (!isLogin) {
            if (StringUtils.isEmpty(idCardItem.getEditString())) {
                Toasts.showText("请输入证件号码");
                return false;
            }
            if (StringUtils.isEmpty(oldPhone)) {
                Toasts.showText("请输入旧手机号");
                return false;
            }
            if (oldPhone.length() != 11) {
                Toasts.showText("手机号码为11位数字");
                return false;
            }
        }
        if (StringUtils.isEmpty(newPhone)) {
            Toasts.showText("请输入新手机号");
            return false;
        } else if (newPhone.length() != 11) {
            Toasts.showText("手机号码为11位数字");
            return false;
        } else if (!TextUtils.isEmpty(oldPhone) && oldPhone.equals(newPhone)) {
            Toasts.showText("新手机号与旧手机号重复");
            return false;
        }
        return true;
    }

    /**
     * Returns false when there is no merchant id, and the caller then reports "2". Otherwise it
     * builds the request XML and passes it to the ChinaPay Initialize activity as the "xml" extra.
     * The env is TEST when DebugConfig.unusedFlagD is set.
     */
    private boolean launchUnionPay(ManualServiceUploadModel uploadModel) {
        if (uploadModel == null || uploadModel.unionPayInfo == null || uploadModel.unionPayInfo.merchantId == null) {
            return false;
        }
        // The package name is set on the library's Utils before its activity starts.
        Utils.setPackageName(GlobalApp.getApp().getPackageName());
        Intent intent = new Intent(getActivity(), Initialize.class);

        StringBuilder xmlBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlBuilder.append("<CpPay");
        xmlBuilder.append(" application=\"LunchPay.Req\"");
        xmlBuilder.append(">");
        xmlBuilder.append("<env>").append(DebugConfig.unusedFlagD ? "TEST" : "PRODUCT").append("</env>");
        xmlBuilder.append("<merchantId>").append(uploadModel.unionPayInfo.merchantId).append("</merchantId>");
        xmlBuilder.append("<merchantOrderId>").append(uploadModel.unionPayInfo.merchantOrderId).append("</merchantOrderId>");
        xmlBuilder.append("<merchantOrderTime>").append(uploadModel.unionPayInfo.merchantOrderTime).append("</merchantOrderTime>");
        xmlBuilder.append("<orderKey>").append(uploadModel.unionPayInfo.orderKey).append("</orderKey>");
        xmlBuilder.append("<sign>").append(uploadModel.unionPayInfo.sign).append("</sign>");
        xmlBuilder.append("</CpPay>");

        intent.putExtra("xml", xmlBuilder.toString());
        // The activity is started without a result callback; its outcome is read later in onResume
        // through Utils.getPayResult.
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume has no uploadModel and skips this block. After the ChinaPay activity
        // returns, the page must be visible and the check required.
        if (isVisible() && uploadModel != null && uploadModel.checkStatus.needChinaPayCheck) {
            String xmlResult = Utils.getPayResult();
            if (StringUtils.isNotEmpty(xmlResult)) {
                try {
                    // The result is wrapped in a single <xml> root so XmlElement can parse it and
                    // read respCode as a child.
                    xmlResult = "<xml>" + xmlResult + "</xml>";
                    XmlElement xml = new XmlElement(xmlResult);
                    String respCode = xml.getChildText("respCode");
                    // Any respCode other than "0000", including a missing one, gives "2" at once.
                    // "0000" is confirmed with the server before a code is chosen.
                    if (StringUtils.isEmpty(respCode) || !"0000".equals(respCode)) {
                        openUploadFragment(uploadModel, "2");
                    } else {
                        queryPayResult();
                    }
                } catch (SAXException e) {
                    // On a parse failure no fragment is opened and the user stays on this page.
                    e.printStackTrace();
                }
            } else {
                // An empty result after returning from the ChinaPay activity is reported as "2".
                openUploadFragment(uploadModel, "2");
            }
        }
        // Runs on every resume, after any pay result has been read above.
        CPGlobaInfo.init();
    }

    private void queryPayResult() {
        // Uses the flowId and userName kept from changePhone, with type ARTI_SERVICE.
        String requestData = String.format("{\"type\":\"ARTI_SERVICE\",\"flowId\":\"%s\",\"userName\":\"%s\"}",
                flowId,
                userName
        );
        service.payUnionResult(requestData, new ManualServiceApi.ResultCallback<ManualServicePayUnionResultModel, Activity>() {
            @Override
            public Activity getActivity() {
                return ManualServiceModifyPhoneFragment.this.getActivity();
            }

            @Override
            public void notifyResult(ManualServicePayUnionResultModel model, boolean success) {
                // Only a successful call with resultId "00" gives "1". A failed call, a null model
                // or any other resultId gives "2".
                if (success && model != null && "00".equals(model.resultId)) {
                    openUploadFragment(uploadModel, "1");
                } else {
                    openUploadFragment(uploadModel, "2");
                }
            }
        });
    }

    /**
     * Every branch ends here, with payResult "0", "1" or "2", and passes the stored flowId,
     * purposeJson and userName along with this class.
     */
    private void openUploadFragment(ManualServiceUploadModel uploadModel, String payResult) {
        JumpRouter.from(getActivity())
                .open(ManualServiceUploadFragment.createArguments(uploadModel, flowId, purposeJson, userName, payResult, ManualServiceModifyPhoneFragment.class))
                .popTo(ManualServiceUploadFragment.class);
    }

    /**
     * Builds the JSON that the OTP helper sends. Logged in, with no voice code and new phone
     * 12345678901, it returns
     * {"isVoiceOTP":"false","idNo":"","oldPhoneNum":"","newPhoneNum":"12345678901"}. Values are
     * inserted with String.format and no escaping of quotes.
     */
    @Override
    public String getMobileNo() {
        String idCard = "";
        String oldPhone = "";
        String newPhone = newPhoneItem.getEditString();
        if (!GlobalApp.user.isLogin()) {
            idCard = idCardItem.getEditString();
            oldPhone = oldPhoneItem.getEditString();
        }
        String encryptedData = String.format("{\"isVoiceOTP\":\"%s\",\"idNo\":\"%s\",\"oldPhoneNum\":\"%s\",\"newPhoneNum\":\"%s\"}",
                otpHelper.isVoiceOTP() ? "true" : "false",
                idCard,
                oldPhone,
                newPhone);
        return encryptedData;
    }

    @Override
    public boolean canSend() {
        return checkInputs();
    }

    @Override
    public String getFragmentName() {
        return ManualServiceModifyPhoneFragment.class.getSimpleName();
    }

    @Override
    public String getScreenName() {
        // The screen name follows the login state at call time and matches the categories used in
        // the confirm event.
        return GlobalApp.user.isLogin() ? "change_tel_step1_login" : "change_tel_step1_unlogin";
    }
}
