/*
 * Unlocks the saved account with a drawn gesture pattern and turns the server's answer into
 * navigation. initViews loads the forwarding LoginSkipModel and the stored pattern, wires the
 * pattern view, and builds a JsBridge whose device-info receiver runs login(). A finished pattern
 * of four or more cells goes through startLogin to the bridge. The presenter's network login then
 * either completes the login or maps the result code to a tip or an error dialog that leads to the
 * password page. skipModel and intent are shared by every navigation path.
 */
package com.garrira.android.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.login.GestureLoginHelper;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.DeviceInfo;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.tracking.Analytics;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.util.LoginTipSpans;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.remote.LoginApi;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckLoginActivity;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.h5.H5LoginCallbackHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.List;
import java.util.UUID;

import service.garrira.common.EventBus2;
import garrira.android.time.ServerTimeSource;

/**
 * 手势锁页面
 */
public class LockActivity extends GarriraBaseActivityV2 implements View.OnClickListener,
        LockPatternView.OnPatternListener, GestureLoginHelper.LjbTipListener {

    private TextView tipText;

    private TextView forgetLockText;

    private TextView otherAccountLoginView;

    private LockPatternView lockPatternView;

    // 手势锁
    private String lockPattern;

    private LinearLayout ljbContainer;

    private CheckBox ljbCheckBox;

    private TextView ljbTipText;

    private TextView ljbAgreementsText;

    private JsBridge loginHandler;

    /**
     * Set on the first touch of the pattern and never reset here, so onTip shows the agreement row
     * only if the tip arrives before drawing starts.
     */
    private boolean tipSuppressed;

    /**
     * Forwarding state for the next login screen; filled from the launch intent in initViews and
     * passed on by startFaceCheck and goToLoginPage.
     */
    private LoginSkipModel skipModel = new LoginSkipModel();

    /**
     * The launch intent, kept so navigation can retarget it with setClass and carry its original
     * extras to the next screen.
     */
    private Intent intent;

    private TitleView titleView;

    /**
     * Fetches the agreement tip, which is answered through onTip, and performs the network login.
     */
    private GestureLoginHelper presenter;

    /**
     * The skip model and stored pattern are read before any view lookup, because a missing user
     * name or pattern ends the screen early.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_lock);

        presenter = new GestureLoginHelper(this, this);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);

        // A parcelled LoginSkipModel takes priority; otherwise the model fills itself from the
        // plain extras bundle. The class loader is set before re-reading so the parcelable can be
        // rebuilt.
        intent = getIntent();
        if (intent != null) {
            if (intent.getParcelableExtra("LoginSkipModel") != null) {
                intent.setExtrasClassLoader(LoginSkipModel.class.getClassLoader());
                skipModel = (LoginSkipModel) intent.getParcelableExtra("LoginSkipModel");
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    skipModel.loadFromBundle(bundle);
                }
            }
        }

        String userName = LoginPrefs.getUserName();
        lockPattern = LoginPrefs.getLockKey(userName);
        // Without both a saved user name and a lock pattern there is nothing to verify, so
        // leftover lock data is cleared and the screen closes.
        if (StringUtils.isEmpty(lockPattern) || StringUtils.isEmpty(userName)) {
            clearLockKeys();
            finish();
            return;
        }

        TextView lockPatternAcount = (TextView) findViewById(R.id.lock_pattern_acount);
        lockPatternAcount.setText(userName);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);

        tipText = (TextView) findViewById(R.id.lock_pattern_tip);
        forgetLockText = (TextView) findViewById(R.id.forget_lock);
        View line = findViewById(R.id.line);

        //如果用户没有设置忘记手势密码项，则不显示"忘记手势密码"项和下划线
        if (hasLockForAccount(LoginPrefs.getUserName())) {
            forgetLockText.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            forgetLockText.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        otherAccountLoginView = (TextView) findViewById(R.id.other_account_login);

        lockPatternView.setOnPatternListener(this);
        // The view gets the stored pattern and reports drawing through the OnPatternListener
        // methods below.
        lockPatternView.setLockPattern(lockPattern);
        otherAccountLoginView.setOnClickListener(this);
        forgetLockText.setOnClickListener(this);

        ljbContainer = (LinearLayout) findViewById(R.id.ll_ljb_container);
        ljbCheckBox = (CheckBox) findViewById(R.id.cb_ljb);
        ljbTipText = (TextView) findViewById(R.id.tv_ljb_tip);
        ljbAgreementsText = (TextView) findViewById(R.id.tv_ljb_agreements);

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle("手势密码登录");
        titleView.setLeftText(getResources().getString(R.string.alertclose));
        titleView.setLeftVisible(false);
        titleView.setRightVisible(false);
        ViewUtils.setTitleBarStyle(this, titleView, false);

        if (titleView.getLeftTextView() != null) {
            titleView.getLeftTextView().setTextColor(getResources().getColor(R.color.color_common_2));
        }
        // When the receiver gets the device id, OS version and user cookie, it starts the network
        // login; the JsBridge built with it is the one startLogin drives.
        DeviceInfo.DeviceInfoReceiver deviceInfoReceiver = new DeviceInfo.DeviceInfoReceiver(
                new DeviceInfo.DeviceInfoCallback() {
            @Override
            public void onResult(String deviceId, String deviceOsVersion, String userCookie) {
                login(userCookie, deviceId, deviceOsVersion);
            }
        });
        loginHandler = new JsBridge(this, deviceInfoReceiver);

        // The answer arrives asynchronously in onTip.
        presenter.fetchLjbTip();
    }

    /**
     * The callback separates server-level failure (onMappFailure), transport failure (onFailure)
     * and success; afterResponse dismisses the loading indicator shown by startLogin.
     */
    private void login(String userCookie, String deviceId, String deviceOsVersion) {
        this.presenter.login(userCookie, deviceId, deviceOsVersion, new ResponseCallback(this) {
            @Override
            public void onMappFailure(JsonModel dataModel, ResponseInfo responseInfo) {
                handleFailure((LoginJsonDataModel) dataModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo responseInfo) {
                handleSuccess((LoginJsonDataModel) data, responseInfo);
            }

            public void handleSuccess(LoginJsonDataModel data, ResponseInfo responseInfo) {
                // Server time, cookie user name and party number are stored from every successful
                // response, before the result code is checked.
                ServerTimeSource.TimeInfo info = ServerTimeSource.getInstance().getTimeInfo();
                info.setType(data.type);
                info.setTime(data.time);
                PrefsManagerV2.getInstance().setString("cookieUserName", data.cookieUserName);
                if (StringUtils.isNotEmpty(data.partyNo)) {
                    AppStateCache.getInstance().put(AppStateCache.AppKey.partyNo, data.partyNo);
                }
                // Only "00" completes the login; every other code is mapped to a tip or a dialog
                // by handleLoginResult.
                if ("00".equals(data.resultId)) {
                    // 登录成功
                    LoginHelper.completeLogin(LockActivity.this, data, null, skipModel);
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The checkbox choice is reported only when onTip has made the agreement row
                    // visible.
                    if (ljbContainer.getVisibility() == View.VISIBLE) {
                        LoginApi.reportLoginResult(ljbCheckBox.isChecked());
                        EventTracker.getInstance()
                                .category("log_in_gesture")
                                .action("Master_account_notice_checkbox")
                                .param("checkbox_if_check", ljbCheckBox.isChecked() ? "1" : "0")
                                .send();
                    }
                    // A new random id is stored on each successful login; when the response has no
                    // party number, that id is passed to updateLoginState.
                    AppStateCache.getInstance().put(AppStateCache.AppKey.partyNoUuId, UUID.randomUUID().toString());
                    if (TextUtils.isEmpty(data.partyNo)) {
                        LoginHelper.updateLoginState(3, AppStateCache.getInstance().getPartyNoUuId());
                    }
                } else {
                    handleLoginResult(data.resultId, data, userCookie);
                }
            }

            // A server-level failure shows a generic error and also opens the password login page
            // directly.
            public void handleFailure(LoginJsonDataModel dataModel, ResponseInfo responseInfo) {
                showErrorDialog("暂时出了些状况，请稍后再试");
                LoginNavigator.openLoginPage(LockActivity.this, false);
            }

            // On transport failure the base class handles the response first, then the pattern is
            // shown as wrong so the user can try again.
            @Override
            public void onFailure(NetResponse response) {
                super.onFailure(response);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(LockActivity.this);
            }
        });
    }

    @Override
    public void onPatternStart() {
        tipSuppressed = true;
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    protected String getScreenName() {
        return "plogin";
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    /**
     * Short patterns are rejected locally without a request. A null list counts as zero, so null
     * or three cells both show the short-pattern tip.
     */
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        int patternLength = (pattern == null) ? 0 : pattern.size();
        if (patternLength < 4) {
            showShortPatternError();
            return;
        }
        // The cell list is serialized to a string before it is handed to the login bridge.
        String serialized = LockPatternView.patternToString(pattern);
        startLogin(serialized);
    }

    /**
     * Backing out counts as a cancelled login: a "login" event with result 2 and the 401 flag is
     * published, and the H5 callback is notified before the default back handling.
     */
    @Override
    public boolean onKeyBack(boolean isAction) {
        Bundle data = new Bundle();
        data.putBoolean("KEY_IS_LOGIN_FROM_401", skipModel.loginFrom401);
        data.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 2);
        EventBus2.getInstance().publishWithData("login", null, data);
        H5LoginCallbackHelper.notifyCallback(true, skipModel.loginFrom401);
        return super.onKeyBack(isAction);
    }


    /**
     * Click handling sits between the NBSEventTraceEngine enter and exit calls; the
     * forgotten-gesture link goes to face check, and the other-account link goes to the password
     * page with the account hidden and logout flags set.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.forget_lock) {
            startFaceCheck();
            EventTracker.getInstance()
                    .category("log_in_gesture")
                    .action("log_in_face")
                    .send();

        } else if (viewId == R.id.other_account_login) {

            if (skipModel != null) {
                skipModel.hideAccount = true;
            }
            LoginNavigator.setLogoutFlags(true, true);
            goToLogin();
            EventTracker.getInstance()
                    .category("log_in_gesture")
                    .action("log_in_others")
                    .send();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Reuses the launch intent when there is one, so its extras travel to face check together with
     * the face-check type and skip model; the lock screen then closes.
     */
    private void startFaceCheck() {
        if (intent == null) {
            intent = new Intent(this, FaceCheckLoginActivity.class);
        } else {
            intent.setClass(this, FaceCheckLoginActivity.class);
        }

        if (skipModel == null) {
            skipModel = new LoginSkipModel();
        }

        intent.putExtra("face_check_type", FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode());
        intent.putExtra("LoginSkipModel", skipModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JumpRouter.from(this).startForResult(intent, -1);
        finish();
    }

    @Override
    protected void registerEvents() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the pattern wrong while the request runs, sends device info into the bridge, shows
     * loading, then calls the bridge's "login" method with the serialized pattern.
     */
    private void startLogin(String lockValue) {

        if (lockPatternView != null) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
        DeviceInfo.sendDeviceInfo(this, loginHandler);
        LoadingHelper.getInstance().show(this);
        loginHandler.callJsMethod(lockValue, "login");
    }

    private void showShortPatternError() {
        tipText.setText(R.string.lockpattern_short);
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    private void goToLogin() {
        goToLoginPage(false);
    }

    /**
     * Shared by the routes back to the password page: it records the forgot flag and the saved
     * user name in skipModel, forwards it, then closes this screen.
     */
    private void goToLoginPage(boolean isForgetLock) {
        if (intent == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent.setClass(this, LoginActivity.class);
        }

        if (skipModel == null) {
            skipModel = new LoginSkipModel();
        }
        skipModel.forgetLock = isForgetLock;
        String userName = LoginPrefs.getUserName();
        skipModel.forgetLockUserName = userName;
        intent.putExtra("LoginSkipModel", skipModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JumpRouter.from(this).startForResult(intent, -1);
        finish();
    }

    /**
     * "03" and "08" also erase the stored gesture, so the next visit to this screen closes at
     * once. "07" shows the remaining attempts inline instead of a dialog, and unknown codes get a
     * generic message. Every dialog leads on to the password page through showErrorDialog.
     */
    private void handleLoginResult(String resultId, LoginJsonDataModel data, String account) {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        if (resultId.equals("02")) {
            showErrorDialog(getString(R.string.lockpattern_login_secrity));
        } else if (resultId.equals("03")) {
            clearLockKeys(); // 清理已经设置的手势密码
            showErrorDialog(getString(R.string.lockpattern_close));
        } else if (resultId.equals("04")) {
            showErrorDialog(getString(R.string.lockpattern_login_secrity));
        } else if (resultId.equals("05")) {
            showErrorDialog(getString(R.string.lockpattern_login_secrity));
        } else if (resultId.equals("06")) {
            showErrorDialog(getString(R.string.lockpattern_login_longtime));
        } else if (resultId.equals("07")) {
            try {
                int num = Integer.parseInt(data.failedCount);
                int lockCount = Integer.parseInt(data.lockCount);

                // For example, failedCount "3" and lockCount "5" leave 2, which is shown in the
                // tip, while "5" of 5 leaves 0 and shows the security dialog. A non-numeric count
                // is caught and only printed.
                int left = lockCount - num;
                if (left <= 0) {
                    showErrorDialog(getString(R.string.lockpattern_login_secrity));
                } else {
                    tipText.setText(getString(R.string.lockpattern_error, String.valueOf(left)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultId.equals("08")) {
            clearLockKeys();
            showErrorDialog(getString(R.string.lockpattern_login_secrity));
        } else if (resultId.equals("99")) {
            showErrorDialog("暂时出了些状况，请稍后再试");
        } else {
            showErrorDialog("未知错误，请稍候再试");
        }
    }

    /**
     * Removes both the stored pattern and its version for the current saved user name.
     */
    private void clearLockKeys() {
        String userName = LoginPrefs.getUserName();
        LoginPrefs.clearLockKey(userName);
        LoginPrefs.clearLockVersion(userName);
    }

    /**
     * One-button dialog; any button id other than 8 sends the user to the password login page,
     * which also closes this screen.
     */
    private void showErrorDialog(String message) {
        AlertHelper.newBuilder(this).setMessage(message).setButtons((CharSequence) "确定").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder util, int buttonID) {
                if (buttonID != 8) {
                    goToLogin();
                }
            }
        }).show();
    }

    /**
     * The pattern is cleared on every resume so an earlier attempt is not left on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        lockPatternView.clearPattern();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Pairs with the slide-in transition set in initViews, so each close slides the screen down.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * The flag is read from account length plus one, so the value is treated as the account, one
     * separator and a flag. For example, "alice_1" with account "alice" gives "1" from index 6 and
     * returns true; any other text there returns false.
     */
    public static boolean hasLockForAccount(String account) {
        String faceLock = LoginPrefs.getFaceLock();
        if (StringUtils.isNotEmpty(faceLock) && faceLock.indexOf(account) != -1) {
            return "1".equals(faceLock.substring(account.length() + "_".length()));
        }
        return false;
    }

    /**
     * Shows the agreement row, checked by default, only when the server enables the tip and
     * drawing has not begun; LoginTipSpans fills both texts.
     */
    @Override
    public void onTip(LoginLJBTipModel tipModel) {
        if (!tipSuppressed && "true".equals(tipModel.tipSwitchFlag)) {
            ljbContainer.setVisibility(View.VISIBLE);
            ljbAgreementsText.setVisibility(View.VISIBLE);
            EventTracker.getInstance()
                    .category("log_in_gesture")
                    .action("Master_account_notice")
                    .send();
            ljbCheckBox.setChecked(true);
            LoginTipSpans.applyAgreementText(ljbTipText, tipModel, "log_in_gesture");
            LoginTipSpans.applyContractsText(ljbAgreementsText, tipModel, "log_in_gesture");
        }
    }
}
