/*
 * Builds the password management screen, where the user changes the login password, turns gesture
 * and face login on or off and manages the trading password. When the view appears, on
 * pull-to-refresh or on a tap of the retry layout, user info is loaded into the shared
 * accountModel, and loadCallback then shows either the manager layout or the default (retry)
 * layout. Each gesture action first stores its mode, then asks for the login password in a dialog.
 * The password goes through JsBridge, and the JsBridge callback reads mode again to choose the
 * server request, the analytics event name and what happens on success. The face switch follows
 * accountModel.faceStatus, and the gesture switch follows the lock key stored in LoginPrefs.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.entity.ResultModel;
import com.garrira.android.gesturelock.GestureGuide;
import com.garrira.android.gesturelock.LockSetupActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LinearLayoutWithLine;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.myaccount.model.AccountModel;
import com.garrira.android.v2.app.myaccount.service.UserInfoLoader;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManagerFragment extends GarriraPullableFragment implements View.OnClickListener {
    private LinearLayout defaultLayout;
    private LinearLayout managerLayout;
    private LinearLayoutWithLine editLoginPwdLayout;
    private ToggleButton gestureLoginSwitch;
    private RelativeLayout resetGestureLoginLayout;
    private RelativeLayout tradeUnsetLayout;
    private RelativeLayout editTradePwdLayout;
    private RelativeLayout resetTradePwdLayout;

    /**
     * Created with the field so that refreshFaceSwitch and refreshTradeSection, which run from
     * bindViews, have a model to read before any load has finished.
     */
    private AccountModel accountModel = new AccountModel();

    private UserInfoLoader accountPresenter;

    private WebView webView;
    private JsBridge webPasswordInput;

    private LinearLayoutWithLine faceLoginLayout;
    private ToggleButton faceLoginSwitch;

    // 0 = set, 1 = close, 2 = reset the gesture password
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets this fragment's accountModel. After a successful load, loadCallback
        // leads to the refresh methods, which read faceStatus and tradingPasswordStatus from it.
        accountPresenter = new UserInfoLoader(accountModel);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_password_manager, container);
        setRefreshMode(1);
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {

                // Only a pull from the start reloads user info; any other refresh mode is ignored.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        accountPresenter.loadUserInfo(getActivity(), "userInfo, currentUserStatus", loadCallback);
                        break;
                    default:
                        break;
                }
            }
        });

        setupTitleBar();
        setupWebView();
        bindViews(view);
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // A loading indicator is shown on every appearance, and loadCallback.onStart dismisses it.
        // The same field list and callback are used here, on pull-to-refresh and on the retry
        // click.
        LoadingHelper.getInstance().show(getActivity());
        accountPresenter.loadUserInfo(getActivity(), "userInfo, currentUserStatus", loadCallback);
    }

    private void setupWebView() {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // JsBridge wraps the off-screen WebView. verifyLoginPassword hands it the typed password,
        // and the result comes back through onResult. The field mode at that moment decides which
        // request is sent and how the reply is handled.
        webPasswordInput = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(final String password, final String data) {
                RawResponseCallback callback = new RawResponseCallback() {
                    @Override
                    public void callback(String url, String content, NetResponse response) {
                        LoadingHelper.getInstance().dismiss(getActivity());
                        // A response code of -101 stops here, after the loading indicator is
                        // dismissed and before the generic error handling runs.
                        if (response.getCode() == -101) {
                            return;
                        }

                        // When HttpErrorHandler reports the response as not handled successfully,
                        // processing stops and no result is parsed.
                        if (!HttpErrorHandler.handleResponse(getActivity(), response)) {
                            LoadingHelper.getInstance().dismiss(getActivity());
                            return;
                        }

                        // The fragment may be detached by the time the reply arrives, and an empty
                        // body has nothing to parse, so both cases end silently.
                        if (getActivity() == null || content == null) {
                            return;
                        }

                        ResultModel resultModel = new ResultModel();
                        resultModel.parse(content);

                        // For a mode outside 0 to 2 the event name stays empty.
                        String navigationEventName = "";
                        switch (mode) {
                            case 0:
                                navigationEventName = "ges_psw_set";
                                break;
                            case 1:
                                navigationEventName = "ges_psw_close";
                                break;
                            case 2:
                                navigationEventName = "ges_psw_reset";
                                break;
                            default:
                                break;
                        }

                        if (resultModel.code.equals("00")) {
                            // 密码正确

                            UserInfoLoader.reportEvent(navigationEventName, "success");

                            Intent intent = null;
                            // The gesture guide is reset for the current user on every successful
                            // check, before the mode-specific step runs.
                            GestureGuide.resetGuide(GlobalApp.user.getUserId());
                            // Modes 0 and 2 build the same LockSetupActivity intent, carrying the
                            // server's lock key and version and the verified password. They differ
                            // only in lock_set_or_reset, which is 0 for set and 1 for reset. Mode
                            // 1 finishes in place.
                            switch (mode) {
                                case 0:
                                    intent = new Intent(getActivity(), LockSetupActivity.class);
                                    intent.putExtra("lk", resultModel.lockKey);
                                    intent.putExtra("lv", resultModel.lockVersion);
                                    intent.putExtra("login_password", password);
                                    intent.putExtra("lock_set_or_reset", 0);
                                    break;
                                case 1:
                                    // Closing clears the stored lock key and version for the saved
                                    // user name. refreshGestureSwitch then finds an empty key, so
                                    // it unchecks the switch and hides the reset row without
                                    // firing the listener.
                                    String username = LoginPrefs.getUserName();
                                    LoginPrefs.clearLockKey(username);
                                    LoginPrefs.clearLockVersion(username);
                                    refreshGestureSwitch();
                                    AlertHelper.newBuilderWithButtons(getActivity(), "手势密码已关闭", "您的账户在所有移动设备的手势密码均已关闭", new CharSequence[]{""}).show();
                                    break;
                                case 2:
                                    intent = new Intent(getActivity(), LockSetupActivity.class);
                                    intent.putExtra("lk", resultModel.lockKey);
                                    intent.putExtra("lv", resultModel.lockVersion);
                                    intent.putExtra("login_password", password);
                                    intent.putExtra("lock_set_or_reset", 1);
                                    break;
                                default:
                                    break;
                            }
                            // Only modes 0 and 2 create an intent. SINGLE_TOP keeps a second
                            // LockSetupActivity from stacking on top of one that is already at the
                            // top.
                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                JumpRouter.from(getActivity()).startForResult(intent, -1);
                            }
                        }  else if (resultModel.code.equals("02")) {
                            UserInfoLoader.reportEvent(navigationEventName, "fail");
                            // The remaining attempts are maxErrorCount minus errorCount. For
                            // example, with 5 and 3 the message reports 2 tries left.
                            AlertHelper.newBuilder(getActivity())
                                    .setMessage(String.format("登录密码错误，还可输入%d次", resultModel.maxErrorCount - resultModel.errorCount))
                                    .setButtons((CharSequence) "确定")
                                    .setListener(new AlertHelper.AlertActionListener() {
                                        @Override
                                        public void onAlertAction(AlertBuilder builder, int which) {
                                            // An action value of 8 closes the alert with no
                                            // further step. Any other action reopens the password
                                            // prompt with the same mode.
                                            if (which == 8) {
                                                return;
                                            }
                                            // 重新输入密码
                                            verifyLoginPassword(mode);
                                        }
                                    }).show();
                        } else if (resultModel.code.equals("03")) {
                            // Code 03 reports the lockout with the server's maxErrorCount and
                            // lockHours and offers no retry.
                            UserInfoLoader.reportEvent(navigationEventName, "fail");
                            AlertHelper.newBuilder(getActivity()).setMessage(String.format("您在24小时内连续输错%d次登录密码，无法继续操作。请%d小时后再试", resultModel.maxErrorCount, resultModel.lockHours)).setButtons((CharSequence) "确定").show();
                        }
                    }
                };

                // Only the password is sent; the second value from JsBridge is not part of the
                // request.
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("password", password);
                // Mode 0 calls requestSecurityAction, mode 1 calls requestVerifyAction and mode 2
                // calls requestAccountInfoAction. Any other mode sends no request, so the callback
                // never runs.
                switch (mode) {
                    case 0:
                        UserRequests.requestSecurityAction(paramsMap, callback);
                        break;
                    case 1:
                        UserRequests.requestVerifyAction(paramsMap, callback);
                        break;
                    case 2:
                        UserRequests.requestAccountInfoAction(paramsMap, callback);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setupTitleBar() {
        // Sets the title to "password management", applies the default title bar style and shows
        // the back button.
        titleView.setTitle("密码管理");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setLeftVisible(true);
    }

    private void bindViews(View v) {
        defaultLayout = (LinearLayout) v.findViewById(R.id.pwd_default_layout);
        managerLayout = (LinearLayout) v.findViewById(R.id.pwd_manager_layout);
        editLoginPwdLayout = (LinearLayoutWithLine) v.findViewById(R.id.pwd_manager_edit_login_pwd_layout);
        editLoginPwdLayout.setOnClickListener(this);
        gestureLoginSwitch = (ToggleButton) v.findViewById(R.id.pwd_manager_gesture_login_switch);
        resetGestureLoginLayout = (RelativeLayout) v.findViewById(R.id.pwd_manager_reset_gesture_login_layout);
        resetGestureLoginLayout.setOnClickListener(this);
        // The gesture switch depends only on local prefs, so it can be set at bind time. The face
        // switch reads accountModel, which still holds its default values until a load succeeds.
        refreshGestureSwitch();

        faceLoginLayout = (LinearLayoutWithLine) v.findViewById(R.id.pwd_manager_face_login_layout);
        faceLoginSwitch = (ToggleButton) v.findViewById(R.id.pwd_manager_face_login_switch);
        refreshFaceSwitch();

        tradeUnsetLayout = (RelativeLayout) v.findViewById(R.id.pwd_manager_trade_unset_layout);
        tradeUnsetLayout.setOnClickListener(this);
        editTradePwdLayout = (RelativeLayout) v.findViewById(R.id.pwd_manager_edit_trade_pwd_layout);
        editTradePwdLayout.setOnClickListener(this);
        resetTradePwdLayout = (RelativeLayout) v.findViewById(R.id.pwd_manager_reset_trade_pwd_layout);
        resetTradePwdLayout.setOnClickListener(this);
    }


    private void showManagerLayout() {
        defaultLayout.setVisibility(View.GONE);
        managerLayout.setVisibility(View.VISIBLE);
        // Once the data has loaded, the default layout stops acting as a retry button.
        defaultLayout.setOnClickListener(null);

        refreshGestureSwitch();
        refreshFaceSwitch();
        refreshTradeSection();
    }

    private void showDefaultLayout() {
        defaultLayout.setVisibility(View.VISIBLE);
        managerLayout.setVisibility(View.GONE);
        // While the default layout shows, tapping it reloads user info through the
        // pwd_default_layout branch of onClick.
        defaultLayout.setOnClickListener(this);
    }

    /**
     * The stored lock key for the saved user name is the source of truth. A non-empty key means
     * gesture login is on and the reset row is shown. An empty or missing key unchecks the switch
     * and hides the row.
     */
    private void refreshGestureSwitch() {
        String oldKey = LoginPrefs.getLockKey(LoginPrefs.getUserName());
        // The listener is removed before setChecked and attached again afterwards. Otherwise this
        // programmatic change would start verifyLoginPassword as if the user had tapped the
        // switch.
        gestureLoginSwitch.setOnCheckedChangeListener(null);
        if (!TextUtils.isEmpty(oldKey)) {
            gestureLoginSwitch.setChecked(true);
            resetGestureLoginLayout.setVisibility(View.VISIBLE);
        } else {
            gestureLoginSwitch.setChecked(false);
            resetGestureLoginLayout.setVisibility(View.GONE);
        }
        gestureLoginSwitch.setOnCheckedChangeListener(new GestureLoginSwitchListener());
    }

    private void refreshFaceSwitch() {
        String switchStatus = accountModel.faceStatus;
        // "open" shows the row with the switch checked, and "closed" shows it unchecked.
        // "unsupported", null or any other value hides the row and leaves the listener as it was.
        if (!"unsupported".equals(switchStatus) && ("open".equals(switchStatus) || "closed".equals(switchStatus))) {
            // The listener is detached for the same reason as in refreshGestureSwitch: so that
            // syncing the switch does not start the turn-on or turn-off flow.
            faceLoginSwitch.setOnCheckedChangeListener(null);
            faceLoginLayout.setVisibility(View.VISIBLE);
            if ("open".equals(switchStatus)) {
                faceLoginSwitch.setChecked(true);
            } else if ("closed".equals(switchStatus)) {
                faceLoginSwitch.setChecked(false);
            }
            faceLoginSwitch.setOnCheckedChangeListener(new FaceLoginSwitchListener());
        } else {
            faceLoginLayout.setVisibility(View.GONE);
        }
        // The local face lock flag is "1" only when the status is exactly "open"; every other
        // status, including null, stores "0". It is keyed by GlobalApp's user name, while the
        // gesture key uses LoginPrefs' user name.
        if (!TextUtils.isEmpty(switchStatus) && "open".equals(switchStatus)) {
            LoginPrefs.setFaceLock(GlobalApp.user.getUserName(), "1");
        } else {
            LoginPrefs.setFaceLock(GlobalApp.user.getUserName(), "0");
        }
    }

    private void refreshTradeSection() {
        String sortId = accountModel.tradingPasswordStatus;
        // A status of "0" shows only the set-up row. Any other value, including null, shows the
        // edit and reset rows instead.
        if ("0".equals(sortId)) {
            tradeUnsetLayout.setVisibility(View.VISIBLE);
            editTradePwdLayout.setVisibility(View.GONE);
            resetTradePwdLayout.setVisibility(View.GONE);
        } else {
            tradeUnsetLayout.setVisibility(View.GONE);
            editTradePwdLayout.setVisibility(View.VISIBLE);
            resetTradePwdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The view id is tested against each row in a separate if. Because the ids are distinct,
        // at most one branch acts on a click.
        int viewId = v.getId();
        if (viewId == R.id.pwd_manager_edit_login_pwd_layout) {
            UserInfoLoader.reportEvent("account_setting_pwdmgr", "log_pwd_change");
            JumpRouter.open(getActivity(), "garrira://modifyloginpassword?hidebackbutton=0");
        }

        if (viewId == R.id.pwd_manager_reset_gesture_login_layout) {
            UserInfoLoader.reportEvent("account_setting_pwdmgr", "gesture_pwd_reset");
            verifyLoginPassword(2);
        }

        if (viewId == R.id.pwd_manager_trade_unset_layout) {
            UserInfoLoader.reportEvent("account_setting_pwdmgr", "trade_pwd_create");
            // The back tag is set before leaving the screen for trading password setup.
            setBackCustomTag("passwordManagerFragment");
            NavigationFacade.gotoSetTradingPwd(getActivity(), false);
        }

        if (viewId == R.id.pwd_manager_edit_trade_pwd_layout) {
            UserInfoLoader.reportEvent("account_setting_pwdmgr", "trade_pwd_change");
            // Changing and resetting the trading password are handed over as event bus messages
            // that carry the activity, rather than being started here.
            EventBus2.getInstance().post("MyAccountFacade/gotoModifyTradingPwd", getActivity());
        }

        if (viewId == R.id.pwd_manager_reset_trade_pwd_layout) {
            UserInfoLoader.reportEvent("account_setting_pwdmgr", "trade_pwd_reset");
            EventBus2.getInstance().post("MyAccountFacade/gotoResetTradingPwd", getActivity());
        }

        if (viewId == R.id.pwd_default_layout) {
            LoadingHelper.getInstance().show(getActivity());
            accountPresenter.loadUserInfo(getActivity(), "userInfo, currentUserStatus", loadCallback);
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Fires only on user toggles, because refreshGestureSwitch detaches it while it sets the
     * state. Checking asks for the login password in mode 0, and unchecking does so in mode 1.
     */
    private class GestureLoginSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserInfoLoader.reportEvent("account_setting_pwdmgr", "gesture_pwd_turnon");
                verifyLoginPassword(0);
            } else {
                UserInfoLoader.reportEvent("account_setting_pwdmgr", "gesture_pwd_turnoff");
                verifyLoginPassword(1);
            }
        }
    }

    private class FaceLoginSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserInfoLoader.reportEvent("account_setting_pwdmgr", "face_recognition_turnon");

                // The activity, the face row and a callback are posted over the event bus. The
                // callback's onComplete re-syncs the switch from accountModel.faceStatus.
                EventBus2.getInstance().post("MyAccountFacade/tradePwInput", getActivity(), faceLoginLayout, new RefreshCallback() {
                    @Override
                    public void onComplete() {
                        refreshFaceSwitch();
                    }
                });
            } else {
                UserInfoLoader.reportEvent("account_setting_pwdmgr", "face_recognition_turnoff");
                // Unchecking asks for confirmation first. The first click listener re-syncs the
                // switch from the model, which still says "open", and the second calls
                // closeFaceLogin. Both then dismiss the popup.
                PopupManager.getInstance().showHintDialog((Context) getActivity(), R.layout.view_popupwindow2, R.layout.fragment_singlewebview, "", (CharSequence) "确定关闭人脸识别吗？", "取消", "确定", (View.OnClickListener) new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                refreshFaceSwitch();
                                PopupManager.getInstance().dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        },
                        (View.OnClickListener) new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                closeFaceLogin();
                                PopupManager.getInstance().dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }, (Handler) null
                );
            }
        }
    }

    private void verifyLoginPassword(int mode) {
        // Stored in the field rather than passed on, because the JsBridge callback runs later and
        // reads mode to pick the request and the event names. The retry after a wrong password
        // passes it back in.
        this.mode = mode;
        switch (mode) {
            case 0:
                EventTracker.trackEvent("ges_psw_set");
                break;
            case 1:
                EventTracker.trackEvent("ges_psw_close");
                break;
            case 2:
                EventTracker.trackEvent("ges_psw_reset");
                break;
            default:
                break;
        }

        // Secure input is used only when the user's secure keyboard is both enabled and available.
        // The same flag chooses the dialog theme.
        boolean secureInput = false;
        if (GlobalApp.user.getSecureKeyboard().isEnabled() && GlobalApp.user.getSecureKeyboard().isAvailable()) {
            secureInput = true;
        }

        // The dialog cannot be dismissed by the back key or by an outside touch, so it ends only
        // through the listener.
        AlertHelper.newBuilder(getActivity())
                .setTheme(secureInput ? R.style.KeyboardDialog : R.style.MyDialog)
                .setBackground(new ColorDrawable(Color.TRANSPARENT))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLayoutId(R.layout.view_popupwindow_input)
                .setMessage("请输入以下账户的登录密码\n " + LoginPrefs.getUserName())
                .setSecureInput(secureInput)
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(final AlertBuilder builder, int which) {
                        // Only action 8 is handled, and only while the activity is alive and not
                        // finishing; any other action does nothing here.
                        if (which == 8 && getActivity() != null && !getActivity().isFinishing()) {
                            // Entered text is submitted with a loading indicator. With no data,
                            // refreshGestureSwitch puts the toggle back to the state given by the
                            // stored lock key.
                            if (builder.getData() != null) {
                                LoadingHelper.getInstance().show(getActivity());
                                // runOnUiThread keeps the WebView-backed submit on the main
                                // thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webPasswordInput.submitPassword(String.valueOf(builder.getData()));
                                    }
                                });
                            } else {
                                refreshGestureSwitch();
                            }
                        }
                    }
                }).show();
    }

    /**
     * Sends a status request with source "3" and version "1.0" as JSON parameters, then sets
     * faceStatus from the outcome and re-syncs the switch.
     */
    private void closeFaceLogin() {
        JSONObject js = new JSONObject();
        try {
            js.put("source", "3");
            js.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserRequests.fetchAccountStatus(UrlBuilder.buildJsonParams(js), new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                // Success marks face login closed, and afterResponse then unchecks the switch and
                // stores face lock "0".
                accountModel.faceStatus = "closed";
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                // Failure keeps face login "open", so the refresh turns the switch back on.
                accountModel.faceStatus = "open";
            }

            @Override
            public void afterResponse() {
                // afterResponse syncs the switch from faceStatus after either outcome.
                refreshFaceSwitch();
            }
        });
    }

    /**
     * Passed over the event bus when face login is turned on, so the receiver can tell this
     * fragment to re-sync the face switch.
     */
    public interface RefreshCallback {
        void onComplete();
    }

    @Override
    public String getScreenName() {
        // The same name serves as the event category for the reportEvent calls on this screen.
        return "account_setting_pwdmgr";
    }

    /**
     * Shared by every user info load. Success reveals the manager layout and syncs the gesture,
     * face and trading rows, and failure falls back to the retry layout.
     */
    private RequestCallback loadCallback = new RequestCallback() {

        @Override
        public void onSuccess(Object npcMsg, ResponseInfo responseInfo) {
            showManagerLayout();
        }

        @Override
        public void onFailure(ResponseInfo responseInfo) {
            showDefaultLayout();
        }

        @Override
        public void onStart() {
            // Dismisses the loading indicator shown by onViewAppear or by the retry click, and
            // ends any pull-to-refresh animation.
            LoadingHelper.getInstance().dismiss(getActivity());
            pullableViewGroup.onRefreshComplete();
        }
    };

    @Override
    public boolean onKeyBack(boolean fromUI) {
        // The back event is reported first, and the parent class then handles the key.
        UserInfoLoader.reportEvent("account_setting_pwdmgr", "back");
        return super.onKeyBack(fromUI);
    }
}
