/*
 * Completes a login from the server's login reply and routes the user onward. Most public entry
 * points are thin aliases that forward to loginAndNavigate or navigateAfterLogin. loginAndNavigate
 * does several things in order. It copies the reply into caches, preferences and the shared
 * GlobalApp.user. It starts side requests: the security keyboard check, push binding,
 * fetchSafeVerifySwitch and uploadMeritcoInfo. It asks FaceCheckTaskHelper for a face-check task,
 * whose callback calls navigateAfterLogin. That method picks a face-task screen, a password check
 * leading to LockSetupActivity, or finishLoginFlow plus an optional trade-password setup screen.
 */
package com.garrira.android.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.squareup.moshi.Moshi;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.account.SecurityFlags;
import com.garrira.android.activity.AfterLoginDispatchActivity;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.entity.SetupResult;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.push.PushController;
import com.garrira.android.game.GameInfo;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.Md5Util;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.TokenApi;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSwitchModel;
import com.garrira.android.v2.app.api.entity.other.CheckUseSecurityKeyboardModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckTaskModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import service.garrira.common.LoginConstants;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.facecheck.FaceCheckTaskHelper;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.remote.InfoApi;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceTaskDispathActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.H5LoginCallbackHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.RequestCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import garrira.android.time.ServerTimeSource;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.ServiceEventType;

public class LoginHelper {
    private static final String TAG = LoginHelper.class.getSimpleName();
    /**
     * handleLoginResult, completeLogin and the four-argument login behave identically: each
     * forwards with no face-check task id and an empty phone number.
     */
    public static void handleLoginResult(Activity activity, LoginJsonDataModel result, String password, LoginSkipModel loginSkipModel) {
        loginAndNavigate(activity, result, password, loginSkipModel);
    }

    public static void completeLogin(Activity activity, LoginJsonDataModel result, String password, LoginSkipModel loginSkipModel) {
        loginAndNavigate(activity, result, password, loginSkipModel);
    }

    public static void login(Activity activity, LoginJsonDataModel result, String password, LoginSkipModel loginSkipModel) {
        loginAndNavigate(activity, result, password, loginSkipModel);
    }

    /**
     * Forwards with a face-check task id, which FaceCheckTaskHelper.queryTask receives; the phone
     * number defaults to an empty string.
     */
    public static void handleLogin(Activity activity, LoginJsonDataModel result, String password, LoginSkipModel loginSkipModel, String taskId) {
        loginAndNavigate(activity, result, password, loginSkipModel, taskId);
    }

    /**
     * Forwards every argument unchanged to the six-argument loginAndNavigate.
     */
    public static void onLoginSuccess(Activity activity, LoginJsonDataModel result, String password, LoginSkipModel loginSkipModel, String taskId, String phoneNumber) {
        loginAndNavigate(activity, result, password, loginSkipModel, taskId, phoneNumber);
    }

    /**
     * Skips all reply processing and goes straight to routing, so GlobalApp.user must already hold
     * the logged-in user, because navigateAfterLogin keys the gesture state on its username.
     */
    public static void login(Activity activity, String lockPassword, boolean canShowTradePasswordSetup, LoginSkipModel loginSkipModel, FaceCheckTaskModel.DataEntity faceCheckTaskModel, String taskTag) {
        navigateAfterLogin(activity, lockPassword, canShowTradePasswordSetup, loginSkipModel, faceCheckTaskModel, taskTag);
    }

    /** The steps of a login that need no reply, for logins made outside loginAndNavigate. */
    public static void onLoginSuccess() {
        // Repeats the trailing steps of loginAndNavigate. Push binding gets the application object
        // because no activity is passed, and GlobalApp.user's id must already be set.
        RouteFacade.notifyLoginStateChanged(true);
        UpdateHelper.update();
        PushController.getInstance().bindUser(GlobalApp.getApp(), GlobalApp.user.getUserId());
        uploadMeritcoInfo();
        fetchSafeVerifySwitch();
    }

    /**
     * reportLogin and updateLoginState are both plain aliases that only record the party_number
     * analytics event.
     */
    public static void reportLogin(int loginType, String uuid) {
        trackPartyNumber(loginType, uuid);
    }

    public static void updateLoginState(int loginType, String uuid) {
        trackPartyNumber(loginType, uuid);
    }

    /**
     * No task id is given here, so FaceCheckTaskHelper.queryTask is called with null.
     */
    public static void loginAndNavigate(Activity activity, final LoginJsonDataModel result, String password, final LoginSkipModel loginSkipModel) {
        loginAndNavigate(activity, result, password, loginSkipModel, null);
    }

    public static void loginAndNavigate(Activity activity, final LoginJsonDataModel result, String password, final LoginSkipModel loginSkipModel, String taskId) {
        loginAndNavigate(activity, result, password, loginSkipModel, taskId, "");
    }

    /**
     * result and result.currentUserStatus must be non-null, since both are dereferenced without a
     * check. phoneNumber is not read in this body.
     */
    public static void loginAndNavigate(final Activity activity, final LoginJsonDataModel result, final String password, final LoginSkipModel loginSkipModel, String taskId, String phoneNumber) {
        // The whole reply is cached as Moshi JSON. A serialization failure is only printed, and
        // the login continues without the cached copy.
        try {
            UserCache.getInstance().put(UserCache.UserKey.loginResult,
                    new Moshi.Builder().build().adapter(LoginJsonDataModel.class).toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginNavigator.setLogoutFlags(false, false);
        String key = result.type;
        String todayStr = result.time;
        // The reply's type and time go into the shared ServerTimeSource session before any other
        // state is written.
        ServerTimeSource.Session ss = ServerTimeSource.getInstance().getSession();
        ss.setType(key);
        ss.setTime(todayStr);
        LoginJsonDataModel.CurrentUserStatus currentUserStatus = result.currentUserStatus;
        String emailVerifyStatus = currentUserStatus.emailVerifyStatus;
        String securityQuestionStatus = currentUserStatus.securityQuestionStatus;
        String nameAuthentication = currentUserStatus.nameAuthentication;
        String cardBindStatus = currentUserStatus.cardBindStatus;
        String riskVerifyStatus = currentUserStatus.riskVerifyStatus;
        String fundPasswordSet = currentUserStatus.tradingPasswordStatus;
        String v55RiskVerifyStatus = currentUserStatus.isPeRiskVerifyStatus;
        String faceStatus = currentUserStatus.faceStatus;
        String isForceSetTradingPwd = currentUserStatus.isForceSetTradingPwd;

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmailVerifyStatus(emailVerifyStatus);
        accountInfo.setSecurityQuestionStatus(securityQuestionStatus);
        accountInfo.setNameAuthentication(nameAuthentication);
        accountInfo.setCardBindStatus(cardBindStatus);
        accountInfo.setRiskVerifyStatus(riskVerifyStatus);
        accountInfo.setTradingPasswordStatus(fundPasswordSet);
        // A new AccountInfo is built on each login. Face status and the forced trading-password
        // flag are set only when non-empty; otherwise they keep AccountInfo's defaults.
        if (StringUtils.isNotEmpty(faceStatus)) {
            accountInfo.setFaceStatus(faceStatus);
        }
        if (StringUtils.isNotEmpty(isForceSetTradingPwd)) {
            accountInfo.setForceSetTradingPwd(isForceSetTradingPwd);
        }

        final LoginJsonDataModel.UserOverview userOverview = result.userOverview;
        // Without userOverview, the VIP, risk, expiry, new-user, nationality and status fields
        // stay unset. GlobalApp.user's name, username, id and mobile number then keep whatever
        // values they held before.
        if (userOverview != null) {
            String vipGrade = userOverview.vipGroup;
            String v8RiskStatus = userOverview.v8RiskStatus;
            String investExpireDate = userOverview.expiredTime;
            String isNewUser = userOverview.isNewUser;
            String nationality = userOverview.nationality;
            accountInfo.setVipGroup(vipGrade);
            accountInfo.setV8RiskStatus(v8RiskStatus);
            accountInfo.setExpiredTime(investExpireDate);
            accountInfo.newUser = isNewUser;
            accountInfo.nationality = nationality;
            accountInfo.setStatus(result.status);
            GlobalApp.user.setName(userOverview.name);
            GlobalApp.user.setUsername(userOverview.username);
            GlobalApp.user.setUserId(userOverview.userId);
            GlobalApp.user.setMobileNo(userOverview.mobileNo);
        }
        // The avatar path is stored whether or not userOverview was present.
        AvatarImageCache.getInstance().setPath(result.avatarUrl);

        GlobalApp.user.setAccountInfo(accountInfo);
        // The face lock preference is written per username. "open" gives "1", any other non-empty
        // status gives "0", and an empty status leaves the stored value untouched.
        if (StringUtils.isNotEmpty(faceStatus)) {
            String open = "open";
            String lock = "0";
            if (open.equals(faceStatus)) {
                lock = "1";
            }
            LoginPrefs.setFaceLock(GlobalApp.user.getUsername(), lock);
        }
        // The device id is requested early; verifyStoredToken later reads it through
        // DeviceIdUtil.getDeviceId.
        DeviceIdUtil.requestDeviceId();
        // The security keyboard check is posted through the app's runOnUiThread with a 3000 ms
        // argument. Its callback is bound to whichever activity is GlobalApp.topActivity when the
        // runnable runs.
        GlobalApp.getApp().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request body is the JSON {"source":"2"} passed through
                // UrlBuilder.buildParams.
                CommonApi.checkSecurityKeyboard(UrlBuilder.buildParams(String.format("{\"source\":\"%s\"}", "2")),
                        new ResponseCallback(GlobalApp.topActivity) {
                            @Override
                            public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo retInfo) {
                                onSecurityFailure((CheckUseSecurityKeyboardModel) response, retInfo);
                            }

                            @Override
                            public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo retInfo) {
                                onSecuritySuccess((CheckUseSecurityKeyboardModel) response, retInfo);
                            }

                            public void onSecuritySuccess(CheckUseSecurityKeyboardModel response, ResponseCallback.ResponseInfo retInfo) {
                                // A successful call with a null body leaves the user's
                                // SecurityFlags as they were. A failure clears them to null
                                // instead.
                                if (response != null) {
                                    SecurityFlags flags = new SecurityFlags();
                                    flags.setKeyboardSwitch(response.securityKeyboardSwitch);
                                    flags.setKeyboardSceneSwitch(response.securityKeyboardSceneSwitch);
                                    GlobalApp.user.setSecurityFlags(flags);
                                }
                            }

                            public void onSecurityFailure(CheckUseSecurityKeyboardModel response, ResponseCallback.ResponseInfo retInfo) {
                                GlobalApp.user.setSecurityFlags((SecurityFlags) null);
                            }
                        });
            }
        }, 3000L);

        // IsNewUser is read back from the AccountInfo set above, so it is only filled when
        // userOverview was present.
        GlobalApp.user.setLoggedIn(true);
        SharedPrefsHelper.getInstance().put("IsNewUser", GlobalApp.user.getAccountInfo().newUser);

        //登录后赋值 cookieUserName
        PrefsManagerV2.getInstance().put("cookieUserName", result.cookieUserName);
        // The username is remembered in LoginPrefs after GlobalApp.user was updated from
        // userOverview, so it stores the new user's name.
        LoginPrefs.setUserName(GlobalApp.user.getUsername());

        // Route listeners are told the user is logged in before push binding and task lookup
        // start.
        RouteFacade.notifyLoginStateChanged(true);

        UpdateHelper.update();

        PushController.getInstance().bindUser(activity, GlobalApp.user.getUserId());
        // The callback decides the route. A successful query that yields task data sends the user
        // to the face-task screen; every other outcome routes normally.
        FaceCheckTaskHelper.getInstance().queryTask(taskId, new FaceCheckTaskHelper.TaskResultCallback() {
            @Override
            public void onResult(boolean success, FaceCheckTaskModel taskModel, String taskParam) {
                if (success) {
                    FaceCheckTaskModel.DataEntity task = FaceCheckTaskHelper.getTaskData(taskModel);
                    if (task != null) {
                        // canShowTradePasswordSetup is true only when taskParam is empty. The
                        // pending task is cleared after navigateAfterLogin returns, so that call
                        // still sees the old pending task in its checks.
                        navigateAfterLogin(activity, password, StringUtils.isEmpty(taskParam), loginSkipModel, task, taskParam);
                        GlobalApp.user.setPendingTask("");
                        return;
                    }
                }
                // Reached on a failed query or when the model holds no task data; routing
                // continues with no face-check task.
                navigateAfterLogin(activity, password, StringUtils.isEmpty(taskParam), loginSkipModel, null, null);
            }
        });
        // These two calls are the same trailing steps as the no-argument onLoginSuccess.
        uploadMeritcoInfo();

        fetchSafeVerifySwitch();
    }

    /**
     * 获取安全验证开关并缓存结果
     */
    public static void fetchSafeVerifySwitch() {
        // The switch is reset to false first, so a failed or empty response leaves it off rather
        // than keeping an earlier user's value.
        AppStateCache.getInstance().put(AppStateCache.AppKey.safeVerifySwitch, false);
        // String.format has no arguments here and just yields the fixed JSON body with type
        // newsecurity and version 2.
        String params = String.format("{\"type\":\"newsecurity\", \"version\":\"2\"}");
        UserRequests.queryAssetControlSwitch(params, new StringCallback() {

            @Override
            protected void onSuccess(Object data, HttpResponse2 httpResponse) {
                handleAssetSwitch((LuJsonV2) data, httpResponse);
            }

            // A failure does nothing, so the switch keeps the false written before the request.
            @Override
            protected void onFailure(HttpError error) {

            }

            // The switch is on only when resultId is exactly "00"; any other id, including a
            // missing one, stores false.
            protected void handleAssetSwitch(LuJsonV2<AssetControlSwitchModel> data, HttpResponse2 response) {
                if(data != null && data.result != null) {
                    AppStateCache.getInstance().put(AppStateCache.AppKey.safeVerifySwitch, "00".equals(data.result.resultId));

                }
            }
        });
    }

    public static void uploadMeritcoInfo() {
        // Runs only when the ConfigStorage value isUploadJq is exactly "1".
        if (StringUtils.isNotEmpty(ConfigStorage.getValue("isUploadJq")) && "1".equals(ConfigStorage.getValue("isUploadJq"))) {
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The user id is checked inside the runnable, when it runs, rather than when
                    // it is scheduled.
                    if (StringUtils.isNotEmpty(GlobalApp.user.getUserId())) {
                        // The key is the lowercased MD5 of the stored push_cid, or an empty string
                        // if none, followed by the user id.
                        final String hash = Md5Util.md5(SharedPrefsHelper.getInstance().getString("push_cid", "") + GlobalApp.user.getUserId()).toLowerCase();
                        StringBuilder url = new StringBuilder();
                        // The host prefix is the first 16 characters of the hash. The full hash
                        // goes in the u parameter and the current epoch milliseconds in t.
                        url.append("http://").append(hash.substring(0, 16)).append(".lu02.meritg.cn/index.html?u=").append(hash).append("&t=").append(System.currentTimeMillis());
                        InfoApi.send(url.toString(),new StringCallback(){

                            @Override
                            protected void onSuccess(Object data, HttpResponse2 httpResponse) {
                                Logger.info(TAG, "send info to meritco success");
                                // The hash, user id and push_cid are saved only on success; a
                                // failure saves nothing.
                                GlobalApp.user.saveMeritcoInfo(hash, GlobalApp.user.getUserId(),SharedPrefsHelper.getInstance().getString("push_cid", ""));
                            }

                            @Override
                            protected void onFailure(HttpError error) {

                            }
                        });
                    }
                }
            }, 0L);
        }
    }


    /**
     * has_partyNo is always reported as 0; only the login type and uuid vary between calls.
     */
    public static void trackPartyNumber(int loginType, String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put("login_type", loginType);
        map.put("has_partyNo", 0);
        map.put("uuid", uuid);
        EventTracker.track("party_number", "login", map);
    }

    public static void navigateAfterLogin(final Activity activity, String lockPassword, boolean canShowTradePasswordSetup, final LoginSkipModel loginSkipModel, FaceCheckTaskModel.DataEntity faceCheckTaskModel, String taskTag) {
        // The variable named userId actually holds the username, which keys all gesture guide and
        // lock record state.
        String userId = GlobalApp.user.getUsername();
        RouteFacade.setValid(true);
        // The guide state is reset on every login. The flag is also cleared when a lock record
        // already exists for this username.
        GestureGuide.reset(userId);
        if (StringUtils.isNotEmpty(LoginPrefs.getLockRecord(userId))) {
            GestureGuide.clearFlag(userId);
        }

        // A face-check task takes priority: the login flow is finished and FaceTaskDispathActivity
        // receives the task tag and task data, with no gesture or trade-password handling.
        if (faceCheckTaskModel != null) {
            finishLoginFlow(activity, loginSkipModel);
            Intent intent = new Intent(activity, FaceTaskDispathActivity.class);
            intent.putExtra("face_task_param", taskTag);
            intent.putExtra("face_task_data", faceCheckTaskModel);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            JumpRouter.from(activity).jump(intent, -1);
        } else {
            // This is true only for a forgotten-lock login whose recorded username matches the
            // user now logged in, and only when canShowTradePasswordSetup is true.
            boolean forgetLockFlag = canShowTradePasswordSetup && loginSkipModel != null && loginSkipModel.forgetLock
                    && loginSkipModel.forgetLockUserName != null
                    && loginSkipModel.forgetLockUserName.equals(GlobalApp.user.getUsername());
            // This is true when login started from the account tab and the gesture guide count for
            // this username has reached at least 2.
            boolean showSetupGesture = loginSkipModel != null && loginSkipModel.accountTabClick && canShowTradePasswordSetup
                    && GestureGuide.getCount(GlobalApp.user.getUsername()) >= 2;
            // && binds tighter than ||. The normal finish runs when neither flag is set, or
            // whenever a pending task exists. Example: forgetLockFlag true with pending task "x"
            // still takes this branch.
            if (!forgetLockFlag && !showSetupGesture || !StringUtils.isEmpty(GlobalApp.user.getPendingTask())) {
                finishLoginFlow(activity, loginSkipModel);
                showTradePasswordSetup(activity, loginSkipModel);
            } else {
                // Reached only when a gesture flag is set and no pending task exists; the login
                // password is checked before lock setup.
                verifyPasswordAndSetupLock(activity, loginSkipModel, lockPassword);
            }
        }
    }

    /**
     * Opens the trade-password step only when there is no pending task, account info exists and
     * needSetTradingPassword is true. The jump is posted with a 500 ms argument.
     */
    private static void showTradePasswordSetup(final Activity activity, LoginSkipModel loginSkipModel) {
        if (StringUtils.isEmpty(GlobalApp.user.getPendingTask()) && GlobalApp.user.getAccountInfo() != null && GlobalApp.user.getAccountInfo().needSetTradingPassword()) {
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AfterLoginDispatchActivity.class);
                    intent.putExtra("DISPATCH_TYPE", "TYPE_SET_TRADE_PWD");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    JumpRouter.from(activity).jump(intent, -1);
                }
            }, 500L);
        }
    }

    /**
     * A null activity skips every step, including the login broadcast and the token check.
     */
    private static void finishLoginFlow(final Activity activity, LoginSkipModel loginSkipModel) {
        if (activity != null) {
            LoadingHelper.getInstance().hide(activity);
            // The GMC_AUTH cookie for GameInfo.domain is removed on each finished login.
            GarriraUtils.removeCookie(GameInfo.domain, "GMC_AUTH");
            Bundle bundle = new Bundle(); // 发送登录广播
            bundle.putInt(LoginConstants.KEY_LOGIN_RESULT_NAME, 1);
            // A null loginSkipModel is treated as a login not coming from a 401.
            boolean loginFrom401 = loginSkipModel != null && loginSkipModel.loginFrom401;
            bundle.putBoolean("KEY_IS_LOGIN_FROM_401", loginFrom401);
            // Subscribers get the LOGIN event with result 1 and the 401 flag, and the H5 helper is
            // notified with false plus the same flag.
            EventBus2.getInstance().post(ServiceEventType.LOGIN, null, bundle);
            H5LoginCallbackHelper.onLoginResult(false, loginFrom401);
            // The stored token is validated only when the token query returns at least one row.
            // The cursor is closed here after verifyStoredToken has read it.
            Cursor cursor = CacheDbManager.getInstance().queryToken();
            if (cursor != null && cursor.getCount() > 0) {
                verifyStoredToken(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The activity is finished only if it is not already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The cursor must be positioned before its first row, because the loop uses moveToNext.
     */
    private static void verifyStoredToken(Cursor cursor) {
        String token = "";
        if (cursor != null && cursor.getCount() > 0) {
            // Each row overwrites the token, so the value in column index 1 of the last row is the
            // one validated. With no rows the token stays empty.
            while (cursor.moveToNext()) {
                token = cursor.getString(1);
            }
        }

        final String storedToken = token;
        final String deviceId = DeviceIdUtil.getDeviceId();
        ApiClient.requestAt(UrlBuilder.apiBase, TokenApi.class).validateToken(storedToken, deviceId, new RequestCallback() {
            @Override
            public void callback(String reqId, String data, NetResponse response) {
                // Responses with code -101 are ignored entirely.
                if (response.getCode() != -101) {
                    Logger.debug(TAG, "check token valid result = " + data);
                    try {
                        JSONObject jsonObj = NBSJSONObjectInstrumentation.init(data);
                        String errorId = jsonObj.getString("resultId");
                        if ("00".equals(errorId)) {
                            // The stored span is local time minus server time. Example: local
                            // 1000500 ms and server 1000000 ms store 500.
                            long serverTime = jsonObj.getLong("time");
                            ServerTimeUtil.storeTimeSpan(System.currentTimeMillis() - serverTime);
                        } else if ("01".equals(errorId)) {
                            // A "01" result logs a token_lost event labelled token | gesture_login
                            // validate | device id | user id | time. It then blanks the TokenName
                            // preference and clears the token table; other result ids change
                            // nothing.
                            StringBuilder labelStr = new StringBuilder();
                            labelStr
                                    .append(storedToken).append(" | ").append("gesture_login validate").append(" | ")
                                    .append(deviceId).append(" | ")
                                    .append(GlobalApp.user.getUserId()).append(" | ")
                                    .append(System.currentTimeMillis());
                            AnalyticsTracker.trackEvent("error", "token_lost", labelStr.toString(), null);
                            SharedPrefsHelper.getInstance().put("TokenName", "");
                            CacheDbManager.getInstance().clearToken();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The loading indicator is shown before the request and hidden first thing in the callback,
     * whatever the outcome.
     */
    private static void verifyPasswordAndSetupLock(final Activity activity, final LoginSkipModel loginSkipModel, final String password) {
        LoadingHelper.getInstance().show(activity);
        Map<String, String> body = new HashMap<String, String>();
        body.put("password", password);
        UserRequests.checkPassword(body, new RequestCallback() {
            @Override
            public void callback(String s, String data, NetResponse response) {
                LoadingHelper.getInstance().hide(activity);
                // A "network error" message or an empty body counts as a connection failure. The
                // user is alerted and the login flow finishes normally, without lock setup.
                if ("network error".equals(response.getMessage()) || StringUtils.isEmpty(data)) {
                    AlertHelper.show("网络连接有问题，请检查手机是否联网");
                    finishLoginFlow(activity, loginSkipModel);
                    return;
                }

                SetupResult result = new SetupResult();
                result.parse(data);
                // On success the guide flag is cleared. LockSetupActivity receives the skip model,
                // the server's lock key and version, the login password, and lock_set_or_reset 0.
                if ("00".equals(result.resultId)) { // 00 密码校验成功
                    GestureGuide.clearFlag(GlobalApp.user.getUsername());
                    Intent intent = new Intent(activity, LockSetupActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("LoginSkipModel", loginSkipModel);
                    intent.putExtra("key_bundle", b);
                    intent.putExtra("lk", result.lockKey);
                    intent.putExtra("lv", result.lockVersion);
                    intent.putExtra("login_password", password);
                    intent.putExtra("lock_set_or_reset", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    JumpRouter.from(activity).jump(intent, -1);
                    // This path finishes the activity directly and does not call finishLoginFlow,
                    // so no login broadcast is posted from here.
                    activity.finish();
                } else {
                    // Any other result id shows the unknown-error alert and falls back to the
                    // normal finish.
                    AlertHelper.show("未知错误");
                    finishLoginFlow(activity, loginSkipModel);
                }
            }
        });
    }
}
