/*
 * Drives the server side of the login screen: it submits credentials and turns the result into
 * saved prefs, global user state or a failure dialog, and it also fetches captcha images and
 * per-account hints. The hosting screen implements LoginCallback, through which the presenter
 * clears, fills and enables three input fields: 0 is the account, 1 is the password and 2 is the
 * captcha, as the failure messages show. A call to login shows a loading view, sends the request
 * and routes a parsed result through handleLoginResult; showAlert and finishLogin serve the
 * failure branches. Typing an account name triggers two independent lookups, and two static
 * helpers style the title bar.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.activity.LoginPwdRetrieveActivity;
import com.garrira.android.account.LoginErrorCode;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.CaptchaApi;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.api.entity.user.LoginVerifyCodeDataModel;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.model.LoginRequestModel;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.remote.LoginApi;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.BaseResponseCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.ImageCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import common.util.SoftInputManage;

import extra.view.TitleView;

import garrira.android.helper.ActivityHelper;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginPresenter {
    /**
     * Shares the login activity's log tag so presenter and screen logs can be filtered together.
     */
    private static String TAG = LoginActivity.TAG;

    private LoginSkipData loginModel;
    private Activity activity;
    /**
     * Most paths below call this without a null check, so the constructor must receive a non-null
     * callback.
     */
    private LoginCallback callback;

    public void login(final String userName, final String password, String mobileSerial, final LoginMode loginMode, String captcha, String authId) {
        // The request carries the mode's string value rather than the enum, while the enum itself
        // is kept for handleLoginResult.
        LoginRequestModel vo = new LoginRequestModel(userName, password, mobileSerial, loginMode.getValue(), captcha, authId);

        // The loading view is shown before the request is sent and is dismissed only in
        // afterResponse, which pairs the two calls for every response.
        LoadingHelper.getInstance().show(activity);
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity).setStyle(DensityUtil.dp2px(50.0F));
        UserRequests.login(vo, loginModel, activity, new ResponseCallback<LoginJsonDataModel>(options) {

            @Override
            public void onMappSuccess(LoginJsonDataModel model, ResponseInfo response) {
                handleSuccess(model, response);

            }

            @Override
            public void onMappFailure(LoginJsonDataModel model, ResponseInfo response) {
                handleFailure(model, response);
            }

            public void handleSuccess(LoginJsonDataModel model, ResponseInfo response) {
                // partyNo is cached only when present, so an empty value in the response never
                // overwrites one already stored.
                if (StringUtils.isNotEmpty(model.partyNo)) {
                    AppStateCache.getInstance().put(AppStateCache.AppKey.partyNo, model.partyNo);
                }
                handleLoginResult(loginMode, password, model, userName, response);

            }

            // Failures reported through onMappFailure end here and show no dialog from this
            // presenter.
            public void handleFailure(LoginJsonDataModel model, ResponseInfo response) {
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * A null model does nothing; resultId "00" is the success path, and any other resultId is
     * mapped to a failure dialog through the error code of failed.reason.
     */
    private void handleLoginResult(LoginMode loginMode, String password, LoginJsonDataModel dataModel, String account, ResponseCallback.ResponseInfo response) {
        if (dataModel != null) {
            if ("00".equals(dataModel.resultId)) {
                // The password-strength message is kept only when passwordPower is "0" and the
                // response carries text; otherwise it is reset to empty so a message from an
                // earlier login does not linger.
                if (dataModel.currentUserStatus != null && "0".equals(dataModel.currentUserStatus.passwordPower)
                        && response != null && StringUtils.isNotEmpty(response.getMessage())) {
                    GlobalApp.user.setPasswordPowerMessage(response.getMessage());
                } else {
                    GlobalApp.user.setPasswordPowerMessage("");
                }
                // Stores the account under the key that matches the mode used and records that
                // mode as the last one, keeping the username and phone entries apart.
                if (LoginMode.LOGIN_MODE_USERNAME == loginMode) {
                    LoginPrefs.setInputUserName(account);
                    LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_USERNAME);
                } else {
                    LoginPrefs.setInputPhone(account);
                    LoginPrefs.setLastInputMode(LoginMode.LOGIN_MODE_PHONE);
                }
                // loginModel must be non-null here because its loginSkipModel is read directly.
                LoginHelper.onLoginSuccess(activity, dataModel, password, loginModel.loginSkipModel, null, account);

                callback.onClear();

                // Each successful login stores a fresh UUID; when the response has no partyNo, the
                // login is reported with that UUID and code 1 for username mode or 2 for phone
                // mode.
                AppStateCache.getInstance().put(AppStateCache.AppKey.partyNoUuId, UUID.randomUUID().toString());
                if (TextUtils.isEmpty(dataModel.partyNo))
                    LoginHelper.reportLogin((LoginMode.LOGIN_MODE_USERNAME == loginMode) ? 1 : 2, AppStateCache.getInstance().getPartyNoUuId());

            } else {
                // A non-"00" result must carry a failed block, since its reason is read without a
                // check.
                LoginJsonDataModel.Failed failed = dataModel.failed;
                String failReason = failed.reason;
               if(callback!=null) callback.onReset();

                // text[0] is the dialog title and text[1] its message; afterDismissHandler runs
                // after OK is tapped, and showAlert turns false when a two-button alert has
                // already been shown through the showAlert method.
                String text[] = new String[2];
                Handler afterDismissHandler = null;
                boolean showAlert = true;

                Logger.debug(TAG,"failReason = "+failReason);
                switch (LoginErrorCode.toErrorCode(failReason)) {
                    // Codes 0 and 1 share the lock message, built from lockCount and lockHour;
                    // dialog index 0 makes the first button open password retrieval.
                    case 0:
                    case 1:
                        text[1] = "您已连续输错" + dataModel.lockCount + "次密码，账户已被暂时锁定，请" + dataModel.lockHour + "后再登录或找回登录密码";
                        showAlert(text[1], "找回密码", "关闭", 0, loginMode);
                        showAlert = false;
                        break;
                    case 2:
                        // Codes 2 to 6 use an untitled dialog whose handler re-enables the named
                        // field and loads a new captcha, because the old captcha cannot be reused.
                        text[0] = "";
                        if (LoginMode.LOGIN_MODE_USERNAME == loginMode) {
                            text[1] = "请输入用户名";
                        } else {
                            text[1] = "请输入手机号";
                        }
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                callback.setFieldEnabled(0, true);
                                refreshCaptcha();
                            }
                        };
                        break;
                    case 3:
                        text[0] = "";
                        text[1] = "请输入登录密码";
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                callback.setFieldEnabled(1, true);
                                refreshCaptcha();
                            }
                        };
                        break;
                    case 4:
                        text[0] = "";
                        text[1] = "请输入验证码";
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                callback.setFieldEnabled(2, true);
                                refreshCaptcha();
                            }
                        };
                        // For code 4, no dialog is shown when the screen reports field 1 as
                        // required, so the handler built above is never triggered in that case.
                        if (callback.isFieldRequired(1)) {
                            showAlert = false;
                        }
                        break;
                    case 5:
                        text[0] = "";
                        text[1] = "验证码错误或过期";
                        // Codes 5 and 6 also empty the captcha field so the stale code is not
                        // submitted again.
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                callback.setFieldEnabled(2, true);
                                callback.setField(2,"");
                                refreshCaptcha();
                            }
                        };
                        break;
                    case 6:
                        text[0] = "";
                        text[1] = "验证码错误或过期";
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                callback.setFieldEnabled(2, true);
                                callback.setField(2, "");
                                refreshCaptcha();
                            }
                        };
                        break;
                    case 7:
                        text[0] = "登录失败";
                        // Code 7 shows the server's reason text unchanged.
                        text[1] = failReason;
                        break;
                    case 8:
                        // Code 8 offers switching to the other login mode; dialog index 8 tells
                        // the alert listener which actions apply.
                        String switchTitle = "";
                        String message = "";
                        if (LoginMode.LOGIN_MODE_USERNAME == loginMode) {
                            switchTitle = "手机号登录";
                            message = "用户名与登录密码不匹配，或者您可以尝试手机号登录";
                        } else {
                            switchTitle = "用户名登录";
                            message = "手机号与登录密码不匹配，\n注意：手机号为接收动态码的手机号";
                        }
                        showAlert(message, switchTitle, "重新输入", 8, loginMode);
                        showAlert = false;
                        break;
                    case 9:
                        String alertText = "";
                        if (LoginMode.LOGIN_MODE_USERNAME == loginMode) {
                            // Remaining attempts are lockCount minus failedCount, so lockCount "5"
                            // with failedCount 3 shows 2. lockCount must parse as an integer, or
                            // parseInt throws.
                            alertText = "登录密码错误，可以输入" + (Integer.parseInt(dataModel.lockCount) - failed.failedCount) + "次";
                        } else {
                            alertText = "手机号与登录密码不匹配，可以输入" + (Integer.parseInt(dataModel.lockCount) - failed.failedCount) + "次\n注意：手机号为接收动态码的手机号";
                        }
                        showAlert(alertText, "找回密码", "重新输入", 9, loginMode);
                        showAlert = false;
                        break;
                    case 10:
                        Logger.debug(TAG,"IN_BLACK_LIST");
                        text[0] = "登录失败";
                        text[1] = "您的账号异常，目前无法登录。具体情况请咨询客服4000-0000-00";

                        // Codes 10, 11, 12 and the default case end the flow: after OK,
                        // finishLogin clears the form and leaves the screen.
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                finishLogin();
                            }
                        };

                        break;
                    case 11:
                    case 12:
                        Logger.debug(TAG,"MULTI_BANK_CARDS_GROUP_UNIQUE MULTI_BANK_CARDS_GROUP_PROCESS");
                        text[0] = "登录失败";
                        text[1] = "您的账户存在风险，请登录示例平台网站根据提示完成操作。";

                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                finishLogin();
                            }
                        };

                        break;
                    case 13:
                        text[0] = "登录失败";
                        text[1] = "暂时出了些状况，请稍后再试";
                        break;
                    case 14:
                        String content = "";
                        // A null masked number leaves the message empty. Here the first button is
                        // "取消" and the second switches to username login.
                        if (dataModel.maskMobileNo == null)
                            content = "";
                        else
                            content = dataModel.maskMobileNo + "关联了多个账户，仅可使用用户名登录";

                        showAlert(content, "取消", "用户名登录", 14, loginMode);
                        showAlert = false;
                        break;
                    default:
                        Logger.debug(TAG,"default err");
                        text[0] = "登录失败";
                        text[1] = "您的账号异常，目前无法登录。具体情况请咨询客服4000-0000-00";
                        afterDismissHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                finishLogin();
                            }
                        };
                        break;
                }

                if (showAlert) {
                    final String title2 = text[0];
                    final String message2 = text[1];
                    // These values are copied into final locals so the anonymous click listener
                    // can capture them.
                    final Handler nextHandler =afterDismissHandler;
                    // OK dismisses the popup and then posts message 0 to the chosen handler, which
                    // is how the field re-enabling and the exit paths run after the dialog closes.
                    PopupManager.getInstance().showTitledDialog(activity, title2, message2, "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            PopupManager.getInstance().dismissSafely(activity);
                            if (nextHandler != null)
                                nextHandler.sendEmptyMessage(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, afterDismissHandler);

                    ActivityHelper.setActive(activity, false);
                }
            }
        }
    }

    /**
     * The login and failure paths dereference activity, loginModel and callback directly, so all
     * three must be set here.
     */
    public LoginPresenter(Activity activity, LoginSkipData loginModel, LoginCallback callback) {
        this.activity = activity;
        this.loginModel = loginModel;
        this.callback = callback;
    }

    /**
     * Resets the screen, then shows a two-button alert; dialogActionIndex records which failure
     * built it. Judged by the handlers below, action 1 goes with the first button text and action
     * 4 with the second.
     */
    private void showAlert(String message, String positiveText, String negativeText, final int dialogActionIndex, final LoginMode loginMode) {
        callback.onReset();
        AlertHelper.newBuilder(activity)
                .setMessage(message)
                .setButtons(positiveText, negativeText)
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int action) {
                        // Second button: for 8 it clears all three fields, re-enables the account
                        // field and refreshes the captcha; for 9 it clears the password and
                        // captcha; for 14 it switches to username mode. For index 0 the second
                        // button ("关闭") only closes the alert.
                        if (action == 4) {
                            switch (dialogActionIndex) {
                                case 8:

                                    callback.setField(0,"");
                                    callback.setField(1,"");
                                    callback.setField(2,"");

                                    callback.setFieldEnabled(0,true);
                                    refreshCaptcha();
                                    break;
                                case 9:

                                    callback.setField(1,"");
                                    callback.setField(2,"");
                                    callback.setFieldEnabled(1,true);

                                    refreshCaptcha();
                                    break;
                                case 14:
                                    callback.onLoginModeChanged(LoginMode.LOGIN_MODE_USERNAME);
                                    callback.setField(1,"");
                                    callback.setField(2,"");

                                    refreshCaptcha();
                                    break;
                                default:
                                    break;
                            }
                        } else if (action == 1) {
                            // First button: 0 and 9 hide the keyboard, open password retrieval and
                            // clear the password and captcha; 8 flips to the other mode; 14 ("取消")
                            // only clears the password and captcha and refreshes the captcha.
                            switch (dialogActionIndex) {
                                case 0:
                                case 9:
                                    SoftInputManage.hideKeyboard(activity);
                                    Intent intent = new Intent(activity, LoginPwdRetrieveActivity.class);
                                    IntentUtils.start2(activity, intent);

                                    callback.setField(1,"");
                                    callback.setField(2,"");
                                    break;
                                case 8:

                                    if (LoginMode.LOGIN_MODE_USERNAME == loginMode) {
                                        callback.onLoginModeChanged(LoginMode.LOGIN_MODE_PHONE);
                                    } else {
                                        callback.onLoginModeChanged(LoginMode.LOGIN_MODE_USERNAME);
                                    }

                                    callback.setField(1,"");
                                    callback.setField(2,"");

                                    refreshCaptcha();

                                    break;
                                case 14:

                                    callback.setField(1,"");
                                    callback.setField(2,"");
                                    refreshCaptcha();

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                })
                .show();
    }

    private void finishLogin() {
        // The keyboard is hidden only when a view holds focus.
        if (activity.getCurrentFocus() != null)
            SoftInputManage.hideKeyboard(activity);

        // Clears all three fields and re-enables the account field before the jump, then finishes
        // the activity after JumpRouter has started the next screen.
        for (int i = 0; i < 3; i++) {
            callback.setField(i,"");
        }

        callback.setFieldEnabled(0,true);

        JumpRouter.with(activity).jump();
        activity.finish();
    }


    /**
     * Empty input sends nothing; otherwise every change fires both lookups, and each reports to
     * the callback on its own.
     */
    public void onUsernameChanged(String username) {
        if (StringUtils.isNotEmpty(username)) {
            fetchVerifyCodeRequirement(username);
            fetchLjbTip(username);
        }
    }

    private void fetchVerifyCodeRequirement(String username) {
        // The request body is built with String.format, so the username passes through escapeJson
        // to keep quotes and backslashes from breaking the JSON literal.
        LoginApi.verifyLoginCode(String.format("{\"mobileSerial\":\"%s\",\"username\":\"%s\"}", GlobalApp.user.getMobileSerial(), escapeJson(username))
                , new ResponseCallback<LoginVerifyCodeDataModel>(activity) {

                    @Override
                    public void onMappFailure(LoginVerifyCodeDataModel model, ResponseInfo response) {
                        handleFailure(model, response);
                    }

                    @Override
                    public void onMappSuccess(LoginVerifyCodeDataModel model, ResponseInfo response) {
                        handleSuccess(model, response);
                    }

                    public void handleSuccess(LoginVerifyCodeDataModel model, ResponseInfo response) {
                        if (model != null) {
                            // needGraphVerifyCode must be an integer string, since parseInt throws
                            // otherwise; the value is passed to isFieldRequired, and its result is
                            // not used.
                            callback.isFieldRequired(Integer.parseInt(model.needGraphVerifyCode));
                        }
                    }

                    public void handleFailure(LoginVerifyCodeDataModel model, ResponseInfo response) {

                    }
                });
    }

    // Escapes a value for embedding inside a JSON string literal
    private static String escapeJson(String value) {
        // JSONObject.quote wraps the value in quotes and escapes it; the substring strips the
        // outer quotes, so input a"b becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private void fetchLjbTip(String username) {
        // A new LjbTipCallback is created for each request, so its start time measures only that
        // request.
        LoginApi.postLjbTip(username, new LjbTipCallback(activity,callback));
    }

    public void refreshCaptcha() {

        (ApiClient.requestAs(NetworkSync.DEFAULT_HOST, CaptchaApi.class, ApiClient.ResponseType.Bitmap)).getCaptchaImage("login", new ImageCallback() {
            @Override
            public void onResult(String url, Bitmap bitmap, NetResponse response) {
                // -101 marks a failed network connection
                if (response.getCode() == -101) {
                    AnalyticsTracker.sendEvent("登录验证码", "网络异常", null, null);
                }

                // A -101 result also fails the 200 check, so a network error records two analytics
                // events.
                boolean isSuccess = false;
                if (response.getCode() != 200) {
                    AnalyticsTracker.sendEvent("登录验证码", "http非200", null, null);
                } else {
                    isSuccess = true;
                    AnalyticsTracker.sendEvent("登录验证码", "成功", null, null);
                }

                // The first argument is the result of the 200 check, whatever the interface
                // parameter is called, and the bitmap is passed even when the check fails.
                callback.onCaptcha(isSuccess,bitmap);
            }
        });
    }

    /**
     * Shows both title sides, puts the given text and listener on the right, draws the alertclose
     * string with the icon font on the left and empties the title.
     */
    public static void setupTitle(Activity activity, TitleView titleView, String rightText, View.OnClickListener onRightClickListener) {

        titleView.setLeftVisible(true);
        titleView.setRightVisible(true);
        TextView accountRegister = titleView.getRightTv();
        accountRegister.setText(rightText);
        accountRegister.setOnClickListener(onRightClickListener);

        GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), activity.getResources()).setText(activity.getString(R.string.alertclose));
        titleView.setTitle("");
    }

    /**
     * A null title view is ignored; otherwise the shared title-bar style is applied first and the
     * left and right texts are then recolored, each only if it exists.
     */
    public static void applyTitleTheme(Context context,TitleView titleView) {
        if (titleView == null) {
            return;
        }

        ViewUtils.setTitleBarStyle(context, titleView, false);
        Resources resources = context.getResources();
        int left = resources.getColor(R.color.color_common_2);
        int right = resources.getColor(R.color.color_weak_3);

        if (titleView.getLeftTextView() != null) {
            titleView.getLeftTextView().setTextColor(left);
        }
        if (titleView.getRightTv() != null) {
            titleView.getRightTv().setTextColor(right);
        }
    }

    /**
     * Being a static nested class, it holds no reference to the presenter; it needs only the
     * callback and its own start time.
     */
    private static final class LjbTipCallback extends BaseResponseCallback<LoginLJBTipModel> {
        private long startTime;

        private LoginCallback callback;

        public LjbTipCallback(Activity activity, LoginCallback callback) {
            super(activity);
            this.callback = callback;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onMappFailure(LoginLJBTipModel model, ResponseCallback.ResponseInfo response) {
            handleFailure(model, response);
        }

        @Override
        public void onMappSuccess(LoginLJBTipModel model, ResponseCallback.ResponseInfo response) {
            handleSuccess(model, response);
        }

        public void handleSuccess(LoginLJBTipModel model, ResponseCallback.ResponseInfo response) {
            long requestTime = System.currentTimeMillis() - startTime;
            Logger.debugFormat(TAG, "ljb requestTime: %d ms", requestTime);
            // The tip is delivered only when the reply came within 2 whole seconds; toSeconds
            // truncates, so 1999 ms gives 1 and passes, while 2000 ms gives 2 and is dropped.
            if (model != null && TimeUnit.MILLISECONDS.toSeconds(requestTime) < 2) {
                callback.onLjbTip(model);
            }
        }

        public void handleFailure(LoginLJBTipModel model, ResponseCallback.ResponseInfo response) {
        }
    }

    /**
     * Implemented by the login screen; the field arguments use 0 for the account, 1 for the
     * password and 2 for the captcha.
     */
    public interface LoginCallback {
        void setFieldEnabled(int field,boolean b);

        void onClear();

        void onReset();

        void setField(int field, String text);

        boolean isFieldRequired(int field);

        public void onCaptcha(boolean isCaptchaRequired, Bitmap captchaBitmap);

        void onLoginModeChanged(LoginMode loginMode);

        void showDialog(Handler handler, String dialogText, String confirmButtonText);

        void onLjbTip(LoginLJBTipModel model);
    }
}
