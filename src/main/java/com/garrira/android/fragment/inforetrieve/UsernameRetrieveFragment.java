/*
 * Lets a user recover a username from a phone number and an optional ID number. Typing in the
 * phone field enables the retrieve button. A click validates the phone; on failure it stores a
 * numeric code in errorCode, which showCurrentError turns into a toast or dialog through
 * showErrorByCode. Valid input goes to findUserName, which sends the phone and the encrypted ID
 * number to the login API and opens the success fragment on success. messageHandler feeds codes
 * into the same errorCode path, and a separate link opens the manual-service screen for changing
 * the phone number.
 */
package com.garrira.android.fragment.inforetrieve;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.TextPadUtil;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceModifyPhoneFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class UsernameRetrieveFragment extends GarriraBaseUIFragment implements TextWatcher, View.OnClickListener {

    /**
     * Last error code, shared by checkInput, messageHandler and showCurrentError. The value 0
     * falls to the default branch of showErrorByCode, which shows nothing.
     */
    private int errorCode = 0;
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is used directly as the error code, so only the codes 1 to 6 handled in
            // showErrorByCode produce feedback.
            errorCode = msg.what;
            showCurrentError();
        }
    };

    private BasicEditItem phoneItem;
    private BasicEditItem idNoItem;
    private Button retrieveButton;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (retrieveButton != null) {
            // Only the phone field has this watcher, so the button follows the phone text alone.
            // Empty text disables it and any character enables it, whatever the ID field holds.
            retrieveButton.setEnabled(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("找回用户名");
        View scrollView = inflater.inflate(R.layout.activity_username_retrieve, null);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        phoneItem = (BasicEditItem) scrollView.findViewById(R.id.username_retrieve_phone);
        phoneItem.getEditText().addTextChangedListener(this);
        phoneItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Both item titles go through padText with the same argument of 4, so the two rows are
        // formatted alike.
        TextPadUtil.padText(phoneItem.getTitleView(), 4);

        idNoItem = (BasicEditItem) scrollView.findViewById(R.id.username_retrieve_idNo);
        TextPadUtil.padText(idNoItem.getTitleView(), 4);

        retrieveButton = (Button) scrollView.findViewById(R.id.btn_username_retrieve);
        retrieveButton.setOnClickListener(this);
        ((TextView) scrollView.findViewById(R.id.modify_phone_no)).setOnClickListener(this);

        // The inflated view is added to the container here rather than returned. Tapping its
        // background hides the keyboard for whichever view has focus.
        container.addView(scrollView);
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (getActivity().getCurrentFocus() != null){
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        InputMethodUtil.showSoftInput(phoneItem.getEditText());
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.btn_username_retrieve) {
            if (checkInput()) {
                InputMethodUtil.hideSoftInput(phoneItem.getEditText());
                findUserName(phoneItem.getEditString(), idNoItem.getEditString());
            } else {
                showCurrentError();
            }
        } else if (id == R.id.modify_phone_no) {
            // Opens the manual-service phone-change fragment with a fixed JSON argument and the
            // source tag findUserName. FLAG_ACTIVITY_SINGLE_TOP reuses a ManualServiceActivity
            // already at the top of the stack instead of stacking another.
            JumpRouter.with(getActivity()).setArguments(ManualServiceModifyPhoneFragment.createArguments("{\"changePhoneNum\":\"1\"}","findUserName")).setFragment(ManualServiceModifyPhoneFragment.class).start(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Validates only the phone. Empty input sets code 3, and a value that is not exactly eleven
     * digits sets code 5; for example, "1380013800" has ten digits and gets 5. The ID number is
     * not checked, so an empty one passes. On success errorCode is left unchanged.
     */
    private boolean checkInput(){
        boolean ret = false;
        String phone = phoneItem.getEditString();
        String idNo = idNoItem.getEditString();
        if (StringUtils.isEmpty(phone)) {
            errorCode = 3;
        } else if (!phone.matches("\\d{11}")) {
            errorCode = 5;
        } else {
            ret = true;
        }
        return ret;
    }

    private void findUserName(String phoneNum, String idNo) {
        startProgress();
        try {
            // The ID number is DES-encrypted only when present; an empty one is sent as an empty
            // string.
            String params = String.format(
                    "{\"phoneNum\":\"%s\",\"idNo\":\"%s\"}", phoneNum, StringUtils.isEmpty(idNo)?"":DesUtil.encryptDesAndLog(idNo));
            ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).findUserName(UrlBuilder.buildParams(params), new ResponseCallback<LoginJsonDataModel>(getActivity()) {
                @Override
                public void onMappSuccess(LoginJsonDataModel model, ResponseInfo responseInfo) {
                    closeProgress();
                    JumpRouter.with(getActivity()).startFragment(FindUserNameSuccessFragment.class);
                }

                @Override
                public void onMappFailure(LoginJsonDataModel model, ResponseInfo responseInfo) {
                    closeProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCurrentError() {
        showErrorByCode(errorCode);
    }

    /**
     * Maps codes to feedback. Codes 1 and 6 show plain toasts, 2 opens a two-button dialog, and 3,
     * 4 and 5 show a toast and move focus to a field. Any other code, including 0, does nothing.
     */
    private void showErrorByCode(int aErrorCode) {
        switch (aErrorCode) {
            case 1:
                AlertHelper.showToast("手机号码或登录密码错误");
                return;
            case 2:
                AlertHelper.newBuilder(getActivity()).setMessage("当前手机号码对应多个用户名，请联系客服" + "400-000-0000" + "找回用户名").setButtons("关闭","联系客服").setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int actionId) {
                        // Only action id 4 dials customer service; any other action does nothing
                        // more here.
                        if(actionId == 4){
                            GarriraUtils.dialCustomerService(getActivity());
                        }
                    }
                }).show();
                return;
            case 3:
                AlertHelper.showToast("请填写手机号码");
                phoneItem.requestFocus();
                return;
            case 4:
                AlertHelper.showToast("请填写登录密码");
                idNoItem.requestFocus();
                return;
            case 5:
                AlertHelper.showToast("手机号码为11位有效数字");
                phoneItem.requestFocus();
                return;
            case 6:
                AlertHelper.showToast("暂时出了些状况，请稍后再试");
                return;
            default:
                return;
        }
    }

    @Override
    public String getScreenName() {
        return "find_user_name";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen. getActivity returns null once the fragment
        // is detached, so both it and the focused view are checked first.
        if(getActivity() != null && getActivity().getCurrentFocus() != null){
            InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
        }
    }
}
