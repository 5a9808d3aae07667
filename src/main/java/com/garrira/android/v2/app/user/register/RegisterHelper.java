/*
 * Drives phone registration. buildRegisterParams assembles the JSON body, and register sends it
 * encoded by UrlBuilder.buildParams while a loading dialog covers the fragment's activity. A
 * successful reply flows into onRegisterSuccess, which updates server time, analytics and saved
 * login inputs. It then either calls the RegisterCallback or logs the user in and jumps to
 * RegisterSuccessFragment. checkIsRegistered follows the same request pattern and hands its reply
 * to FastRegisterFragmentStep1. The helper holds no fields; the state it changes lives in
 * GlobalApp.user, LoginPrefs and the singletons it calls.
 */
package com.garrira.android.v2.app.user.register;

import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.fragments.FastRegisterFragmentStep1;
import com.garrira.android.activity.fragments.RegisterSuccessFragment;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.entity.other.CheckIsRegisterDataModel;
import com.garrira.android.v2.app.api.entity.user.RegisterDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.ChannelInfo;
import com.garrira.android.v2.app.other.request.RegisterRequests;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;
import garrira.android.time.ServerTimeSource;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;

public class RegisterHelper {

    /**
     * Builds the body of the register request.
     */
    public JSONObject buildRegisterParams(String password, String phone, String code, String deviceKey, String deviceInfo) {
        // marketCookie is six fields joined by '>': -1, advertiser id, -1, source id, advertiser
        // id, -1. With advertiser "a" and source "s" it reads "-1>a>-1>s>a>-1".
        StringBuilder sb = new StringBuilder();
        sb.append("-1").append(">").append(ChannelInfo.getAdvertiserId()).append(">").append("-1")
                .append(">").append(ChannelInfo.getSourceId()).append(">").append(ChannelInfo.getAdvertiserId())
                .append(">").append("-1");
        JSONObject params = new JSONObject();
        // If a put throws, the fields put before it stay and the partly filled object is still
        // returned.
        try {
            params.put("mobileNo", phone);
            params.put("phoneCheckCode", code);
            params.put("password", password);
            params.put("marketCookie", sb.toString());
            params.put("from", "app");

            // The device serial is read from GlobalApp.user when the body is built; the caller
            // does not pass it in.
            params.put("mobileSerial", GlobalApp.user.getMobileSerial());
            params.put("deviceKey", deviceKey);
            params.put("deviceInfo", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Does nothing when fragment or params is null. Otherwise the loading dialog is shown before
     * the request and dismissed in afterResponse. The same params object is captured so
     * onRegisterSuccess can read the phone number back from it.
     */
    public void register(final JSONObject params, final GarriraBaseFragmentV2 fragment, final boolean fromNewInvestor, final RegisterCallback callback, final boolean fromFastRegister) {
        if (fragment != null && params != null) {
            LoadingHelper.getInstance().show(fragment.getActivity());
            RegisterRequests.registerUser(UrlBuilder.buildParams(params.toString()), new ResponseCallback<RegisterDataModel>(fragment.getActivity()) {

                @Override
                public void onMappSuccess(RegisterDataModel data, ResponseInfo responseInfo) {
                    onRegisterSuccess(params, data, fragment, fromNewInvestor, callback, fromFastRegister);
                }

                @Override
                public void onMappFailure(RegisterDataModel data, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(fragment.getActivity());
                }
            });
        }
    }

    private void onRegisterSuccess(JSONObject params, RegisterDataModel data, GarriraBaseFragmentV2 fragment, boolean fromNewInvestor, RegisterCallback callback, boolean fromFastRegister) {
        // A null data model skips every step below, including the callback.
        if (data != null) {
            // Server time is updated before any branch, so a "99" reply adjusts it too.
            ServerTimeSource.ServerTime time = ServerTimeSource.getInstance().getServerTime();
            time.setType(data.type);
            time.setTime(data.time);
            String userId = data.userId;
            // Success is tracked and reported with the new user id before the reply's resultId is
            // inspected.
            trackRegisterSuccess(userId);
            EventReporter.reportLoginWithId(fragment.getActivity(), true, userId);

            // The phone is saved only when params carried a non-empty mobileNo. The phone login
            // mode is recorded either way.
            if (!TextUtils.isEmpty(params.optString("mobileNo"))) {
                LoginPrefs.setInputPhone(params.optString("mobileNo"));
            }
            LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_PHONE);
            // For resultId "99", the server message is shown as a toast and the callback runs; no
            // login state is set on this path.
            if ("99".equals(data.resultId)) {
                Toasts.showText(data.resultMsg);
                callback.onComplete();
            } else {
                // Any other resultId notifies the login change first. The user fields, login event
                // and jump below happen only when userOverview is present.
                RouteFacade.notifyLoginStateChanged(true);
                if (data.userOverview != null) {
                    //save data
                    RegisterDataModel.UserOverviewEntity userOverview = data.userOverview;
                    LoginPrefs.setUserName(userOverview.username);
                    // GlobalApp.user is filled and marked logged in before the login event is
                    // published and LoginHelper.onLoginSuccess runs, so whatever they trigger sees
                    // the new user.
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setVipGroup(userOverview.vipGroup);
                    accountInfo.setV8RiskStatus(userOverview.v8RiskStatus);
                    accountInfo.setExpiredTime(userOverview.expiredTime);
                    accountInfo.newUser = userOverview.isNewUser;
                    accountInfo.nationality = userOverview.nationality;
                    GlobalApp.user.setAccountInfo(accountInfo);
                    GlobalApp.user.setMobileNo(userOverview.mobileNo);
                    GlobalApp.user.setTokenExpired(false);
                    GlobalApp.user.setUserId(userId);
                    GlobalApp.user.setUserName(userOverview.username);
                    GlobalApp.user.setLoginState(true);
                    // Reads newUser back from the AccountInfo stored just above.
                    SharedPrefsHelper.getInstance().saveString("IsNewUser", GlobalApp.user.getAccountInfo().newUser);

                    Bundle b = new Bundle();
                    // Result code 1 under KEY_LOGIN_RESULT_NAME is what
                    // LoginStateListener.handleArguments reads into resultCode when it receives
                    // this bundle.
                    b.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 1);
                    EventBus2.getInstance().publishWithData(LoginConstants.loginType, null, b);

                    LoginHelper.onLoginSuccess();

                    // The extras carry the two entry flags and the username to the success page
                    // hosted in RootControllerActivity.
                    Bundle extras = new Bundle();
                    extras.putBoolean("SkipIntoNewInvestor", fromNewInvestor);
                    extras.putBoolean("fromFastRegister", fromFastRegister);
                    extras.putString("REGISTER_USER_NAME", userOverview.username);

                    JumpRouter.with(fragment.getActivity()).setExtras(extras).setFragment(RegisterSuccessFragment.class).start(RootControllerActivity.class);
                    // The current activity is finished after the jump starts, so Back does not
                    // return to it.
                    fragment.getActivity().finish();
                }
            }
        }
    }

    /**
     * Uses the same guard and loading dialog as register. Only a non-null model reaches
     * fragment.onCheckRegisterResult.
     */
    public void checkIsRegistered(final JSONObject params, final FastRegisterFragmentStep1 fragment) {
        if (params != null && fragment != null) {
            LoadingHelper.getInstance().show(fragment.getActivity());
            RegisterRequests.checkIsRegistered(UrlBuilder.buildParams(params.toString()), new ResponseCallback<CheckIsRegisterDataModel>(fragment.getActivity()) {

                @Override
                public void onMappSuccess(CheckIsRegisterDataModel model, ResponseInfo responseInfo) {
                    if (model != null) {
                        fragment.onCheckRegisterResult(model);
                    }
                }

                @Override
                public void onMappFailure(CheckIsRegisterDataModel model, ResponseInfo responseInfo) {

                }

                @Override
                public void afterResponse() {
                    super.afterResponse();
                    LoadingHelper.getInstance().dismiss(fragment.getActivity());
                }
            });
        }
    }

    /**
     * Sends a register_success event. The first three arguments are the key names under which
     * eventArgs stores category, action and user id.
     */
    private void trackRegisterSuccess(String userId) {
        Map<String, Object> eventArgs = new HashMap<String, Object>();
        eventArgs.put("category", "register");
        eventArgs.put("action", "register_success");
        eventArgs.put("user_id", userId);
        EventTracker.trackEvent("category", "action", "user_id", null, eventArgs);
    }
}
