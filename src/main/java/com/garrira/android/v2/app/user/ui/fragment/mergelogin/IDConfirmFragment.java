/*
 * Collects a real name and an 18-character ID number, checks them locally, and sends them with the
 * "token" argument to the bindLogin request. The server's resultId chooses the next step. It
 * either opens RegisterBindFragment or LoginBindFragment with a Bundle of returned fields, or
 * fetches merged login data and logs in directly. editTexts, clearIcons and nextButton are shared
 * by the focus listener, the ClearIconWatcher instances and the click handler; index 0 is the name
 * field and index 1 the ID field in both arrays. Next stays disabled after a text change that
 * leaves either field empty, and leaving a non-empty field shows a validation toast. When "from"
 * names ThirdH5Fragment, a back model is set that targets LoginFragment's tag.
 */
package com.garrira.android.v2.app.user.ui.fragment.mergelogin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginUserInfoJsonModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.other.request.MergeLoginRequests;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import garrira.android.support.LoginResultNotifier;

/**
 * 账户合并-身份验证
 */
public class IDConfirmFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * from is normalised to "" when absent; token is stored as given and may be null.
     */
    private String from;
    private String token;

    private Button nextButton;
    private LinearLayout containerLayout;
    /**
     * Index order must match clearIcons: index 0 is the name field, index 1 the ID field.
     */
    public EditText[] editTexts;
    /**
     * Both values are captured only when the form is submitted.
     */
    private String realName;
    private String idNo;

    private ImageView[] clearIcons;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // This must come first, because the ThirdH5Fragment check below reads from.
        loadArguments();
        initViews(inflater, container);
        initTitle();
        if(ThirdH5Fragment.class.getSimpleName().equals(from)) {
            setBackModel(new BackModel().setCustomTag(true).setBackTag(LoginFragment.TAG).setRefreshModel(1));
        }
    }

    @Override
    public String getScreenName() {
        return "login_yzt_auth";
    }

    private void loadArguments() {
        from = StringUtils.isEmpty(getArguments().getString("from")) ? "" : getArguments().getString("from");
        token = getArguments().getString("token");
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        View mUiContent_ = inflater.inflate(R.layout.id_confirm_fragment, container);
        nextButton = (Button) mUiContent_.findViewById(R.id.btn_idconfirm_next);

        // clearIcons is built before editTexts because each ClearIconWatcher is handed
        // clearIcons[i] when the fields are wired.
        int[] resIds = {R.id.iv_del_realname, R.id.iv_del_idno};
        clearIcons = new ImageView[resIds.length];
        for(int i = 0, len = resIds.length; i < len; i++) {
            clearIcons[i] = (ImageView) mUiContent_.findViewById(resIds[i]);
            clearIcons[i].setOnClickListener(this);
        }
        final int[] editIds = {R.id.et_realname, R.id.et_idno};
        editTexts = new EditText[editIds.length];
        for(int i = 0, len = editIds.length; i < len; i++) {
            editTexts[i] = (EditText) mUiContent_.findViewById(editIds[i]);
            // These caps, 30 for the name and 18 for the ID, equal the upper limits that
            // validateRealName and validateIdNo enforce.
            if(i == 0) {
                editTexts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
            if(i == 1) {
                editTexts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            }
            editTexts[i].setOnFocusChangeListener(focusListener);
            editTexts[i].addTextChangedListener(new ClearIconWatcher(clearIcons[i]));
        }

        containerLayout = (LinearLayout) mUiContent_.findViewById(R.id.id_confirm_frag_container);
        // A touch on the background clears focus from both fields and hides the keyboard. This
        // fires focusListener with hasFocus false, which runs validation on a non-empty field.
        // Returning false leaves the touch unconsumed.
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    for (int i = 0, len = editIds.length;i < len;i++) {
                        editTexts[i].clearFocus();
                    }
                    InputMethodUtil.hideSoftInputToken(focusedView.getWindowToken());
                }
                return false;
            }
        });

        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if(id == R.id.btn_idconfirm_next) {
            // With short-circuit evaluation, the ID is not checked when the name fails, so at most
            // one toast appears. Empty fields pass both checks; the watcher is what disables Next
            // while either field is empty.
            if(validateRealName(editTexts[0]) && validateIdNo(editTexts[1])) {
                submitIdInfo(token);
                LoginUrlHelper.trackCategoryTitle("login_yzt_auth", "next_step");
            }
        } else if(id == R.id.iv_del_realname) {
            // Clearing through setText also triggers ClearIconWatcher, which hides the icon and
            // disables Next.
            editTexts[0].setText("");
        } else if(id == R.id.iv_del_idno) {
            editTexts[1].setText("");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void submitIdInfo(String token){
        // Only the parameter is normalised to ""; the token field keeps its original value, and
        // handleSubmitResult later reads that field.
        token = StringUtils.isEmpty(token) ? "" : token;
        realName = editTexts[0].getText().toString();
        idNo = editTexts[1].getText().toString();
        //如果验证通过后，提交到后台验证
        String data = String.format("{\"token\":\"%s\" , \"idType\":\"%s\", \"idNo\":\"%s\", \"cnName\":\"%s\"}", token, "1", idNo, realName);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getActivity());

        // Both outcomes are cast to MergeLoginUserInfoJsonModel. A failure goes to the empty
        // handleFailure overload, so it takes no action here.
        MergeLoginRequests.bindLogin(data, new ResponseCallback(loadingOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((MergeLoginUserInfoJsonModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((MergeLoginUserInfoJsonModel) jsonModel, info);
            }
        });
    }

    private void handleSuccess(MergeLoginUserInfoJsonModel data, ResponseInfo info) {
        handleSubmitResult(data);
    }

    private void handleFailure(MergeLoginUserInfoJsonModel data, ResponseInfo info) {
    }

    private void handleSubmitResult(MergeLoginUserInfoJsonModel data) {
        // Every route gets from, token and alias. Reading data.data.alias before the resultId
        // check requires both data and data.data to be non-null.
        Bundle arguments = new Bundle();
        arguments.putString("from", IDConfirmFragment.class.getSimpleName());
        arguments.putString("token", token);
        arguments.putString("alias", data.data.alias);
        // Each resultId takes its own branch; any other value leaves the screen as it is.
        if("1121".equals(data.resultId)){ //去绑定或注册
            arguments.putString("recommendAlias", data.data.recommendAlias);
            // The name and ID sent on come from the fields as typed, not from the server's data.
            arguments.putString("name", editTexts[0].getText().toString());
            arguments.putString("idno", editTexts[1].getText().toString());
            arguments.putString("mobileno", data.data.mobileNo);
            JumpRouter.from(this).withArguments(arguments).to(RegisterBindFragment.class);
        } else if ("1101".equals(data.resultId)) {// 登录成功
            // Nothing is navigated here; fetchMergeLoginInfo gets the login data and logs in when
            // it succeeds.
            fetchMergeLoginInfo();
        } else if("1111".equals(data.resultId)){//三者匹配
            // The match value, "all", "single" or "multiple", is the only difference between the
            // three LoginBindFragment routes apart from the extra fields. Only this branch adds
            // username and mobileno.
            arguments.putString("match", "all");
            arguments.putString("username", data.data.userName);
            arguments.putString("realname", data.data.name);
            arguments.putString("idno", data.data.idNo);
            arguments.putString("mobileno", data.data.mobileNo);
            JumpRouter.from(this).withArguments(arguments).to(LoginBindFragment.class);
        } else if("1112".equals(data.resultId)){ //单个匹配
            arguments.putString("match", "single");
            arguments.putString("realname", data.data.name);
            arguments.putString("idno", data.data.idNo);
            JumpRouter.from(this).withArguments(arguments).to(LoginBindFragment.class);
        } else if("1113".equals(data.resultId)){//多个匹配
            arguments.putString("match", "multiple");
            arguments.putString("realname", data.data.name);
            arguments.putString("idno", data.data.idNo);
            JumpRouter.from(this).withArguments(arguments).to(LoginBindFragment.class);
        }
    }

    private void fetchMergeLoginInfo() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getActivity());

        // The callback casts to MergeLoginJsonDataModel, so Java resolves the calls to the
        // overloads that take that type, not the user-info handlers.
        MergeLoginRequests.loadLoginData("", new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                handleFailure((MergeLoginJsonDataModel) jsonModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                handleSuccess((MergeLoginJsonDataModel) jsonModel, info);
            }
        });
    }

    private void handleSuccess(MergeLoginJsonDataModel dataModel, ResponseInfo responseInfo) {
        // The login runs only when the data model, login model, user info, overview and a
        // non-empty username are all present.
        if(dataModel != null && dataModel.getLoginJsonDataModel() != null
                && dataModel.userInfo != null && dataModel.userInfo.userOverview != null
                && !StringUtils.isEmpty(dataModel.userInfo.userOverview.username)) {
            // LoginHelper.login receives the loginParam argument, which is "" here.
            navigateToLogin(dataModel.userInfo.userOverview.username, "", dataModel.getLoginJsonDataModel(), "1");
        }
    }

    private void handleFailure(MergeLoginJsonDataModel dataModel, ResponseInfo responseInfo) {
        // This overload reports a failed login through LoginResultNotifier, unlike the empty
        // overload used for bindLogin.
        LoginResultNotifier.notifyResult(getActivity(), false);
    }

    private void navigateToLogin(String username, String loginParam, LoginJsonDataModel model, String type) {
        if(model != null) {
            // The host LoginActivity's skip data is preferred; otherwise a default LoginSkipData
            // supplies the loginSkipModel.
            LoginSkipData loginSkipData = null;
            if(getActivity() instanceof LoginActivity) {
                loginSkipData = ((LoginActivity)getActivity()).getLoginModel();
            }
            if(loginSkipData == null) {
                loginSkipData = new LoginSkipData();
            }
            LoginHelper.login(getActivity(), model, loginParam, loginSkipData.loginSkipModel);
        }
    }

    /**
     * On blur a field hides its own clear icon and validates its text if non-empty. On focus it
     * shows its own icon if it has text and hides the other field's icon, so at most one of the
     * two icons is visible after any focus change.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int vId = v.getId();
            if(vId == R.id.et_realname) {
                if(!hasFocus) {
                    clearIcons[0].setVisibility(View.GONE);
                    if(StringUtils.isNotEmpty(editTexts[0].getText())) {
                        validateRealName(editTexts[0]);
                    }
                } else if(hasFocus) {
                    if(!"".equals(editTexts[0].getText().toString())) {
                        clearIcons[0].setVisibility(View.VISIBLE);
                    }
                    clearIcons[1].setVisibility(View.GONE);
                }
            } else if(vId == R.id.et_idno) {
                if(!hasFocus) {
                    clearIcons[1].setVisibility(View.GONE);
                    if(StringUtils.isNotEmpty(editTexts[1].getText())) {
                        validateIdNo(editTexts[1]);
                    }
                } else if(hasFocus) {
                    if(!"".equals(editTexts[1].getText().toString())) {
                        clearIcons[1].setVisibility(View.VISIBLE);
                    }
                    clearIcons[0].setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The title text is set first; ViewUtils then applies the default title bar style to the same
     * titleView.
     */
    private void initTitle() {
        titleView.setTitle("确认身份");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
    }

    /**
     * Checks run in order: spaces, length 2 to 30, then allowed characters. "张 三" fails on the
     * space, "张" on length, and "Tom" on characters. Empty text returns true without a toast.
     */
    private boolean validateRealName(EditText et) {
        String errorText = "";
        String text = et.getText().toString();
        if(StringUtils.isNotEmpty(text)) {
            if(text.contains(" ")) {
                errorText = "姓名不能包含空格 ";
            } else if(text.length() < 2 || text.length() > 30) {
                errorText = "姓名2~30个字";
            }else if (!isChineseName(text)) {
                errorText = "姓名为汉字或·";
            }
            if(StringUtils.isNotEmpty(errorText)) {
                Toasts.showTextFor(errorText, 3000);
                return false;
            }
        }
        return true;
    }

    private boolean validateIdNo(EditText et) {
        String text = et.getText().toString();
        // The upper-casing applies only to this local copy. The field keeps a lowercase x, and
        // submitIdInfo sends the field text unchanged.
        text = text.replace("x", "X");
        String errorText = "";
        if(StringUtils.isNotEmpty(text)) {
            // Length is checked first, so a 17-character entry reports the length error even if it
            // contains a space.
            if(text.length() != 18) {
                errorText = "身份证号码为18位";
            } else if(text.contains(" ")) {
                errorText = "身份证号不能包含空格";
            } else if(!isIdNoChars(text)) {
                errorText = "身份证号为数字或X";
            }
            if(StringUtils.isNotEmpty(errorText)) {
                Toasts.showText(errorText);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for empty input or at the first character that isChineseChar rejects, and true
     * only when every character passes.
     */
    private boolean isChineseName(String name) {
        boolean isChinese = false;
        if(StringUtils.isEmpty(name)) {
            return isChinese;
        }
        char[] nameChar = name.toCharArray();
        for(char ch : nameChar) {
            if(!isChineseChar(ch)) {
                return isChinese;
            }
        }
        isChinese = true;
        return isChinese;
    }

    // middle dot or a CJK unified ideograph
    private boolean isChineseChar(char c) {
        return (c == '·' || (c >= 0x4E00 && c <= 0x9FA5));
    }

    /**
     * Accepts digits and x or X at any position, not only the last one; empty input returns false.
     */
    private boolean isIdNoChars(String idNo) {
        boolean isRight = false;
        if(StringUtils.isEmpty(idNo)) {
            return isRight;
        }
        char[] chars = idNo.toCharArray();
        char[] numSigns = "xX".toCharArray();
        for(char ch : chars) {
            if((ch < '0' || ch > '9') && ch != numSigns[0] && ch != numSigns[1]) {
                return isRight;
            }
        }
        isRight = true;
        return isRight;
    }

    /**
     * One watcher is bound to each field and toggles that field's own clear icon, then
     * re-evaluates Next from both fields.
     */
    private class ClearIconWatcher implements TextWatcher{
        private ImageView clearIcon;
        public ClearIconWatcher(ImageView iv) {
            this.clearIcon = iv;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // INVISIBLE keeps the icon's layout space, unlike the GONE used in focusListener. Text
            // set by code shows the icon even when the field has no focus.
            int icon_visible = charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE;
            clearIcon.setVisibility(icon_visible);

            // Every field is checked on each change. With a name typed and the ID still empty,
            // emptyText is true and Next stays disabled.
            boolean emptyText = false;
            for(int j = 0; j < editTexts.length; j++) {
                if(StringUtils.isEmpty(editTexts[j].getText())) {
                    emptyText = true;
                }
            }
            nextButton.setEnabled(!emptyText);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
