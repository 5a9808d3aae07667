/*
 * Turns HTTP status codes and JSON result codes from network responses into booleans or ints for
 * callers, showing toasts, dialogs or navigation along the way. handleResponseOk chains the two
 * stages: the HTTP status must be 200 and the JSON code must map to a non-negative result. A 401
 * opens a login-expired dialog. A static set of weak Context references records which contexts
 * already show that dialog, so repeated 401s on one context open a single dialog until one of its
 * buttons clears the entry. A 403 also reports sign details and refreshes the server time source.
 */
package com.garrira.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.request.NetRequestHelper;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import garrira.android.time.ServerTimeSource;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpErrorHandler {

    private static final String LOG_TAG = HttpErrorHandler.class.getSimpleName();
    /**
     * Contexts whose login-expired dialog is currently open. Weak references avoid keeping
     * contexts alive, and DialogContextRef's equality makes each lookup work per context instance.
     */
    private static Set<DialogContextRef> dialogContexts = new HashSet<DialogContextRef>();

    public static boolean handleResponse(Context context, NetResponse netResponse) {
        return handleResponse(context, netResponse, false);
    }

    public static boolean handleResponse(Context context, NetResponse netResponse, boolean isShowError) {
        int statusCode = netResponse.getStatusCode();
        String content = netResponse.getContent();

        return handleHttpStatus(context, statusCode, content, isShowError);
    }

    public static boolean handleHttpStatus(Context context, int httpStatusCode, String responseContent, boolean showError) {
        return handleHttpStatus(context, httpStatusCode, responseContent, showError, null, null);
    }

    /**
     * Returns true only for status 200; every other code returns false after its side effect.
     * Codes with no case of their own, such as 500, only show the generic toast when showError is
     * set. 555 opens the maintenance page with the response body, and -101 shows the no-network
     * toast.
     */
    public static boolean handleHttpStatus(Context context, int httpStatusCode, String responseContent, boolean showError, String url, String requestCode) {
        boolean isHttpOk = false;

        switch (httpStatusCode) {
        case 200:
            isHttpOk = true;
            break;
        case 401:
            Logger.debug(LOG_TAG, "isHttpOk: 401");
            showLoginExpiredDialog(context, httpStatusCode, responseContent);
            break;
        case 403:
            // With a requestCode, that code is the event label; otherwise the url without its
            // query is used, so "path/api?a=1" sends "path/api".
            if (url != null) {
                if (requestCode != null) {
                    AnalyticsTracker.sendEvent("signError", requestCode, null, null);
                } else {
                    String urlWithoutParam = url;
                    if (url.contains("?")) {
                        urlWithoutParam = url.substring(0, url.indexOf("?"));
                    }
                    AnalyticsTracker.sendEvent("signError", urlWithoutParam, null, null);
                }
            }

            // This second event is sent even when url is null, together with the current sign
            // type, sign time span and native-default flag.
            Map<String, Object> eventProps = new HashMap<String, Object>();
            eventProps.put("url", NetRequestHelper.normalizeUrl(url));
            eventProps.put("requestCode", requestCode);
            eventProps.put("signType", ServerTimeSource.getInstance().getSignInfo().getSignType());
            eventProps.put("signTimeSpan", ServerTimeSource.getInstance().getSignInfo().getSignTimeSpan());
            eventProps.put("isNativeDefault", ServerTimeSource.getInstance().getSignInfo().isNativeDefault());
            EventTracker.trackEvent("network_analyze", "signError", eventProps);

            // After the refresh there is no break, so 403 falls through into default and also
            // shows the generic toast when showError is set.
            ServerTimeSource.getInstance().refresh();
        default:
            if (showError) {
                Toasts.showText("暂时出了些状况，请稍后再试");
            }
            break;
        case 423:
            if (showError) {
                Toasts.showText("访问的人太多，请稍后再试");
            }
            break;
        case 555:
            RouteFacade.goOperationMaintenance(context, responseContent);
            break;
        case -101:
            if (showError) {
                Toasts.showText("网络连接有问题，请检查手机是否联网");
            }
            break;
        }

        return isHttpOk;
    }

    /**
     * 解析JSON响应中的code和message，并处理结果码
     */
    public static int handleJsonResponse(Activity activity, String content, boolean showError, String apiUrl) {
        // Returns -1 when content is not valid JSON, otherwise the value from handleResultCode. An
        // error code is reported with its subcode and message only when apiUrl is not blank.
        int result = -1;
        try {
            JSONObject contentData = NBSJSONObjectInstrumentation.init(content);
            String code = contentData.optString("code");
            String message = contentData.optString("message");
            if(NetRequestHelper.isErrorCode(code) && !StringUtils.isBlank(apiUrl)) {
                NetRequestHelper.reportError(apiUrl, null, contentData.optString("subcode"), message);
            }
            result = handleResultCode(activity, code, message, showError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps "0000" to 0, "2222" to 2 and everything else to -1, so callers test for success with >=
     * 0. For any other code with showError set, "9999" shows the message as a toast, and all
     * remaining codes go through showMessage.
     */
    public static int handleResultCode(Activity activity, String code, String message, boolean showError) {
        int result = -1;
        if ("0000".equals(code)) {
            result = 0;
        } else if ("2222".equals(code)) {
            result = 2;
        } else if (showError) {
            if (code.equals("9999")) {
                Toasts.showText(message);
            } else {
                showMessage(activity, message);
            }
        }
        return result;
    }

    /**
     * 公共处理方法
     * @param content JSON格式字符串
     */
    public static boolean handleResponseOk(Activity activity, NetResponse response, boolean isShowError, String content) {
        // The JSON stage always shows its errors, whatever isShowError says; isShowError affects
        // only the HTTP status stage. The JSON stage is skipped when the status is not 200, and a
        // null response returns false.
        String url = "";
        if (response != null) {
            url = response.getUrl();
        }
        if (response != null && HttpErrorHandler.handleResponse(activity, response, isShowError) && HttpErrorHandler.handleJsonResponse(activity, content, true, url) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as handleJsonResponse.
     */
    public static int checkResponse(Activity activity, String content, boolean showError, String apiUrl) {
        return handleJsonResponse(activity, content, showError, apiUrl);
    }

    /**
     * Same as handleResponseOk.
     */
    public static boolean handle(Activity activity, NetResponse response, boolean isShowError, String content) {
        return handleResponseOk(activity, response, isShowError, content);
    }

    /**
     * A message containing "|" is handed to ResponseHandler.handleFields; a plain message becomes
     * a toast.
     */
    private static void showMessage(Activity activity, String message) {
        if (message.contains("|")) {
            ResponseHandler.create(activity, 1).handleFields(message);
        } else {
            Toasts.showText(message);
        }
    }

    /**
     * Returns "" for empty content, invalid JSON or a missing message key.
     */
    public static String parseMessage(String content) {
        String message = "";
        try {
            if (StringUtils.isNotEmpty(content)) {
                JSONObject data = NBSJSONObjectInstrumentation.init(content);
                message = data.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Synchronized and gated by isDialogShowing, so a second call for the same context while its
     * dialog is up returns at once. Each call that passes the gate marks the user as logged out
     * and announces the login-state change before any dialog is built.
     */
    public synchronized static void showLoginExpiredDialog(final Context context, int httpStatus, String content) {
        if (isDialogShowing(context)) {
            return;
        }

        GlobalApp.user.setLoggedOut(true);
        RouteFacade.notifyLoginStateChanged(false);

        String message = "";
        Boolean isNotAuthenticated = false;
        int state = 0;
        String resultId = "";
        try {
            JSONObject contentData = NBSJSONObjectInstrumentation.init(content);
            // optString returns "" when "resultId" is missing, so the optBoolean line after it
            // still runs.
            resultId = contentData.optString("resultId");
            isNotAuthenticated = contentData.optBoolean("isNotAuthenticated");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // isNotAuthenticated takes priority over resultId. resultId 01, 02, 03, 07, or 04 with its
        // own wording, picks the two-button login dialog (state 1). Anything else, including
        // unparseable content, shows the single-button message (state 0). For example,
        // {"resultId":"04"} gives the account-safety text with cancel and login buttons.
        if (isNotAuthenticated) {
            message = "请重新登录以继续您的操作";
            state = 1;
        } else if ("01".equals(resultId) || "02".equals(resultId) || "03".equals(resultId) || "07".equals(resultId)) {
            message = "请重新登录以继续操作";
            state = 1;
        } else if ("04".equals(resultId)) {
            message = "为保障您的账户安全，请重新登录以继续操作";
            state = 1;
        } else {
            message = "暂时出了些状况，请稍后再试";
            state = 0;
        }

        if (state != 0) {
            // The context is recorded as showing only when show() returns a dialog, so a failed
            // show leaves the gate open.
            if (AlertHelper.newBuilder(context)
                .setMessage(message)
                .setButtons("取消", "登录")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int actionId) {
                        // Every button clears the gate first. Action 4 opens login with both flags
                        // set. Action 1 goes to the main tab unless an EventBus2 request for
                        // "listen_to_401" answers TRUE; a request that throws counts as not
                        // listening.
                        removeDialogShowing(context);
                        if (actionId == 4) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("KEY_IS_LOGIN_FROM_401", true);
                            bundle.putBoolean("cancelLoginToJump", true);
                            RouteFacade.goLogin(context, bundle, null);
                        } else if (actionId == 1) {
                            boolean listen401 = false;
                            try {
                                listen401 = Boolean.TRUE.equals(EventBus2.getInstance().request("listen_to_401"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (!listen401) {
                                HomeJumpBuilder.create(context).setTab(NaviTab.NAVI_MAIN).build();
                            }
                        }
                    }
                })
                .show() != null) {
                setDialogShowing(context);
            }
        } else {
            if (AlertHelper.newBuilder(context)
                .setMessage(message)
                .setButton((CharSequence) "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int actionId) {
                        removeDialogShowing(context);

                        // Any action other than 8 launches the lock activity.
                        if (actionId != 8) {
                            RouteFacade
                                .launchLockActivity(context, "cancelLoginToJump", -1, false);
                        }
                    }
                })
                .show() != null) {
                setDialogShowing(context);
            }
        }
    }

    /**
     * Weak reference whose hash is computed once, at construction, and whose equality compares
     * referents by identity. As a result, contexts of the same class share a hash bucket, while
     * two refs match only for the very same Context instance, so each activity instance gets its
     * own entry.
     */
    private static final class DialogContextRef extends WeakReference<Context> {
        private final int cachedHash;

        public DialogContextRef(Context r) {
            super(r);
            // 哈希值按类名计算，equals按引用比较
            this.cachedHash = r.getClass().getSimpleName().hashCode();
        }

        @Override
        public int hashCode() {
            return cachedHash;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DialogContextRef) {
                return this.get() == ((DialogContextRef) o).get();
            }
            return false;
        }
    }

    /**
     * Each call builds a fresh ref; lookup relies on DialogContextRef's hash and equality rather
     * than on the ref object itself.
     */
    public static boolean isDialogShowing(Context context) {
        Logger.debug(LOG_TAG, "isDialogShowing");
        return dialogContexts.contains(new DialogContextRef(context));
    }

    public static void setDialogShowing(Context context) {
        Logger.debug(LOG_TAG, "setDialogShowing");
        dialogContexts.add(new DialogContextRef(context));
    }

    public static void removeDialogShowing(Context context) {
        Logger.debug(LOG_TAG, "removeDialogShowing");
        dialogContexts.remove(new DialogContextRef(context));
    }
}
