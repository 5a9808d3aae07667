/*
 * A registration screen that collects a username, password, password confirmation, phone number
 * and SMS code in five EditText fields, with index 0 to 4 used the same way in every parallel view
 * array. When a field loses focus it is checked locally, and the username and phone fields are
 * also checked on the server; those replies come back as view-id messages on inputErrorHandler.
 * The code button requests an SMS code and starts a countdown whose ticks drive countdownHandler.
 * The register button passes the password through a JsBridge on a WebView, whose result reaches
 * resultHandler; that handler posts the JSON registration and on success updates global user
 * state, opens RegSuccessActivity and finishes. Failures become numbered cases on errorHandler,
 * and initViews must have filled every view array before any handler or listener runs.
 */
package com.garrira.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.OtpAutoFiller;
import com.garrira.android.common.component.SoftInputScroller;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.ResizeLayout;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.SmsCountDownTimer;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.RegisterApi;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import garrira.android.time.ServerTimeSource;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;

/**
 * Deprecated registration activity that serves as the single click listener for its buttons, clear
 * icons and contract controls, and as the tick listener of the SMS countdown timer.
 */
@Deprecated
public class DeprecatedRegisterActivity extends GarriraBaseActivityV2 implements OnClickListener, SmsCountDownTimer.TickListener {

    private static final String TAG = DeprecatedRegisterActivity.class.getSimpleName();

    private ScrollView scrollView;

    /**
     * The ScrollView's private scroller, read by reflection in obtainScroller; it stays null if
     * that lookup fails, and animateScroll then falls back to smoothScrollTo.
     */
    private Object scroller;

    /**
     * Reflective handle to the scroller's five-int startScroll; animateScroll uses a custom
     * duration only when this and scroller are both non-null.
     */
    private Method startScrollMethod;

    private TitleView titleView;

    private Button validateButton;

    private Button registerButton;

    /**
     * Read from the SkipIntoNewInvestor extra in initViews and forwarded unchanged to
     * RegSuccessActivity under the same key.
     */
    private boolean skipToNewInvestor;

    private ResizeLayout resizeLayout;

    /**
     * Static, but recomputed in initViews on every screen creation as 36dp plus 76dp; the keyboard
     * listener adds it to scrollOffsetShort to reach rows 2 and 3.
     */
    private static int scrollOffsetFull = 0;

    /**
     * Set to 36dp in initViews after the input loop; it is only read inside the keyboard callback,
     * which runs later.
     */
    private static int scrollOffsetShort = 0;

    /**
     * The default hint text for the code row, restored when the countdown returns the button to
     * its idle label.
     */
    private String dyncodeHint;

    private TextView dyncodeHintView;

    /**
     * Decremented on each code request; countdownHandler re-enables the button only while this is
     * non-zero, so starting from 1000 the button stays disabled once the 1000th request has been
     * sent and its countdown has ended.
     */
    private Integer sendQuota = 1000;

    private Button contractButton;

    /**
     * Starts true, matching the seen_contract background set in initViews; each tap on the
     * contract button flips it and enables or disables registerButton to match.
     */
    private boolean agreeContract = true;

    private WebView contractWebView;

    /**
     * Wraps contractWebView; encrypt() is called with the password on register, and the result
     * comes back through the callback set in initViews into resultHandler.
     */
    private JsBridge contractWebHelper;

    /**
     * Filled from userOverview on a successful registration, so the analytics event sent when
     * register is tapped carries an empty string until then.
     */
    private String userId = "";

    /**
     * Runs on the main looper with msg.obj set to the JsBridge result for the password. It stores
     * that result in phoneCheckCode, builds the registration JSON and posts it; the server reply
     * is handled below.
     */
    protected Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            phoneCheckCode = (String) msg.obj;

            // Builds the marketCookie value as six fields joined by ">": -1, device id, -1, device
            // model, device id, -1.
            StringBuilder builder = new StringBuilder();
            builder.append("-1").append(">").append(DensityUtil.getDeviceId()).append(">").append("-1").append(">").append(
                    DensityUtil.getDeviceModel()).append(">").append(DensityUtil.getDeviceId()).append(">").append("-1");

            // 各字段经 JSONObject.quote 转义，避免输入内容破坏 JSON 结构
            String registerParams = String
                    .format(
                            "{\"username\":%s,\"password\":%s,\"mobileNo\":%s,\"phoneCheckCode\":%s,\"from\":%s,\"marketCookie\":%s}",
                            JSONObject.quote(inputs[0].getText().toString().trim()), JSONObject.quote(phoneCheckCode),
                            JSONObject.quote(inputs[3].getText().toString().trim()), JSONObject.quote(inputs[4].getText()
                                    .toString().trim()), JSONObject.quote("app"), JSONObject.quote(builder.toString()));

            // The registration JSON is sent through checkUsernameValid after
            // UrlBuilder.buildParams. The callback's thread is not guaranteed, so all handling is
            // posted back with runOnUiThread.
            ApiClient.request(RegisterApi.class).checkUsernameValid(UrlBuilder.buildParams(registerParams), new ResponseCallback() {
                @Override
                public void callback(final String value, final String body, final NetResponse response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the loading indicator shown by the register click,
                            // whatever the outcome.
                            LoadingHelper.getInstance().dismiss(DeprecatedRegisterActivity.this);
                            // Parsing goes ahead only when handleResponseOk returns true; when it
                            // returns false nothing more happens in this callback.
                            if (HttpErrorHandler.handleResponseOk(DeprecatedRegisterActivity.this, response, true, body)) {
                                JSONTokener jsonParser = new JSONTokener(body);
                                try {
                                    // The cast requires a JSON object at the top level; any other
                                    // value throws ClassCastException, which the catch below
                                    // reports as a failed registration.
                                    final JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
                                    if (jsonResult != null) {
                                        // An outer code of 0000 only means the reply has a usable
                                        // shape; the nested resultId decides the outcome. Any
                                        // other code shows a toast and reports failure.
                                        if ("0000".equalsIgnoreCase(jsonResult.optString("code"))) {
                                            JSONObject retMap = jsonResult.optJSONObject("result");
                                            if (retMap != null) {

                                                // The server's time type and time are copied into
                                                // the shared ServerTimeSource TimeInfo before
                                                // resultId is looked at, so this happens for every
                                                // 0000 reply that has a result object.
                                                String type = retMap.optString("type");
                                                String time = retMap.optString("time");
                                                ServerTimeSource serverTimeSource = ServerTimeSource.getInstance();
                                                ServerTimeSource.TimeInfo timeInfo = serverTimeSource.getTimeInfo();
                                                timeInfo.setType(type);
                                                timeInfo.setTime(time);
                                                // getString throws when resultId is missing; the
                                                // outer catch then reports failure, and no dialog is
                                                // shown.
                                                String resultId = retMap.getString("resultId");
                                                // Only the 08 branch fills this message; the other
                                                // branches send fixed cases.
                                                Message msg = Message.obtain();
                                                // A resultId of 00 means registration succeeded. The
                                                // login state is announced, the account is filled
                                                // from userOverview if present, and then
                                                // onRegisterSuccess and the analytics run.
                                                if ("00".equals(resultId)) {
                                                    RouteFacade.notifyLoginStateChanged(true);
                                                    JSONObject userOverview = retMap.optJSONObject("userOverview");
                                                    if (userOverview != null) {

                                                        // userId is stored in the field because
                                                        // onRegisterSuccess and trackRegisterSuccess both
                                                        // read it after this block.
                                                        userId = userOverview.optString("userId");
                                                        AccountInfo account = new AccountInfo();
                                                        String vipGroup = userOverview.optString("vipGroup");
                                                        String v8RiskStatus = userOverview.optString("v8RiskStatus");
                                                        String expiredTime = userOverview.optString("expiredTime");
                                                        String isNewUser = userOverview.optString("isNewUser");
                                                        String nationality = userOverview.optString("nationality");
                                                        account.setVipGroup(vipGroup);
                                                        account.setV8RiskStatus(v8RiskStatus);
                                                        account.setExpiredTime(expiredTime);
                                                        // newUser is later read by onRegisterSuccess and
                                                        // saved under IsNewUser in shared preferences.
                                                        account.newUser = isNewUser;
                                                        account.sessionToken = nationality;
                                                        // The account object is installed before
                                                        // onRegisterSuccess runs, so the null check there
                                                        // keeps this instance instead of replacing it.
                                                        GlobalApp.user.setAccountInfo(account);

                                                        // The stored phone number comes from the server
                                                        // reply, not from the phone field.
                                                        GlobalApp.user.setMobileNo(userOverview.optString("mobileNo"));

                                                        // 注册成功之后自动登录，因此在未登录情况下将username写入SharedPreference
                                                        LoginPrefs.setUserName(inputs[0].getText().toString().trim());
                                                    }
                                                    //注册成功
                                                    onRegisterSuccess(value);
                                                    //上报注册成功事件
                                                    trackRegisterSuccess(userId);
                                                    //追踪注册成功
                                                    EventReporter.reportLoginWithId(DeprecatedRegisterActivity.this, true, userId);
                                                } else if ("07".equals(resultId)) {
                                                    // resultId 07 leads to errorHandler case 6, the
                                                    // phone-already-registered dialog; its confirm
                                                    // button clears and refocuses the phone field.
                                                    errorHandler.sendEmptyMessage(6);
                                                } else if ("09".equals(resultId)) {
                                                    // resultId 09 leads to case 7, the username-taken
                                                    // dialog, which clears and refocuses the username
                                                    // field.
                                                    errorHandler.sendEmptyMessage(7);
                                                } else if ("08".equals(resultId)) {
                                                    // For 08 the detail sits in a nested result.
                                                    // Sub-codes 011, 012 and 014 give case 8 (wrong
                                                    // code), 010 and 018 give case 2 (lockout) and 009
                                                    // gives case 9. Any other sub-code, or a missing
                                                    // nested result, leaves msg.what at 0, and
                                                    // errorHandler shows the network-failure dialog for
                                                    // that.
                                                    JSONObject result = retMap.optJSONObject("result");
                                                    if (result != null) {
                                                        String errorResultId = result.getString("resultId");
                                                        // variables must be present for every sub-code,
                                                        // because getJSONObject throws before the sub-code
                                                        // is examined; the outer catch then reports failure.
                                                        JSONObject variables = result.getJSONObject("variables");
                                                        if ("011".equals(errorResultId) || "012".equals(errorResultId)
                                                                || "014".equals(errorResultId)) {
                                                            msg.what = 8;
                                                        } else if ("010".equals(errorResultId) || "018".equals(errorResultId)) {
                                                            // 动态码超过输入阀值
                                                            msg.what = 2;
                                                            // arg1 carries errorTimes and arg2 carries
                                                            // lockSeconds; case 2 of errorHandler formats only
                                                            // arg2 into its message.
                                                            msg.arg1 = variables.getInt("errorTimes");
                                                            msg.arg2 = variables.getInt("lockSeconds");
                                                        } else if ("009".equals(errorResultId)) {
                                                            msg.what = 9;
                                                        }
                                                    }
                                                    // Sent even when no sub-code matched, in which case
                                                    // what is 0.
                                                    errorHandler.sendMessage(msg);
                                                }
                                            }
                                        } else {
                                            // Reached for any outer code other than 0000.
                                            Toasts.showText("暂时出了些状况，请稍后再试");
                                            //追踪注册失败
                                            EventReporter.reportLoginWithId(DeprecatedRegisterActivity.this, false, "");
                                        }
                                    }
                                } catch (Exception e) {
                                    //追踪注册失败
                                    EventReporter.reportLoginWithId(DeprecatedRegisterActivity.this, false, "");
                                }
                            }
                        }
                    });
                }
            });

        }

    };

    /**
     * Created during field initialisation, so it runs on the main looper even when the
     * code-request callback posts to it from another thread. Case numbers are shared with
     * resultHandler and with the SMS request callback in onClick.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0: shown for request code -101, for unmatched 08 sub-codes and for
                // unmatched SMS result codes; the dialog only dismisses.
                case 0:
                    PopupManager.getInstance().showTipChecked(DeprecatedRegisterActivity.this, "网络连接失败，请检查网络状态", "确定",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                                }
                            });
                    break;
                // Case 1: the SMS request succeeded, so the countdown and the OTP auto-filler
                // start.
                case 1:
                    startCountdown();
                    break;
                // Case 2: lockout. The dialog text takes lockSeconds from arg2, and its listener
                // falls into ErrorDialogClickListener's default branch, which leaves the screen
                // for home.
                case 2:
                    // 验证错误次数超过阀值，被锁定
                    showErrorDialog(String.format(getString(R.string.register_error_inputtimes), msg.arg2),
                            new ErrorDialogClickListener(2));

                    break;
                // Case 3: the send limit was reached, but the countdown still starts. The only
                // sender sets obj with optString, which returns a String, so the toast is shown
                // too.
                case 3:
                    startCountdown();
                    //动态码发送次数超过阀值，被锁定
                    if (msg.obj != null && msg.obj instanceof String) {
                        Toasts.showText("动态码已发送至您的手机，请注意查收");
                    }
                    break;
                case 6:
                    // 手机已经被注册
                    showErrorDialog("此手机号码已被注册", new ErrorDialogClickListener(6));
                    break;
                case 7:
                    // 用户名已经被注册
                    showErrorDialog("用户名已经被注册", new ErrorDialogClickListener(7));
                    break;
                case 8:
                    // 手机动态码输入错误
                    showErrorDialog("手机动态码输入错误", new ErrorDialogClickListener(8));
                    break;
                case 9:
                    // 网络返回系统异常
                    showErrorDialog("暂时出了些状况，请稍后再试", new ErrorDialogClickListener(9));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dialog listener whose errorType picks the field to clear and refocus: 6 is the phone field,
     * 7 the username and 8 the code. Type 9 only dismisses; any other type, including 2, goes to
     * the home screen and finishes this activity.
     */
    private class ErrorDialogClickListener implements OnClickListener {
        private int errorType;

        public ErrorDialogClickListener(int errType) {
            this.errorType = errType;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the field is refocused, so focus is not requested
            // while the popup is still showing.
            dismissDialog();
            switch (this.errorType) {
                case 6:
                    // 手机已经被注册
                    inputs[3].setText("");
                    focusInput(inputs, 3);
                    break;
                case 7:
                    // 用户名已经被注册
                    inputs[0].setText("");
                    focusInput(inputs, 0);
                    break;
                case 8:
                    // 手机动态码输入错误
                    inputs[4].setText("");
                    focusInput(inputs, 4);
                    break;
                case 9:
                    break;
                // Reached for type 2, the lockout dialog, which ends registration.
                default:
                    NavigationFacade.goHomeActivity((Context) DeprecatedRegisterActivity.this, (NaviTab) null);

                    dismissDialog();
                    finish();
                    return;
            }
        }
    };

    /**
     * Holds the JsBridge result for the password. It is sent as the JSON password value and passed
     * to RegSuccessActivity under rsaPasswordKey.
     */
    private String phoneCheckCode = "";

    /**
     * clearIcons, inputLayouts, inputIcons, inputs, inputHints and inputRowLayouts each hold five
     * entries in the order username, password, confirm, phone, code. correctIcons has only the
     * first four.
     */
    private ImageView[] clearIcons;

    private RelativeLayout[] inputLayouts;

    private ImageView inputIcons[];

    private EditText inputs[];

    private TextView[] inputHints;

    private ImageView correctIcons[];

    private LinearLayout[] inputRowLayouts;

    /**
     * On focus gain it highlights the row and shows the clear icon if the field has text. On focus
     * loss it hides the clear icon and runs the field's non-forced check. The correct icon is
     * hidden when that check fails, and the hint is shown only while the field has focus.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Logger.debug(TAG, "hasFocus = " + hasFocus);
            // isValid stays false on focus gain, so gaining focus always hides the correct icon of
            // fields 0 to 3.
            boolean isValid = false;
            int ID = v.getId();
            if (ID == R.id.et_loginname) {
                if (!hasFocus) {
                    clearIcons[0].setVisibility(View.INVISIBLE);
                    inputRowLayouts[0].setPadding(0, 0, 0, DensityUtil.dpToPx(DeprecatedRegisterActivity.this, 7f));
                } else if (hasFocus) {
                    highlightInput(0);
                    if (!"".equals(inputs[0].getText().toString()))
                        clearIcons[0].setVisibility(View.VISIBLE);
                }
            } else if (ID == R.id.et_loginpswd) {
                if (!hasFocus) {
                    clearIcons[1].setVisibility(View.INVISIBLE);
                    inputRowLayouts[0].setPadding(0, 0, 0, DensityUtil.dpToPx(DeprecatedRegisterActivity.this, 7f));
                } else if (hasFocus) {
                    highlightInput(1);
                    if (!"".equals(inputs[1].getText().toString()))
                        clearIcons[1].setVisibility(View.VISIBLE);
                }
            } else if (ID == R.id.et_loginvalidator) {
                if (!hasFocus) {
                    clearIcons[2].setVisibility(View.INVISIBLE);
                    inputRowLayouts[0].setPadding(0, 0, 0, DensityUtil.dpToPx(DeprecatedRegisterActivity.this, 7f));
                } else if (hasFocus) {
                    highlightInput(2);
                    if (!"".equals(inputs[2].getText().toString()))
                        clearIcons[2].setVisibility(View.VISIBLE);
                }
            } else if (ID == R.id.et_phonenum) {
                if (!hasFocus) {
                    clearIcons[3].setVisibility(View.INVISIBLE);
                    inputRowLayouts[0].setPadding(0, 0, 0, DensityUtil.dpToPx(DeprecatedRegisterActivity.this, 7f));
                } else if (hasFocus) {
                    highlightInput(3);
                    if (!"".equals(inputs[3].getText().toString()))
                        clearIcons[3].setVisibility(View.VISIBLE);
                }
            } else if (ID == R.id.et_dyncode) {
                if (!hasFocus) {
                    clearIcons[4].setVisibility(View.INVISIBLE);
                } else if (hasFocus) {
                    highlightInput(4);
                    if (!"".equals(inputs[4].getText().toString()))
                        clearIcons[4].setVisibility(View.VISIBLE);
                }
            }

            // Non-forced checks treat empty input as valid, so leaving a blank field shows no
            // popup. Username and phone may also start a server check here.
            if (!hasFocus) {
                if (ID == R.id.et_loginname)
                    isValid = checkUsername(inputs[0], false);
                else if (ID == R.id.et_loginpswd)
                    isValid = checkPassword(inputs[1], false);
                else if (ID == R.id.et_loginvalidator)
                    isValid = checkConfirmPassword(inputs[2], false);
                else if (ID == R.id.et_phonenum)
                    isValid = checkPhoneNumber(inputs[3], false);
                else if (ID == R.id.et_dyncode)
                    isValid = checkDynCode(inputs[4], false);
            }
            // correctIcons has no entry for the code field, so the code branch has nothing to
            // hide.
            if (!isValid) {
                if (ID == R.id.et_loginname) {
                    correctIcons[0].setVisibility(View.INVISIBLE);
                } else if (ID == R.id.et_loginpswd) {
                    correctIcons[1].setVisibility(View.INVISIBLE);
                } else if (ID == R.id.et_loginvalidator) {
                    correctIcons[2].setVisibility(View.INVISIBLE);
                } else if (ID == R.id.et_phonenum) {
                    correctIcons[3].setVisibility(View.INVISIBLE);
                }
            }

            // The keyboard listener in initViews scrolls to the first row whose hint is visible,
            // which is how it finds the focused field.
            setHintVisibility(v.getId(), hasFocus ? View.VISIBLE : View.GONE);

        }
    };

    /**
     * msg.what is the EditText view id, and arg1 is the visibility to give that field's correct
     * icon; INVISIBLE means the check failed. Username failures show msg.obj in a popup that
     * clears, refocuses and scrolls to y 200. Password and confirm failures clear and refocus
     * without a popup. Phone failures show a popup and stop the countdown on confirm.
     */
    private Handler inputErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int inputID = msg.what;
            int correctVisibility = msg.arg1;
            if (inputID == R.id.et_loginname) {
                if (correctVisibility == View.INVISIBLE) {
                    // msg.obj is the text set by checkUsername, either the empty-input prompt or
                    // the taken-name message.
                    String errorMsg = (String) msg.obj;
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, errorMsg, "确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                            inputs[0].setText("");
                            focusInput(inputs, 0);
                            scrollView.smoothScrollTo(0, 200);
                        }
                    });
                }
                correctIcons[0].setVisibility(correctVisibility);
            } else if (inputID == R.id.et_loginpswd) {
                if (correctVisibility == View.INVISIBLE) {
                    inputs[1].setText("");
                    focusInput(inputs, 1);
                }
                correctIcons[1].setVisibility(correctVisibility);
            } else if (inputID == R.id.et_loginvalidator) {
                if (correctVisibility == View.INVISIBLE) {
                    inputs[2].setText("");
                    focusInput(inputs, 2);
                }
                correctIcons[2].setVisibility(correctVisibility);
            } else if (inputID == R.id.et_phonenum) {
                if (correctVisibility == View.INVISIBLE) {
                    String errorMsg = (String) msg.obj;
                    // The -101 branch of checkPhoneNumber sends no text, so the network-failure
                    // message is used instead.
                    if (errorMsg == null || "".equals(errorMsg))
                        errorMsg = "网络连接失败，请检查网络状态";
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, errorMsg, "确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                            inputs[3].setText("");
                            focusInput(inputs, 3);
                            stopCountdown();
                        }
                    });
                }
                correctIcons[3].setVisibility(correctVisibility);
            }
        }
    };

    /**
     * Receives the timer's text through onValueChanged. Only the idle label with quota left
     * re-enables the button. Any other value disables it, and a tick value such as 45 becomes
     * 重新获取(45).
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
            if ("获取动态码".equals(s) && sendQuota != 0) {
                validateButton.setClickable(true);
                validateButton.setEnabled(true);
                validateButton.setBackgroundResource(R.drawable.button_get_validate_style);
                validateButton.setTextColor(0xffffffff);
                if (dyncodeHintView != null)
                    dyncodeHintView.setText(dyncodeHint);
            } else {
                validateButton.setClickable(false);
                validateButton.setEnabled(false);
                validateButton.setBackgroundResource(R.drawable.button_gray_style);
                validateButton.setTextColor(0xff333333);
                // When the idle label arrives with no quota left, the button stays disabled but
                // shows the plain label.
                if (!"获取动态码".equals(s))
                    s = String.format("重新获取(%s)", s);
            }
            Logger.debug(SmsCountDownTimer.class.getSimpleName(), "text = " + s);
            validateButton.setText(s);
        }
    };

    /**
     * Built with 60000 and 1000; startCountdown recreates it with the same values if it is null,
     * and every start registers this activity as listener.
     */
    SmsCountDownTimer countDownTimer = new SmsCountDownTimer(60000, 1000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setSoftInputMode replaces the whole mode each time it is called, so the call after this
        // one decides the final window setting.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //系统默认首次进入需要隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The sum of two dp conversions, 36dp and 76dp, taken as one pixel offset.
     */
    private int getScrollOffsetFull() {
        return DensityUtil.dpToPx(this, 36f) + DensityUtil.dpToPx(this, 76f);
    }

    private int getScrollOffsetShort() {
        return DensityUtil.dpToPx(this, 36f);
    }

    /**
     * Reads the extras, then looks up the views into the parallel arrays. clearIcons must be
     * filled before the input loop, because each InputClearWatcher captures the icon at the same
     * index.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                skipToNewInvestor = bundle.getBoolean("SkipIntoNewInvestor");
            }
        }

        // Computed before the keyboard listener is set, because that listener reads it on every
        // keyboard show.
        scrollOffsetFull = getScrollOffsetFull();
        scrollView = (ScrollView) findViewById(R.id.sv_register_container);
        // Must run after scrollView is assigned, because obtainScroller reads the private scroller
        // out of that instance.
        scroller = obtainScroller();
        resizeLayout = (ResizeLayout) findViewById(R.id.layout_resize);
        // When the keyboard appears, the view scrolls to the first row with a visible hint. Rows 0
        // and 1 go to 30dp; rows 2 and 3 go to scrollOffsetFull plus scrollOffsetShort, that is
        // 36dp plus 76dp plus 36dp. Row 4 goes to offset 1000 unless the view already shows the
        // bottom.
        resizeLayout.setOnSoftKeyboardListener(new ResizeLayout.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // 滚动到第一个显示提示文字的输入项
                for (int i = 0, length = inputHints.length; i < length; i++) {
                    if (inputHints[i].getVisibility() == View.VISIBLE) {
                        Logger.debug("Scroll", "item[" + i + "] is visible");
                        switch (i) {
                            case 0:
                            case 1:
                                scrollToOffset(DensityUtil.dpToPx(DeprecatedRegisterActivity.this, 30f));
                                break;
                            case 2:
                            case 3:
                                scrollToOffset(scrollOffsetFull + scrollOffsetShort);
                                break;
                            case 4:
                                int childCount = scrollView.getChildCount();
                                int bottom = scrollView.getChildAt(childCount - 1).getBottom();
                                // delta is the distance between the bottom of the last child and
                                // the bottom of the visible area; 0 means the view is already
                                // scrolled to the end.
                                int delta = bottom - (scrollView.getHeight() + scrollView.getScrollY());
                                if (delta != 0)
                                    scrollToOffset(1000);
                                break;
                            default:
                                break;
                        }
                        // Stops after the first visible hint; the focus listener shows a hint only
                        // on the focused field.
                        return;
                    }
                }
            }
        });

        int tbPaddingH = (int) getResources().getDimension(R.dimen.titlebar_padding_h);
        int tbPaddingV = (int) getResources().getDimension(R.dimen.titlebar_padding_v);
        titleView = (TitleView) findViewById(R.id.register_title_view);
        titleView.setTitle("注册");
        titleView.setLeftText("取消");
        titleView.setLeftTextColor(getResources().getColorStateList(R.drawable.selector_title_textcolor));

        validateButton = (Button) findViewById(R.id.btn_getvalidator);
        validateButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        dyncodeHint = getResources().getString(R.string.dyncode_hint);
        dyncodeHintView = (TextView) findViewById(R.id.tv_dyncode_hint);

        // Same order as the inputs below, so index i of the clear icon pairs with input i.
        int[] clearIconIds = new int[]{R.id.iv_del_loginname, R.id.iv_del_loginpswd, R.id.iv_del_loginvalidator, R.id.iv_del_phonenum,
                R.id.iv_del_getvalidator};
        clearIcons = new ImageView[clearIconIds.length];
        for (int i = 0, length = clearIconIds.length; i < length; i++) {
            clearIcons[i] = (ImageView) findViewById(clearIconIds[i]);
            clearIcons[i].setOnClickListener(this);
        }

        // The order of these ids fixes the index meaning used by every array and validator: 0
        // username, 1 password, 2 confirm, 3 phone, 4 code.
        int[] magic = new int[]{R.id.et_loginname, R.id.et_loginpswd, R.id.et_loginvalidator, R.id.et_phonenum, R.id.et_dyncode};
        inputs = new EditText[magic.length];

        for (int i = 0, length = magic.length; i < length; i++) {
            inputs[i] = (EditText) findViewById(magic[i]);
            inputs[i].setOnFocusChangeListener(focusListener);

            //添加文本监听
            inputs[i].addTextChangedListener(new InputClearWatcher(clearIcons[i]));

            //动态码输入框绑定注册按钮
            if (R.id.et_dyncode == magic[i]) {
                // Ties the code field to registerButton through SoftInputScroller with a last
                // argument of 0.
                SoftInputScroller.bind(inputs[i], registerButton, 0);
            }
        }

        // Any edit to the password, including deleting a character, empties the confirmation, so
        // the confirm check always compares against the current password.
        inputs[1].addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputs[2].setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scrollOffsetShort = getScrollOffsetShort();

        magic = new int[]{R.id.tv_loginname_hint, R.id.tv_loginpswd_hint, R.id.tv_loginvalidator_hint, R.id.tv_phonenum_hint,
                R.id.tv_dyncode_hint};
        inputHints = new TextView[magic.length];
        for (int i = 0, length = magic.length; i < length; i++) {
            inputHints[i] = (TextView) findViewById(magic[i]);
        }

        // Only four correct icons exist; the code field has no correct mark.
        magic = new int[]{R.id.iv_loginname_correct, R.id.iv_loginpswd_correct, R.id.iv_loginvalidator_correct, R.id.iv_phonenum_correct};

        correctIcons = new ImageView[magic.length];
        for (int i = 0, length = magic.length; i < length; i++) {
            correctIcons[i] = (ImageView) findViewById(magic[i]);
        }

        magic = new int[]{R.id.layout_login, R.id.layout_pswd, R.id.layout_confirm_pswd, R.id.layout_phonenum, R.id.layout_validator};

        inputRowLayouts = new LinearLayout[magic.length];
        for (int i = 0, length = magic.length; i < length; i++) {
            inputRowLayouts[i] = (LinearLayout) findViewById(magic[i]);
            // Every row starts with a 7dp bottom padding, the same value setHintVisibility applies
            // when a hint appears.
            inputRowLayouts[i].setPadding(0, 0, 0, DensityUtil.dpToPx(this, 7f));
        }

        // Sized 5, and the loop below runs on this length, so the id list must also have five
        // entries.
        inputLayouts = new RelativeLayout[5];
        magic = new int[]{R.id.input_loginname_layout, R.id.input_loginpswd_layout, R.id.input_loginpswd_confirm_layout,
                R.id.input_phonenum_layout, R.id.input_validatecode_layout};
        for (int i = 0, length = inputLayouts.length; i < length; i++) {
            inputLayouts[i] = (RelativeLayout) findViewById(magic[i]);
        }

        inputIcons = new ImageView[5];
        magic = new int[]{R.id.iv_loginname, R.id.iv_loginpswd, R.id.iv_loginpswd_confirm, R.id.iv_phonenum, R.id.iv_dynnum};
        // Bounded by inputLayouts.length, which is also 5, matching inputIcons and the id list.
        for (int i = 0, length = inputLayouts.length; i < length; i++) {
            inputIcons[i] = (ImageView) findViewById(magic[i]);
        }

        // The agreement line is HTML: grey lead-in text, a line break, then the agreement title in
        // blue; tapping it opens the agreement page from onClick.
        TextView contractView = (TextView) findViewById(R.id.tv_register_claim);
        contractView.setText(Html
                .fromHtml("<font color='#666666'>我已阅读并同意</font><br><font color='#0000FF'>《示例平台服务协议（个人会员版）》</font>"));
        contractView.setOnClickListener(this);

        contractButton = (Button) findViewById(R.id.iv_seen_contract);
        contractButton.setBackgroundResource(R.drawable.seen_contract);
        contractButton.setOnClickListener(this);

        contractWebView = (WebView) findViewById(R.id.wv_rsawebview);
        contractWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript must be enabled for the JsBridge created below to run its encryption in this
        // WebView.
        contractWebView.getSettings().setJavaScriptEnabled(true);
        contractWebView.setWebViewClient(new LoggingWebViewClient());

        // The JsBridge callback forwards the result as msg.obj to resultHandler, so the
        // registration request is built on the main looper.
        contractWebHelper = new JsBridge(contractWebView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String aResult, String aExtra) {
                Logger.debug(TAG, "aResult received");
                Message msg = Message.obtain();
                msg.obj = aResult;
                resultHandler.sendMessage(msg);
            }
        });
        // work around WebView inner bug
        GarriraUtils.fixedWebViewInnerBug(contractWebView);
    }

    /**
     * Looks up OverScroller.startScroll and reads ScrollView's private mScroller by reflection.
     * Any exception is logged and the method returns null; if only the field lookup failed,
     * startScrollMethod may already be set, but animateScroll needs both values.
     */
    private Object obtainScroller() {
        Object scroller = null;
        try {
            Class<?> osCla = Class.forName("android.widget.OverScroller");
            startScrollMethod = osCla.getMethod("startScroll", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);

            Class<?> svCla = Class.forName("android.widget.ScrollView");
            Field mScrollerField = svCla.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            scroller = mScrollerField.get(scrollView);
        } catch (Exception e) {
            Logger.error(TAG, "obtain Scroller ex , message = " + e.getMessage());
        }
        return scroller;
    }

    /**
     * Always returns true and always uses a reference duration of 1000 ms.
     */
    private boolean scrollToOffset(int offset) {
        animateScroll(offset, 1000);
        return true;
    }

    /**
     * Scrolls from the current Y to scrollOffset with a duration scaled to the distance relative
     * to the target. For example, at scrollY 100 with a target of 400, dy is 300 and the duration
     * is 300 * 1000 / 400 = 750 ms. Without a reflected scroller, smoothScrollTo uses the platform
     * duration.
     */
    private void animateScroll(int scrollOffset, int bestDuration) {
        if (scroller != null && startScrollMethod != null) {
            int scrollerY = scrollView.getScrollY();
            Logger.debug("Scroll", "scrollY = " + scrollerY + ", scrollOffset = " + scrollOffset);
            int dy = scrollOffset - scrollerY;
            int duration = Math.abs(dy) * bestDuration / scrollOffset;
            Logger.debug("Scroll", "scrollY = " + scrollerY + ",dy = " + dy + ",time = " + duration);
            try {
                startScrollMethod.invoke(scroller, 0, scrollerY, 0, dy, duration);
                // The scroller only advances when the view redraws, so invalidate starts the
                // animation frames.
                scrollView.invalidate();
            } catch (Exception e) {
                Logger.error(TAG, "scroll ex = " + e.getMessage());
            }
        } else {
            scrollView.smoothScrollTo(0, scrollOffset);
        }
    }

    @Override
    protected void registerEvents() {

    }

    /**
     * The params map holds category register, action register_success and the user id. The literal
     * key names and the map are passed to EventTracker.trackEvent with a null fourth argument.
     */
    private void trackRegisterSuccess(String userId) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("category", "register");
        params.put("action", "register_success");
        params.put("user_id", userId);

        EventTracker.trackEvent("category", "action", "user_id", null, params);

    }

    /**
     * Order of steps: dismiss the loading indicator, clear guest status, send the FinishSelf
     * broadcast and open RegSuccessActivity. It then updates the global user and prefs, resets the
     * code button, publishes login result 1, calls LoginHelper and finishes. The value argument is
     * not read.
     */
    private void onRegisterSuccess(String value) {
        LoadingHelper.getInstance().dismiss(this);
        GlobalApp.user.setGuest(false);

        Intent intent = new Intent();
        intent.setAction("FinishSelf");
        sendBroadcast(intent);

        Intent intentToSuccess = new Intent();
        // Passes the JsBridge result stored by resultHandler, not the typed password.
        intentToSuccess.putExtra(RegSuccessActivity.rsaPasswordKey, phoneCheckCode);
        intentToSuccess.setClass(this, RegSuccessActivity.class);
        intentToSuccess.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The flag read in initViews is passed through under the same key.
        intentToSuccess.putExtra("SkipIntoNewInvestor", skipToNewInvestor);
        JumpRouter.with(this).jump(intentToSuccess, -1);

        GlobalApp.user.setUserId(userId); // 更新全局变量
        // The username is stored lowercased, but not trimmed as it is in the request.
        GlobalApp.user.setUserName(inputs[0].getText().toString().toLowerCase());
        // This keeps the AccountInfo built from userOverview in resultHandler and sets a fresh
        // object only when none exists, so the IsNewUser value saved below comes from the server.
        if (GlobalApp.user.getAccountInfo() == null) {
            GlobalApp.user.setAccountInfo(new AccountInfo());
        }
        // Only AccountInfo objects built in resultHandler carry newUser; a fresh one created just
        // above keeps whatever default AccountInfo has.
        GlobalApp.user.setLoggedIn(true);
        // This overwrites the trimmed username that resultHandler wrote to LoginPrefs, so the
        // lowercased form is what remains.
        LoginPrefs.setUserName(GlobalApp.user.getUserName());

        // Saves the server's isNewUser string, copied into AccountInfo by resultHandler, under the
        // IsNewUser key.
        SharedPrefsHelper.getInstance().saveString("IsNewUser", GlobalApp.user.getAccountInfo().newUser);

        // reset the code button
        validateButton.setClickable(true);
        // Returns the button to its idle style and label, the same look countdownHandler gives it
        // when the countdown ends.
        validateButton.setEnabled(true);
        validateButton.setText("获取动态码");
        validateButton.setBackgroundResource(R.drawable.button_get_validate_style);
        validateButton.setTextColor(0xffffffff);

        Bundle data = new Bundle();
        // The login-state event carries result 1 under KEY_LOGIN_RESULT_NAME and is published on
        // the loginType channel with a null second argument.
        data.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 1);
        EventBus2.getInstance().publishWithData(LoginConstants.loginType, null, data);

        LoginHelper.onLoginSuccess();
        // Finishes this screen after RegSuccessActivity has been launched.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and the OTP monitor, so no tick messages or auto-fill remain tied to a
        // destroyed activity.
        stopCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The clicked view is disabled while its branch runs and re-enabled at the end. Network
     * replies arrive later, so this only guards the synchronous part of the handling.
     */
    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        int id = v.getId();
        if (id == R.id.iv_del_loginname)
            inputs[0].setText("");
        else if (id == R.id.iv_del_loginpswd)
            inputs[1].setText("");
        else if (id == R.id.iv_del_loginvalidator)
            inputs[2].setText("");
        else if (id == R.id.iv_del_phonenum)
            inputs[3].setText("");
        else if (id == R.id.iv_del_getvalidator)
            inputs[4].setText("");
        else if (id == R.id.tv_register_claim) {
            // Hands the agreement page address to IntentUtils.openUrl.
            IntentUtils.openUrl(this, "http://www.lender.example/contract/individual-member.html?from=ms");
        } else if (id == R.id.iv_seen_contract) {
            // Flips agreement. Unchecked greys out and disables registerButton; checked restores
            // the orange style. The label stays the same in both cases.
            agreeContract = !agreeContract;
            contractButton.setBackgroundResource(!agreeContract ? R.drawable.not_seen_contract : R.drawable.seen_contract);
            if (!agreeContract) {
                registerButton.setEnabled(false);
                registerButton.setClickable(false);
                registerButton.setBackgroundColor(0xffdddddd);
                registerButton.setTextColor(0xff666666);
                registerButton.setText("免费注册");
            } else {
                registerButton.setEnabled(true);
                registerButton.setClickable(true);
                registerButton.setBackgroundResource(R.drawable.button_orange_style);
                registerButton.setTextColor(0xffffffff);
                registerButton.setText("免费注册");
            }
        }

        else if (id == R.id.btn_getvalidator) {

            // && stops at the first failing check, so at most one popup appears. The username and
            // phone checks return true as soon as their server checks start, so their verdicts can
            // arrive after the request below has gone out.
            boolean isCheckOK = checkUsername(inputs[0], true) && checkPassword(inputs[1], true) && checkConfirmPassword(inputs[2], true)
                    && checkPhoneNumber(inputs[3], true);
            if (isCheckOK) {
                // A request is only sent while the button shows the idle label, not while the
                // countdown text is showing.
                if ("获取动态码".equals(validateButton.getText().toString())) {
                    synchronized (sendQuota) {
                        // One quota unit is used per request sent, whatever the server answers.
                        sendQuota--;
                    }

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobileNo", inputs[3].getText().toString().trim());
                    // The flag is sent as the string "false".
                    params.put("isVoiceOTP", String.valueOf(false));

                    UserRequests.requestApAction(params, new ResponseCallback() {
                        @Override
                        public void callback(String value, String body, NetResponse response) {
                            // Response code -101 becomes errorHandler case 0, the network-failure
                            // dialog.
                            if (response.getCode() == -101)
                                errorHandler.sendEmptyMessage(0);
                            else {

                                if (body != null) {
                                    JSONObject obj;
                                    try {
                                        // retCode and retMap are both required; if either is
                                        // missing a JSONException is thrown and printed, and the
                                        // countdown never starts.
                                        obj = NBSJSONObjectInstrumentation.init(body);
                                        String resultId = obj.getString("retCode");
                                        JSONObject result = obj.getJSONObject("retMap");
                                        Message msg = Message.obtain();
                                        // Result code 000 becomes case 1, which starts the
                                        // countdown.
                                        if ("000".equals(resultId)) {
                                            errorHandler.sendEmptyMessage(1);
                                        } else {
                                            // 018 becomes case 2 with errorTimes and lockSeconds,
                                            // and 021 becomes case 3 with sendTimes, lockHours and
                                            // the server message. Any other code leaves what at 0,
                                            // which shows the network-failure dialog.
                                            if ("018".equals(resultId)) { // 验证错误次数超过阀值，被锁定
                                                msg.what = 2;
                                                msg.arg1 = result.getInt("errorTimes");
                                                msg.arg2 = result.getInt("lockSeconds");
                                            } else if ("021".equals(resultId)) { // 动态码发送次数超过阀值，被锁定
                                                msg.what = 3;
                                                msg.arg1 = result.getInt("sendTimes");
                                                msg.arg2 = result.getInt("lockHours");
                                                msg.obj = obj.optString("retMessage");
                                            }
                                            errorHandler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });
                }
            }
        } else if (id == R.id.btn_register) {

            // The tap is tracked before validation, so failed attempts are counted too, with the
            // userId as it is at that moment.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("category", "register");
            params.put("title", "sure");
            params.put("user_id", userId);
            EventTracker.trackEvent("category", "title", "user_id", null, params);

            // Unlike the code request, this chain also requires a 7-character code.
            boolean isCheckOK = checkUsername(inputs[0], true) && checkPassword(inputs[1], true) && checkConfirmPassword(inputs[2], true)
                    && checkPhoneNumber(inputs[3], true) && checkDynCode(inputs[4], true);
            if (isCheckOK) {
                // The loading indicator shown here is dismissed in resultHandler's callback.
                // Registration goes on only after JsBridge returns the encrypted result.
                LoadingHelper.getInstance().show(this);
                contractWebHelper.encrypt(inputs[1].getText().toString().trim());
            }
        }
        v.setEnabled(true);
    }

    @Override
    protected String getScreenName() {
        return "register";
    }

    /**
     * First resets all five rows to the normal background and normal icon, then gives the row at
     * focusIndex the pressed background and its focus icon. The icon arrays follow the same index
     * order as inputs.
     */
    private void highlightInput(int focusIndex) {
        int[] bgs = new int[]{R.drawable.login_icon_normal, R.drawable.pswd_icon_normal, R.drawable.pswd_icon_normal, R.drawable.mobile_icon_normal,
                R.drawable.login_validator_icon_normal};

        for (int i = 0, length = inputLayouts.length; i < length; i++) {
            inputLayouts[i].setBackgroundResource(R.drawable.input_edit);
            inputIcons[focusIndex].setBackgroundResource(0);
            inputIcons[i].setBackgroundResource(bgs[i]);
        }
        bgs = new int[]{R.drawable.login_icon_focus, R.drawable.pswd_icon_focus, R.drawable.pswd_icon_focus, R.drawable.mobile_icon_focus,
                R.drawable.login_validator_icon_focus};
        inputLayouts[focusIndex].setBackgroundResource(R.drawable.input_edit_pressed);
        inputIcons[focusIndex].setBackgroundResource(0);
        inputIcons[focusIndex].setBackgroundResource(bgs[focusIndex]);
    }

    /**
     * When the hint is shown, the row gets a 7dp bottom padding and a 200 ms fade-in. When it is
     * hidden, it is simply set GONE with no animation.
     */
    private void setHintVisibility(int fieldResId, int visibility) {
        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0, 1f);
        alphaAnimationIn.setDuration(200);
        int padding = DensityUtil.dpToPx(this, 7f);
        if (fieldResId == R.id.et_loginname) {
            if (visibility == View.VISIBLE) {
                inputRowLayouts[0].setPadding(0, 0, 0, padding);
                inputHints[0].setAnimation(alphaAnimationIn);
                alphaAnimationIn.startNow();
            }
            inputHints[0].setVisibility(visibility);
        } else if (fieldResId == R.id.et_loginpswd) {
            if (visibility == View.VISIBLE) {
                inputRowLayouts[1].setPadding(0, 0, 0, padding);
                inputHints[1].setAnimation(alphaAnimationIn);
                alphaAnimationIn.startNow();
            }
            inputHints[1].setVisibility(visibility);
        } else if (fieldResId == R.id.et_loginvalidator) {
            if (visibility == View.VISIBLE) {
                inputRowLayouts[2].setPadding(0, 0, 0, padding);
                inputHints[2].setAnimation(alphaAnimationIn);
                alphaAnimationIn.startNow();
            }
            inputHints[2].setVisibility(visibility);
        } else if (fieldResId == R.id.et_phonenum) {
            if (visibility == View.VISIBLE) {
                inputRowLayouts[3].setPadding(0, 0, 0, padding);
                inputHints[3].setAnimation(alphaAnimationIn);
                alphaAnimationIn.startNow();
            }
            inputHints[3].setVisibility(visibility);
        } else if (fieldResId == R.id.et_dyncode) {
            if (visibility == View.VISIBLE) {
                inputRowLayouts[4].setPadding(0, 0, 0, padding);
                inputHints[4].setAnimation(alphaAnimationIn);
                alphaAnimationIn.startNow();
            }
            inputHints[4].setVisibility(visibility);
        }
    }

    /**
     * Forced empty input sends an error message through inputErrorHandler. Otherwise the local
     * rules run in order (leading - or _, leading digit, length 4 to 30, spaces, allowed
     * characters), and the first failure shows a popup and returns false. If all pass, the server
     * availability check starts and true is returned at once; its verdict comes later through
     * inputErrorHandler.
     */
    private boolean checkUsername(final EditText input, boolean forceCheck) {
        String s1 = input.getText().toString();
        boolean isValid = false;
        final Message msg = Message.obtain();
        // The message is keyed by the username view id, and inputErrorHandler routes it on that
        // id.
        msg.what = inputs[0].getId();
        if (forceCheck && "".equals(s1)) {
            msg.obj = "请输入用户名";
            msg.arg1 = View.INVISIBLE;
            inputErrorHandler.sendMessage(msg);

        } else {
            if (!"".equals(s1)) {
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                        input.setText("");
                        focusInput(inputs, 0);
                    }
                };
                Character firstChar = s1.charAt(0);
                // Checked before the length rule, so "-ab" fails for its first character, not its
                // length.
                if (s1.startsWith("-") || s1.startsWith("_")) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "用户名不能以\"-\"、\"_\"开头", "确定", listener);
                } else {
                    if (Character.isDigit(firstChar)) {
                        PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "用户名不能以数字开头", "确定", listener);
                    } else if (s1.length() < 4 || s1.length() > 30) {
                        PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "用户名必须为4-30位字符", "确定", listener);
                    } else if (s1.contains(" ")) {
                        PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "用户名不能包含空格", "确定", listener);

                    } else {
                        // Only ASCII letters, digits, underscore and hyphen are allowed. For
                        // example, "abc.d" fails here, while "ab c" was already caught by the
                        // space check above.
                        if (!Pattern.compile("^[0-9a-zA-Z_-]+$").matcher(s1).find()) {
                            PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "用户名只能包含英文字母、数字、\"-\"和\"_\"", "确定", listener);

                        } else {
                            ApiClient.requestAt(UrlBuilder.API_BASE, RegisterApi.class).checkUsernameValid(s1, new ResponseCallback() {
                                @Override
                                public void callback(String value, String body, NetResponse response) {
                                    Logger.debug(TAG, "check usr valid, callback = " + body);
                                    String resultId;
                                    // On -101 no message is sent, so the correct icon keeps its
                                    // current state.
                                    if (response.getCode() == -101) {
                                        return;
                                    }
                                    JSONObject jsonObj;
                                    try {
                                        jsonObj = NBSJSONObjectInstrumentation.init(body);
                                        resultId = jsonObj.getString("resultId");
                                        Logger.debug(TAG, "check usr valid, parse result = " + resultId);

                                        // Only resultId 00 marks the name available; any other id
                                        // shows the taken-name popup through inputErrorHandler.
                                        if ("00".equals(resultId)) {
                                            msg.arg1 = View.VISIBLE;
                                        } else {
                                            msg.arg1 = View.INVISIBLE;
                                            msg.obj = "该用户名已经被注册";
                                        }
                                        inputErrorHandler.sendMessage(msg);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            isValid = true;
                        }
                    }
                }

            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Empty non-forced input is valid. Otherwise the password must be 6 to 16 characters, contain
     * no spaces and pass isPasswordValid. Success sends VISIBLE to show the correct icon; failures
     * show a popup whose button clears and refocuses the field, and send no handler message.
     */
    private boolean checkPassword(final EditText input, boolean forceCheck) {
        String s1 = input.getText().toString();
        boolean isValid = false;

        Message msg = Message.obtain();
        msg.what = inputs[1].getId();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                input.setText("");
                focusInput(inputs, 1);
            }
        };

        if (forceCheck && "".equals(s1)) {
            PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "请输入登录密码", "确定", listener);

        } else {
            if (!"".equals(s1)) {
                if (s1.length() < 6 || s1.length() > 16) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "登录密码必须为6-16位字符", "确定", listener);

                } else if (s1.contains(" ")) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "登录密码不能包含空格", "确定", listener);
                } else if (!isPasswordValid(s1)) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "登录密码至少包含数字、字母（区分大小写）、符号中的两种", "确定", listener);
                } else {
                    msg.arg1 = View.VISIBLE;
                    inputErrorHandler.sendMessage(msg);
                    isValid = true;
                }
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Compares the untrimmed confirmation exactly with the untrimmed password; a match shows the
     * correct icon, and a mismatch shows a popup that clears the confirmation.
     */
    private boolean checkConfirmPassword(final EditText input, boolean forceCheck) {
        String s1 = input.getText().toString();
        boolean isValid = false;

        if ("".equals(s1)) {
            if (forceCheck) {

                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                        input.setText("");
                        focusInput(inputs, 2);
                    }
                };
                PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "请输入确认密码", "确定", listener);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = inputs[2].getId();
            if (!s1.equals(inputs[1].getText().toString())) {
                PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "两次输入的密码不一致", "确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                        input.setText("");
                        focusInput(inputs, 2);
                    }
                });

            } else {
                msg.arg1 = View.VISIBLE;
                inputErrorHandler.sendMessage(msg);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Puts each character into one of three classes: ASCII digit, ASCII letter or listed symbol.
     * Any other character, such as a space or a non-ASCII letter, makes the password invalid at
     * once. At least two classes are then required. For example, "abc123" has letters and digits
     * and passes, "abcdef" has one class and fails, and "abc!@#" passes.
     */
    private boolean isPasswordValid(String source) {
        boolean isValid = true;
        String temp = "0123456789";
        boolean hasNumber = false;
        boolean hasAlphabet = false;
        boolean hasChar = false;
        outer: for (int i = 0; i < source.length(); i++) {
            temp = "0123456789";
            if (temp.indexOf(source.charAt(i)) > -1) {
                hasNumber = true;
                continue;
            }
            temp = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            if (temp.indexOf(source.charAt(i)) > -1) {
                hasAlphabet = true;
                continue;
            }
            temp = ",./;'<>?:\"[]\\{}|~!@#$%^&*()-=+`_";

            if (temp.indexOf(source.charAt(i)) > -1) {
                hasChar = true;
                continue;
            }
            isValid = false;
            break outer;
        }
        int validKindCount = 0;
        if (hasNumber)
            validKindCount++;
        if (hasAlphabet)
            validKindCount++;
        if (hasChar)
            validKindCount++;

        if (validKindCount < 2)
            isValid = false;
        return isValid;

    }

    /*
     * 注册流程中验证手机号码
     */
    private boolean checkPhoneNumber(final EditText input, boolean forceCheck) {
        // Locally only the length is checked, exactly 11 characters. Then the server check starts
        // and true is returned before its reply. resultId 00 or 01 shows the correct icon; any
        // other id sends the already-registered text; -101 sends a failure with no text.
        String s1 = input.getText().toString();
        boolean isValid = false;
        final Message msg = Message.obtain();
        msg.what = inputs[3].getId();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                input.setText("");
                focusInput(inputs, 3);
            }
        };
        if (forceCheck && "".equals(s1)) {
            PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "请输入手机号码", "确定", listener);
        } else {
            if (!"".equals(s1)) {
                if (s1.length() != 11) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "手机号码为11位数字", "确定", listener);
                } else {
                    // 对手机号码进行检测
                    ApiClient.requestAt(UrlBuilder.API_BASE, RegisterApi.class).checkPhoneIsUsed(s1, new ResponseCallback() {

                        @Override
                        public void callback(String value, String body, NetResponse response) {
                            Logger.debug(TAG, "register phonenum callback = " + body);
                            // inputErrorHandler substitutes the network-failure message because
                            // obj is left unset here.
                            if (response.getCode() == -101) {
                                msg.arg1 = View.INVISIBLE;
                                inputErrorHandler.sendMessage(msg);
                                return;
                            }
                            JSONObject jsonObj;

                            try {
                                jsonObj = NBSJSONObjectInstrumentation.init(body);
                                String resultId = jsonObj.getString("resultId");

                                Logger.debug(TAG, "register phonenum parse result = " + resultId);
                                if ("00".equals(resultId) || "01".equals(resultId)) {
                                    msg.arg1 = View.VISIBLE;
                                    inputErrorHandler.sendMessage(msg);
                                } else {
                                    Logger.debug(TAG, "RegFailed , result = " + resultId);
                                    msg.arg1 = View.INVISIBLE;
                                    msg.obj = "手机号码已经被注册";
                                    inputErrorHandler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    isValid = true;
                }
            } else {
                isValid = true;
            }

        }
        return isValid;
    }

    /**
     * Only the length is checked: an empty non-forced value passes, and any other value must have
     * exactly 7 characters.
     */
    private boolean checkDynCode(final EditText input, boolean forceCheck) {
        String s1 = input.getText().toString();
        boolean isValid = false;

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().dismissSafely(DeprecatedRegisterActivity.this);
                input.setText("");
                focusInput(inputs, 4);
            }
        };
        if (forceCheck && "".equals(s1)) {
            PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "请输入手机动态码", "确定", listener);

        } else {
            if (!"".equals(s1)) {
                if (s1.length() != 7) {
                    PopupManager.getInstance().showTip(DeprecatedRegisterActivity.this, "手机动态码为7位数字", "确定", listener);
                } else {
                    isValid = true;
                }
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Requests focus on the field at index and clears it from the rest; the field that loses focus
     * gets focusListener's non-forced check and hint handling.
     */
    @SuppressWarnings("deprecation")
    private void focusInput(EditText[] inputs, int index) {
        for (int i = 0, length = inputs.length; i < length; i++) {
            if (index != i)
                inputs[i].clearFocus();
            else
                inputs[i].requestFocus();
        }
    }

    /**
     * Ticks are posted to countdownHandler, so the button is updated on the main looper whatever
     * thread the timer calls from.
     */
    @Override
    public void onValueChanged(String s) {
        Message msg = Message.obtain();
        msg.obj = s;
        countdownHandler.sendMessage(msg);
    }

    private void dismissDialog() {
        PopupManager.getInstance().dismissSafely(this);
    }

    private void showErrorDialog(String message, OnClickListener listener) {
        PopupManager.getInstance().showTipChecked(DeprecatedRegisterActivity.this, message, "确定", listener);
    }

    /**
     * Greys the code button, changes the hint to the sent-code message and starts an OTP
     * auto-filler on the code field. The timer is created if needed, this activity is set as its
     * listener, and it is started.
     */
    private void startCountdown() {
        if (validateButton != null) {
            validateButton.setBackgroundColor(0xffdddddd);
        }
        if (dyncodeHintView != null) {
            this.dyncodeHintView.setText("动态码已发送至您的手机，请注意查收");
            // 自动填充动态码
            View viewById = this.findViewById(R.id.et_dyncode);
            if (viewById instanceof EditText) {
                this.toggleInputTip((EditText) viewById, true);
            }
        }
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDownTimer(60000, 1000);
        }
        countDownTimer.setListener(this);
        countDownTimer.start();
    }

    /**
     * Cancels the timer, calls notifyResend and stops the OTP monitor; it does nothing when the
     * timer is null.
     */
    private void stopCountdown() {
        if (this.countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.notifyResend();
            this.toggleInputTip(null, false);
        }
    }

    /**
     * The current OTP auto-filler, or null when none is running; toggleInputTip stops the previous
     * one before replacing it.
     */
    OtpAutoFiller inputTip = null;

    private void toggleInputTip(EditText editText, boolean isToShow) {
        // Showing stops any existing monitor before binding a new one to editText, so only one
        // auto-filler is active at a time.
        if (isToShow) {
            if (this.inputTip != null) {
                this.inputTip.stopMonitor(this);
            }
            int length = 0;
            this.inputTip = new OtpAutoFiller().bindInput(editText, length);

        } else {
            // Hiding stops the monitor and clears the reference; calling it again is a no-op.
            if (this.inputTip != null) {
                this.inputTip.stopMonitor(this);
                this.inputTip = null;
            }
        }
    }

    /**
     * Visibility follows count, the number of characters inserted by this edit, not the total
     * length: typing a letter shows the icon, and a deletion, where count is 0, hides it.
     */
    private static class InputClearWatcher implements TextWatcher {
        private ImageView clearIcon;

        public InputClearWatcher(ImageView aClearIcon) {
            this.clearIcon = aClearIcon;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Only logs page start and finish; everything else keeps the default WebViewClient behaviour.
     */
    private class LoggingWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView aView, String aUrl, Bitmap favicon) {
            Logger.debug(TAG, "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView aView, String aUrl) {
            Logger.debug(TAG, "onPageFinished");
        }
    }

}
