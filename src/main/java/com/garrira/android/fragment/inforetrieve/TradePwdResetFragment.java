/*
 * Collects a new trade password twice, checks it locally, passes it through a JsBridge built on a
 * WebView, and posts the bridge's result to the server. onCreate reads flowId and checkChinaPay
 * from arguments made by createArguments and marks the window secure. ensureUI builds the form and
 * wires the bridge callback. A confirm click runs validatePassword, which stores the first failing
 * rule in errorCode for showErrorTip, or else hands the trimmed password to the bridge. The
 * bridge's onResult calls submitPassword, which opens PwdResetSuccessFragment when the response is
 * OK.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TradePwdResetFragment extends GarriraBaseUIFragment implements View.OnClickListener {
    private static final String ARGUMENTS_KEY_FLOWID = "flowId";
    private static final String ARGUMENTS_KEY_CHECKCHINAPAY = "checkChinaPay";

    private BasicEditItem newPwdItem;
    private BasicEditItem confirmPwdItem;
    private WebView webView;
    private JsBridge encryptHelper;
    private String flowId;
    private boolean checkChinaPay;
    /**
     * Holds the last validation failure, 1 to 6, set by validatePassword and read by showErrorTip.
     * The value 0 means no failure yet and matches no case, so no toast is shown.
     */
    private int errorCode = 0;

    /**
     * The enableIova parameter is stored under the checkChinaPay key that onCreate reads back.
     */
    public static Bundle createArguments(String flowId, boolean enableIova) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENTS_KEY_FLOWID, flowId);
        bundle.putBoolean(ARGUMENTS_KEY_CHECKCHINAPAY, enableIova);
        return bundle;
    }

    /**
     * 错误提示
     */
    private void showErrorTip() {
        // The codes map to these messages: 1 empty new password, 2 empty confirmation, 3 a space,
        // 4 length outside 6 to 16, 5 fewer than two of digits, letters and symbols, and 6 the two
        // entries differ.
        switch (errorCode) {
            case 1:
                AlertHelper.showToast("请填写新交易密码");
                break;
            case 2:
                AlertHelper.showToast("请再填写一遍新交易密码");
                break;
            case 3:
                AlertHelper.showToast("交易密码不能包含空格");
                break;
            case 4:
                AlertHelper.showToast("交易密码必须为6~16位字符");
                break;
            case 5:
                AlertHelper.showToast("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
                break;
            case 6:
                AlertHelper.showToast("两次密码输入不一致");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set on the host activity's window, which keeps the password screen out of
        // screenshots and screen recordings.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Bundle arguments = getArguments();
        // Without arguments flowId stays null, and submitPassword picks between the flowId and
        // stepId bodies by whether flowId is empty.
        if (arguments != null) {
            flowId = arguments.getString(ARGUMENTS_KEY_FLOWID);
            checkChinaPay = arguments.getBoolean(ARGUMENTS_KEY_CHECKCHINAPAY);
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("重置交易密码");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        View view = inflater.inflate(R.layout.fragment_tradingpwd_modify, null);
        newPwdItem = (BasicEditItem) view.findViewById(R.id.pwd_retrieve_pre);
        confirmPwdItem = (BasicEditItem) view.findViewById(R.id.pwd_retrieve_confirm);
        newPwdItem.getTitleView().setText("新交易密码");
        newPwdItem.getEditText().setHint("请输入交易密码");
        confirmPwdItem.getTitleView().setText("新交易密码");
        confirmPwdItem.getEditText().setHint("请再输一遍交易密码");
        newPwdItem.requestFocus();
        webView = (WebView) view.findViewById(R.id.wv_tp_rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled for the JsBridge that is built on this WebView below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Submission happens only when onResult fires, and it sends the result string rather than
        // the typed text; the extra value is ignored.
        encryptHelper = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String result, String extra) {
                submitPassword(result);
            }
        });

        view.findViewById(R.id.btn_pwd_retrieve_confirm).setOnClickListener(this);

        // Tapping blank form area hides the soft keyboard. The null check skips this when no view
        // has focus.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        container.addView(view);
        // The keyboard is requested only after the form has been added to the container, so the
        // target EditText is already in the view hierarchy.
        InputMethodUtil.showSoftInput(newPwdItem.getEditText());
    }

    private void reportEvent(String title) {
        Map<String, Object> map = new HashMap<>();
        // The category is the screen name, so these events are grouped under myaccount_pws_refix2.
        map.put("category", getScreenName());
        map.put("title", title);
        EventTracker.trackEvent(map);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_pwd_retrieve_confirm) {
            reportEvent("confirm");
            if (validatePassword()) {
                // The trimmed text goes to the bridge; validation has already rejected spaces.
                encryptHelper.encrypt(newPwdItem.getEditString().trim());
            } else {
                showErrorTip();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 校验输入密码
     *
     * @return 校验是否通过
     */
    private boolean validatePassword() {
        // The rules run in a fixed order and stop at the first failure, so the new password is
        // fully checked before the confirmation. For example, new "ab 12" with an empty
        // confirmation gives 3, not 2, and "abc12" gives 4 because its length of 5 is under 6.
        String newPwd = newPwdItem.getEditString();
        String confirmPwd = confirmPwdItem.getEditString();
        if (StringUtils.isEmpty((CharSequence) newPwd)) {
            errorCode = 1;
            newPwdItem.requestFocus();
            return false;
        }

        if (newPwd.contains(" ")) {
            errorCode = 3;
            newPwdItem.requestFocus();
            return false;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            errorCode = 4;
            newPwdItem.requestFocus();
            return false;
        }
        // This check is reached only for passwords of 6 to 16 characters that contain no space.
        if (!StringUtils.isStrongPassword(newPwd)) {
            errorCode = 5;
            newPwdItem.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty((CharSequence) confirmPwd)) {
            errorCode = 2;
            confirmPwdItem.requestFocus();
            return false;
        }
        // The comparison is exact and case-sensitive and uses the untrimmed texts.
        if (!newPwd.equals(confirmPwd)) {
            errorCode = 6;
            confirmPwdItem.requestFocus();
            return false;
        }
        return true;
    }

    private void navigateToSuccess() {
        JumpRouter.with(getActivity()).navigate(PwdResetSuccessFragment.class);

    }


    /**
     * 提交重设的新密码
     */
    private void submitPassword(String newPwd) {
        // The progress indicator shown here is closed in the response callback whatever the
        // outcome.
        startProgress();

        JSONObject jsonObject = new JSONObject();

        try {
            // With a flowId the body carries flowId, version "2" and checkChinaPay. Without one it
            // carries the stepId argument instead. The password field is added in both cases.
            if (StringUtils.isNotEmpty((CharSequence) flowId)) {
                jsonObject.put("flowId", flowId);
                jsonObject.put("version", "2");
                // In org.json, putting a null value removes the key, so when checkChinaPay is
                // false the field is left out rather than sent.
                jsonObject.put("checkChinaPay", checkChinaPay ? "1" : null);
            } else {
                jsonObject.put("stepId", getArguments().getString("stepId"));
            }
            jsonObject.put("password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // UrlBuilder.buildParams turns the JSON text into the request's parameter map.
        Map<String, String> params = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(jsonObject));
        UserRequests.fetchAssetControlSwitch(params, new ResponseCallback() {
            @Override
            public void callback(String tag, String data, NetResponse netResponse) {
                closeProgress();
                // Only a response that HttpErrorHandler accepts as OK moves on to the success
                // page.
                if (HttpErrorHandler.handleResponseOk(getActivity(), netResponse, false, data)) {
                    navigateToSuccess();
                }
            }
        });

    }

    @Override
    public boolean onKeyBack(boolean isMenuKey) {
        // The back key builds a BackModel tagged "BACK" and returns whatever
        // BackStackManager.handleBack reports.
        BackModel backModel = new BackModel().setBackTag("BACK");
        return BackStackManager.handleBack(getActivity(), backModel);
    }

    @Override
    public String getScreenName() {
        return "myaccount_pws_refix2";
    }
}
