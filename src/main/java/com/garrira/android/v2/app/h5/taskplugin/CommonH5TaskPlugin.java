/*
 * Exposes native actions to web pages hosted in a root view controller. Each public method tagged
 * with JsMethodName handles one named task whose JSON parameters come from the page, and it
 * reaches the host screen through getTaskVC(). Through it the tasks change the title bar, bottom
 * bar, refresh mode, back handling, pickers, storage and navigation. Results go back to the page
 * in one of two ways: a script string such as callback(args) passed to callJs, or, for tasks that
 * H5Tracker.isVersion2 accepts, a JSON result wrapped in an H5CallbackModel for callbackToJS.
 * Per-plugin state is limited to the optional TaskInterceptor, the cached multi-level title view,
 * the keyboard listener registrations and the cookie sync key, which a bus target registered in
 * the constructor and removed in onDestroy reuses after login changes.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import archer.engine.ArcherEngine;
import archer.model.ArcherEngineModel;

import com.garrira.android.account.CardInfo2;
import com.garrira.android.account.UserSession;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ClipboardUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.DropDownTitleView;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.PackageUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.JsonHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.otp.TotpGenerator;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.common.ui.fragment.widget.ServicePopup;
import com.garrira.android.v2.app.common.util.DatePicker2;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.common.util.RegionPicker;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.net.NetEventSubscriber;
import com.garrira.android.v2.base.net.StringCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import common.util.SoftInputManage;

import extra.view.TitleView;
import extra.view.TitleViewWithIconFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jv.framework.model.JVActionModel;
import jv.framework.model.JVLocalModel;
import jv.framework.model.JVRequestModel;
import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Header;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.model.GarriraRootVCModel;

/**
 * 这里放h5支持任务的实现
 */
public class CommonH5TaskPlugin extends AbstractH5TaskPlugin {

    /**
     * Module key that getModuleKey returns for every task handled by this plugin.
     */
    public static final String MODULE = "Common";

    /**
     * Optional hooks set through setInterceptor, null by default, in which case every task keeps
     * its built-in behaviour. pushView, setFundDetailTitleView, buildMultiTitleView and
     * multi-title item selection consult it.
     */
    private TaskInterceptor mInterceptor;

    /**
     * Java runs field initializers before the rest of the constructor body, so busCallback already
     * exists when it is registered here. The registration lasts until onDestroy removes the same
     * instance.
     */
    public CommonH5TaskPlugin(GarriraRootViewController garriraViewController) {
        super(garriraViewController);
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().registerTarget(busCallback);
    }

    /**
     * Unregisters the BusTarget instance the constructor registered, so login state events stop
     * reaching this plugin once its host is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().unregister(busCallback);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    /**
     * Handles the page's setup task, and a null task is ignored. A non-empty refreshType hides the
     * pull-up footer, stores the type on the model and lets setModeByRefreshType apply it; any
     * exception there is only printed. The login-listening callback is always forwarded, so a task
     * without that key passes the empty string that optString returns.
     */
    @JsMethodName(value = "page")
    public void pageInit(JSONObject task) {
        if (task == null) {
            return;
        }
        //初始化刷新的模式
        String refreshType = task.optString("refreshType");
        if (StringUtils.isNotEmpty(refreshType)) {
            PullToRefreshBase pullToRefreshWebView = getTaskVC().getPullToRefreshBase();
            if (pullToRefreshWebView != null) {
                try {
                    if (pullToRefreshWebView.mFooterLayout != null) {        // mFooterLayout是上拉加载，page这个任务暂时默认无上拉加载
                        pullToRefreshWebView.mFooterLayout.setVisibility(View.GONE);
                    }
                    // setModeByRefreshType takes no argument, so the type has to be stored on the
                    // model before the call.
                    getTaskVC().getModel().refreshType = refreshType;
                    getTaskVC().setModeByRefreshType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String listenLoginCallback = task.optString("listenLoginCallback");//是否登录的回调
        getTaskVC().setListenLoginCallback(listenLoginCallback);
    }

    /**
     * Asks for confirmation before signing out. Only a listener call with button id 4 acts: it
     * clears the session, marks the global user as logged out and jumps to the main tab of the
     * home screen, in that order. Any other button only closes the alert.
     */
    @JsMethodName(value = "logOut")
    public void logOut(JSONObject task) {
        AlertHelper.newBuilder(getTaskVC())
                .setMessage("确定退出登录吗")
                .setButtons("取消", "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int buttonId) {
                        if (buttonId == 4) {
                            UserSession.logout(getTaskVC().getActivity(), false);
                            GlobalApp.user.setLoggedIn(false);
                            HomeJumpBuilder.create(getTaskVC().getActivity()).selectTab(NaviTab.NAVI_MAIN).jump();
                        }
                    }
                }).show();
    }

    /**
     * Sends an HTTP request described by the task JSON through the controller's request helper. A
     * JSONException while adding the token parameter is printed, and the request is then not sent.
     */
    @JsMethodName(value = "http_request")
    public void httpRequest(JSONObject taskJSON) {
        GarriraRootVCModel model = getTaskVC().getModel();
        try {
            JVRequestModel requestModel = new JVRequestModel();
            // 非 v2 请求且当前请求模型尚无 url 时，用新的请求模型替换
            if (!"2".equals(taskJSON.optString("version")) && model.requestModel.url == null) {
                // The new request model is assigned before it is filled. The model holds the same
                // object reference, so it still sees every field that modelFromJsonObject sets
                // below.
                model.requestModel = requestModel;
            }
            requestModel.modelFromJsonObject(taskJSON);
            requestModel.taskJson = taskJSON;
            // With withTokenCode "1" and a non-empty device token, the token is added as
            // otpValidationCode inside the params string of postData. For example, params {"a":1}
            // becomes {"a":1,"otpValidationCode":token}. When the parser yields null instead of an
            // object, params is replaced by a JSON string holding only otpValidationCode.
            if ("1".equals(requestModel.withTokenCode)) {
                String deviceToken = DeviceIdUtil.getDeviceToken();
                if (StringUtils.isNotEmpty(deviceToken)) {
                    JSONObject paramsJson = NBSJSONObjectInstrumentation.init(requestModel.postData.optString("params"));
                    if (paramsJson == null) {
                        requestModel.postData.put("params", "{\"otpValidationCode\":\"" + deviceToken + "\"}");
                    } else {
                        paramsJson.put("otpValidationCode", deviceToken);
                        requestModel.postData.put("params", paramsJson.toString());
                    }
                }
            }
            getTaskVC().httpRequest().requestByRequestModel(requestModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a time-based code from the cached card info. It passes three values to
     * TotpGenerator: the milliseconds elapsed since the card's update time, the card number, and
     * the seed read through getIconUrl. Any exception is swallowed and the empty string is
     * returned instead.
     */
    private static String computeDynCode() {
        String dynCode = "";
        CardInfo2 cardInfo = UserCache.getInstance().getMobileDynCode();
        String user_card_number = cardInfo.getCardNumber();
        String user_app_seed = cardInfo.getIconUrl();
        long user_update_time_seed = cardInfo.getUpdateTime();
        long Timesmap = System.currentTimeMillis() - user_update_time_seed;
        try {
            dynCode = TotpGenerator.generateTotp(Timesmap, user_card_number, user_app_seed);
        } catch (Exception e) {
        }
        return dynCode;
    }

    /**
     * Calls the page's callback with the device token placed between the parentheses exactly as
     * returned, without quoting.
     */
    @JsMethodName(value = "get_token_code")
    public void getTokenCode(JSONObject task) {
        String callback = task.optString("callback");
        getTaskVC().callJs(callback + "(" + DeviceIdUtil.getDeviceToken() + ")");
    }

    /**
     * Every task goes to H5Tracker first. A "screen" type also records screenName on the
     * controller.
     */
    @JsMethodName(value = "track")
    public void track(JSONObject task) {
        H5Tracker.trackJson(task);
        String type = task.optString("type");
        if ("screen".equals(type)) {
            String name = task.optString("screenName");
            getTaskVC().setScreenNameFromH5Task(name);
        }
    }

    /**
     * Always answers the callback with 0, whatever the task holds.
     */
    @JsMethodName(value = "get_token_status")
    @Deprecated
    public void getTokenStatus(JSONObject task) {
        String callback = task.optString("callback");
        getTaskVC().callJs(callback + "(0)");
    }


    /**
     * Opens a new controller page unless the interceptor claims the task. The target class is
     * chosen in this order: push_class, the controller's className, the model's pushViewClass,
     * then the current controller's own class. Any failure, such as an unknown class or one that
     * is not a root view controller, is caught and printed, and nothing is launched.
     */
    @JsMethodName(value = "push_view")
    public void pushView(JSONObject task) {
        if (!(mInterceptor != null && mInterceptor.interceptPushView(task))) {
            String pushClassName = task.optString("push_class");
            try {
                if (StringUtils.isNotEmpty(pushClassName)) {
                    // Example: "com.x.FundViewController" becomes "com.x.FundFragment".
                    // replaceFirst changes only the first occurrence, and a name containing the
                    // root controller's class name is kept unchanged.
                    if (!pushClassName.contains("GarriraRootViewController")) {
                        pushClassName = pushClassName.replaceFirst("ViewController", "Fragment");
                    }
                } else if (StringUtils.isNotEmpty(getTaskVC().className)) {
                    pushClassName = getTaskVC().className;
                } else if (StringUtils.isNotEmpty(getTaskVC().getModel().pushViewClass)) {
                    pushClassName = getTaskVC().getModel().pushViewClass;
                } else {
                    pushClassName = getTaskVC().getClass().getName();
                }
                // newInstance needs a public no-argument constructor; without one the catch below
                // absorbs the failure.
                GarriraRootViewController vc = (GarriraRootViewController) Class.forName(pushClassName).newInstance();
                Bundle bundle = new Bundle();
                // The full task JSON travels to the new page under LAST_PAGE_DATA. The optional
                // screen name and the white title style flag travel beside it.
                bundle.putString("LAST_PAGE_DATA", task.toString());
                String trackScreenName = task.optString("trackScreenName");
                if (StringUtils.isNotEmpty(trackScreenName)) {
                    bundle.putString("KEY_SCREEN_NAME", trackScreenName);
                }
                if ("1".equals(task.optString("isWhiteTitleBar"))) {
                    bundle.putBoolean("title_style_white", true);
                }
                vc.setArguments(bundle);
                // The jump tag comes from alias and falls back to the current controller's simple
                // class name. finishActivity later builds back models from such tags.
                String toPush = task.optString("alias");
                if (StringUtils.isEmpty(toPush)) {
                    toPush = (getTaskVC()).getClass().getSimpleName();
                }
                JumpRouter.JumpBuilder builder = JumpRouter.from(getTaskVC()).withArguments(bundle).withTag(toPush);
                // When the current controller is hosted by the home activity, the target is
                // launched inside RootControllerActivity rather than directly.
                if ((getTaskVC()).getActivity() != null && (getTaskVC()).getActivity().getClass().getName().equals("com.garrira.android.activity.HomeActivity")) {
                    builder.setTarget((Class) Class.forName(pushClassName)).launchIn(RootControllerActivity.class);
                } else {
                    builder.launch((Class) Class.forName(pushClassName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the page. With needRefresh "1", BackStackManager receives a back model tagged "BACK"
     * with refresh mode 1 and the argument {"popPageName":name}. Otherwise the container is closed
     * through the key-back path.
     */
    @JsMethodName(value = "pop_view")
    public void popView(JSONObject task) {
        String needRefresh = task.optString("needRefresh");
        String popPageName = task.optString("popPageName");
        if ("1".equals(needRefresh)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("popPageName", popPageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BackModel backModel = new BackModel()
                    .setBackTag("BACK")
                    .setArgumentTag(jsonObject.toString())
                    .setRefreshModel(1);
            BackStackManager.handleBack(getTaskVC().getActivity(), backModel);
        } else {
            closeContainer(getTaskVC());
        }
    }

    /**
     * Shared by pop_view, finishActivity and pop_current_view. Both back callbacks are cleared
     * first, so the simulated back press is not reported to a callback the page registered earlier
     * through back_button or navigation_bar. Without an attached activity, nothing further
     * happens.
     */
    public static void closeContainer(GarriraRootViewController vc) {
        vc.setBackCallback("");
        vc.setBackCallbackV2(null);
        if (vc.getActivity() != null) {
            GarriraUtils.invokeKeyBack(vc.getActivity(), true);
        }
    }

    /**
     * webUrl takes precedence; url is used only when webUrl is empty.
     */
    @JsMethodName(value = "open_pdf")
    public void openPdf(JSONObject task) {
        String webUrl = task.optString("webUrl");
        String url = StringUtils.isEmpty(webUrl) ? task.optString("url") : webUrl;
        PdfDownloadUtil.openPdf(getTaskVC().getActivity(), url);
    }

    /**
     * callnow 1 dials at once. Any other value first shows the number in an alert and dials only
     * when the listener reports button id 4.
     */
    @JsMethodName(value = "phoneCall")
    public void phoneCall(JSONObject task) {
        final String phone = task.optString("phoneNo");
        if (phone != null) {
            int callnow = task.optInt("callnow");
            if (callnow == 1) {
                IntentUtils.dial((Context) getTaskVC().getActivity(), phone);
            } else {
                AlertHelper.newBuilder(getTaskVC())
                        .setMessage(phone)
                        .setButtons("取消", "呼叫")
                        .setListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder alertBuilder, int buttonId) {
                                if (buttonId == 4) {
                                    IntentUtils.dial((Context) getTaskVC().getActivity(), phone);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Same footer hiding and refresh mode update as the page task, except that the footer is
     * hidden even when refreshType is empty.
     */
    @Deprecated
    @JsMethodName(value = "change_refresh_type")
    public void changeRefreshType(JSONObject task) {
        if (getTaskVC() != null && getTaskVC() instanceof GarriraRootViewController) {
            PullToRefreshBase pullToRefreshWebView = getTaskVC().getPullToRefreshBase();
            if (pullToRefreshWebView != null) {
                try {
                    if (pullToRefreshWebView.mFooterLayout != null) {
                        pullToRefreshWebView.mFooterLayout.setVisibility(View.GONE);
                    }
                    String refreshType = task.optString("refreshType");
                    if (StringUtils.isNotEmpty(refreshType)) {
                        getTaskVC().getModel().refreshType = refreshType;
                        getTaskVC().setModeByRefreshType();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the login screen and reports its outcome to the page. The listener is subscribed on
     * the "login" channel before the lock activity is launched, so a receiver exists when the
     * result event is posted.
     */
    @JsMethodName(value = "login")
    public void login(JSONObject task) {
        final String callback = task.optString("callback");//是否登录的回调

        EventBus2.getInstance().subscribe("login", new EventBus2.Listener() {
            @Override
            public void channel(String eventTag, EventBus2.EventType type, Object eventBus2BasicBean) {
                handleLoginResult(eventTag, type, (Bundle) eventBus2BasicBean);
            }

            // A result of 1 maps to "ok" and anything else to "cancel". Version 2 tasks get
            // {"status":...,"info":string}, while older ones get a script such as
            // callback("ok",{...}) built by string concatenation. With a non-empty callback, the
            // listener unsubscribes itself after the first event, so later logins do not call this
            // page again.
            private void handleLoginResult(String eventTag, EventBus2.EventType type, Bundle eventBus2BasicBean) {
                if (!StringUtils.isEmpty(callback)) {
                    int result = eventBus2BasicBean.getInt(LoginStateListener.KEY_LOGIN_RESULT_NAME);
                    JSONObject obj = getLoginInfoJson();
                    if (H5Tracker.isVersion2(task)) {
                        JSONObject result_obj = new JSONObject();
                        try {
                            result_obj.put("status", result == 1 ? "ok" : "cancel");
                            result_obj.put("info", obj == null ? "" : obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getTaskVC().callbackToJS(new H5CallbackModel(callback, result_obj, task));
                    } else {
                        if (getTaskVC() != null && getTaskVC().getJvWebView() != null) {
                            getTaskVC().getJvWebView().callJS(callback + (result == 1 ? "(\"ok\"," : "(\"cancel\",") + (obj == null ? "" : obj.toString()) + ")");
                        }
                    }
                    EventBus2.getInstance().unsubscribe("login", this);
                }
            }

        });
        // The -1 and false arguments are passed through unchanged to RouteFacade.
        RouteFacade.launchLockActivity(getTaskVC().getActivity(), "cancelLoginToJump", -1, false);
    }

    /**
     * Answers with the current login state. Version 2 sends the JSON string from getLoginInfo as
     * the callback payload; older tasks get it spliced in as callback({...}).
     */
    @JsMethodName(value = "login_info")
    public void loginInfo(JSONObject task) {
        String callback = task.optString("callback");
        if (!StringUtils.isEmpty(callback)) {
            if (H5Tracker.isVersion2(task)) {
                getTaskVC().callbackToJS(new H5CallbackModel(callback, getLoginInfo(), task));
            } else {
                getTaskVC().callJs(callback + "(" + getLoginInfo() + ")");
            }
        }
    }

    /**
     * A logged-out user yields {"isLogin":"0"}. A logged-in user yields isLogin "1", the filtered
     * userOverview and currentUserStatus, the user name, mobileSerial from getIdentity and the
     * token info object. When getLoginInfoJson returns null, an empty object stands in, so
     * optJSONObject gives null for both nested parts.
     */
    private String getLoginInfo() {
        String info = "";
        if (GlobalApp.user != null && GlobalApp.user.isLoggedIn()) {
            JSONObject obj = getLoginInfoJson();
            if (obj == null) {
                obj = new JSONObject();
            }
            info = JsonHelper.builder()
                    .put("isLogin", "1")
                    .put("userOverview", obj.optJSONObject("userOverview"))
                    .put("currentUserStatus", obj.optJSONObject("currentUserStatus"))
                    .put("userName", GlobalApp.user.getUserName())
                    .put("mobileSerial", GlobalApp.user.getIdentity())
                    .put("tokenInfo", getTokenInfo()).toString();
        } else {
            info = JsonHelper.builder().put("isLogin", "0").toString();
        }
        return info;
    }

    /**
     * Builds deviceId, uniqueKey and tokenId, looking the token id up in the user database under
     * the last user id. A JSONException leaves only the fields added so far.
     */
    private JSONObject getTokenInfo() {
        JSONObject tokenInfo = new JSONObject();
        try {
            tokenInfo.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            tokenInfo.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
            tokenInfo.put("tokenId", UserDatabase.getInstance().getUserValue(GlobalApp.user.getLastUserId(), "token_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenInfo;
    }

    /**
     * Returns null when no user is logged in or no login result is cached. Otherwise it reads the
     * cached login result and builds userOverview and currentUserStatus from it. If the parser
     * yields null, an empty object is returned instead of null.
     */
    private JSONObject getLoginInfoJson() {
        if (GlobalApp.user != null && GlobalApp.user.isLoggedIn()) {
            try {
                String login_result = UserCache.getInstance().getLoginResult();
                if (StringUtils.isNotEmpty(login_result)) {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(login_result);
                    JSONObject obj = new JSONObject();
                    if (jsonObject != null) {
                        JSONObject userInfo = jsonObject.optJSONObject("userOverview");
                        if (userInfo == null) {
                            userInfo = new JSONObject();
                        }
                        // partyNo sits at the top level of the login result, so it is copied into
                        // userOverview before filterFields keeps just userId and partyNo.
                        userInfo.put("partyNo", jsonObject.optString("partyNo"));
                        obj.put("userOverview", JsonHelper.filterFields(userInfo, "userId", "partyNo"));

                        // Live account info takes precedence for the three status fields. Only
                        // without it are they taken from the cached result's currentUserStatus.
                        if (GlobalApp.user != null && GlobalApp.user.getAccountInfo() != null) {
                            String isBinded = GlobalApp.user.getAccountInfo().getCardBindStatus();
                            String nameAuthentication = GlobalApp.user.getAccountInfo().getNameAuthentication();
                            String tradingPasswordStatus = GlobalApp.user.getAccountInfo().getTradingPasswordStatus();
                            try {
                                JSONObject currentUserStatusJSON = new JSONObject();
                                currentUserStatusJSON.put("cardBindStatus", isBinded);
                                currentUserStatusJSON.put("nameAuthentication", nameAuthentication);
                                currentUserStatusJSON.put("tradingPasswordStatus", tradingPasswordStatus);
                                obj.put("currentUserStatus", currentUserStatusJSON);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            obj.put("currentUserStatus", JsonHelper.filterFields(jsonObject.optJSONObject("currentUserStatus"), "cardBindStatus", "nameAuthentication", "tradingPasswordStatus"));
                        }
                    }
                    return obj;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Applies fontColor, adding "#" when the value contains none, then hides the left button when
     * isHide is "1" and shows it otherwise. An unparsable color makes Color.parseColor throw; the
     * catch handles it, and the visibility change is skipped as well.
     */
    @JsMethodName(value = "set_back_button_state")
    public void setBackButtonState(JSONObject task) {
        try {
            boolean isHide = "1".equals(task.optString("isHide"));
            String fontColor = task.optString("fontColor");
            if (StringUtils.isNotEmpty(fontColor)) {
                if (!fontColor.contains("#")) {
                    fontColor = "#" + fontColor;
                }
                getTaskVC().titleView.setLeftTextColor(Color.parseColor(fontColor));
            }
            if (getTaskVC() != null) {
                if (getTaskVC().titleView != null) {
                    if (isHide) {
                        getTaskVC().titleView.setLeftVisible(false);
                    } else {
                        getTaskVC().titleView.setLeftVisible(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty callback leaves in place any version 2 back callback that navigation_bar
     * installed.
     */
    @JsMethodName(value = "back_button")
    public void backButton(JSONObject task) {
        if (task != null) {
            getTaskVC().setBackCallback(task.optString("callback"));// 这里是回调callback，点击关闭的时候返回给js
            if (TextUtils.isEmpty(task.optString("callback"))) {
                // 保持v1和v2的兼容
                getTaskVC().setBackCallbackV2(null);
            }
        }
    }

    /**
     * Finishes the hosting activity directly, without the back stack handling that closeContainer
     * goes through.
     */
    @Deprecated
    @JsMethodName(value = "back_close")
    public void backClose(JSONObject task) {
        getTaskVC().getActivity().finish();
    }

    /**
     * Configures the right title button, which is shown only when both jsCallBack and text are
     * non-empty and hidden otherwise. fontColor is applied before that check, so it changes the
     * color even when the button ends up hidden.
     */
    @JsMethodName(value = "right_button")
    public void rightButton(JSONObject task) {
        TitleView titleView = getTaskVC().titleView;
        if (task != null && titleView != null) {
            String text = task.optString("text");// 右边的显示请文字或者iconfont字符
            String isIcon = task.optString("isIcon");// 是否需要显示iconfont字符
            String iconSize = task.optString("iconSize");// iconfont字符尺寸大小
            final String jsCallback = task.optString("jsCallBack");// js回调
            String fontColor = task.optString("fontColor");//字体颜色
            if (StringUtils.isNotEmpty(fontColor)) {
                if (!fontColor.contains("#")) {
                    fontColor = "#" + fontColor;
                }
                titleView.setRightTextColor(Color.parseColor(fontColor));
            }
            try {
                if (StringUtils.isNotEmpty(jsCallback) && StringUtils.isNotEmpty(text)) {//没有text就没有显示
                    // isIcon "1" renders text as an icon font glyph, sized in sp by iconSize with
                    // 20 as the fallback that NumberUtils.parseFloat returns.
                    if ("1".equals(isIcon)) {
                        titleView.setRightText(JVUtility.iconFontTransfer(text));
                        titleView.setRightTextTypeface(GlobalApp.iconFont);
                        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, NumberUtils.parseFloat(iconSize, 20.0F));
                    } else {
                        // Otherwise, a text that StringUtils.toInt maps above -1 is read as a
                        // string resource id; anything else is shown literally.
                        int res_id = StringUtils.toInt(text);
                        if (res_id > -1) {
                            titleView.setRightText(getTaskVC().getString(res_id));
                        } else {
                            titleView.setRightText(text);
                        }
                    }
                    titleView.setRightTvPadding(10, 10, 10, 10);
                    titleView.setRightVisible(true);
                    // A click runs the stored callback string as script, as it is and with no
                    // arguments.
                    titleView.setRightOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTaskVC().getJvWebView().callJS(jsCallback);
                        }
                    });
                } else {
                    titleView.setRightVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The task goes unchanged to the controller, which parses the title itself.
     */
    @JsMethodName(value = "title_view")
    public void taskTitleView(JSONObject task) {
        getTaskVC().parseTitleView(task);
    }


    /**
     * Multi-level title view shared by set_fund_detail_title_view and navigation_bar.
     * buildMultiTitleView inflates it once and reuses it with new items on later calls. Setting it
     * to null forces the next multi-title request to inflate a fresh one.
     */
    private MultiHeaderTitleView mMultiItemTitleView;
    /**
     * Replaces the title with a drop-down of comma-separated titles. Example: titles "A,B,C" with
     * index "1" gives three items with B selected, and choosing C calls jscb(2). An empty titles
     * string leaves the title bar untouched, and a non-empty index must be an integer string for
     * Integer.parseInt.
     */
    @JsMethodName(value = "dropDownTitle")
    public void dropDownTitle(JSONObject task) {
        final String titles = task.optString("titles");
        String index = task.optString("index");
        final String jsCallback = task.optString("jscb");
        int selectedIndex = 0;
        if (StringUtils.isNotEmpty(index)) {
            selectedIndex = Integer.parseInt(index);
        }

        if (StringUtils.isNotEmpty(titles)) {
            String[] dataList = titles.split(",");

            TitleView titleView = getTaskVC().getTitleView();
            ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), titleView);
            DropDownTitleView dropDownTitleView = new DropDownTitleView(getTaskVC().getContext());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            dropDownTitleView.setLayoutParams(layoutParams);
            dropDownTitleView.setItems(dataList, selectedIndex);
            // The controller's root view hosts the drop-down's mask, so that view has to be a
            // ViewGroup for the cast.
            dropDownTitleView.setDropMaskContainer((ViewGroup) getTaskVC().getView());
            dropDownTitleView.setCallback(new DropDownTitleView.SelectionCallback() {
                @Override
                public void onSelected(int position) {
                    getTaskVC().callJs(jsCallback + "(" + position + ")");
                }
            });

            titleView.setCustomTitle(dropDownTitleView);
        }
    }

    /**
     * type "0" shows the first entry of titles as plain text and drops the cached multi-level
     * view. type "1" builds or refreshes the multi-level title. Other types change nothing, and
     * exceptions are only printed.
     */
    @JsMethodName(value = "set_fund_detail_title_view")
    public void setFundDetailTitleView(JSONObject task) {
        try {
            String type = task.optString("type");
            JSONArray titles = task.optJSONArray("titles");
            String selectedIndex = task.optString("selectedIndex");
            String callBack = task.optString("callBack");
            if ("0".equals(type)) {//type:0表示文本，1表示多级标题
                if (titles != null) {
                    if (titles.length() > 0) {
                        if (getTaskVC().titleView != null) {
                            getTaskVC().titleView.setTitle(titles.optString(0));
                            // Putting the plain title text view back as the custom title replaces
                            // any custom view an earlier task installed.
                            getTaskVC().titleView.setCustomTitle(getTaskVC().titleView.getTitleTv());//title view 刷新
                        }
                    }
                }
                mMultiItemTitleView = null;
                // The default bar style is applied only when an interceptor exists and its
                // prepareTitleView returns 0 for type 1. Without an interceptor, the style is left
                // as it is.
                if (mInterceptor != null && mInterceptor.prepareTitleView((MultiHeaderTitleView) null, 1) == 0) {
                    ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
                }
            } else if ("1".equals(type)) {
                buildMultiTitleView(task, callBack, titles, selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the cached multi-level view with one TabItem per array entry and selects selectIndex.
     * Callers must create mMultiItemTitleView first, as buildMultiTitleView does.
     */
    private void createOrUpdateTitleViewData(final JSONObject task, final JSONArray items, final String callBack, int selectIndex) {

        ArrayList<MultiHeaderTitleView.TabItem> list = new ArrayList<>();
        MultiHeaderTitleView.TabItem item;
        for (int i = 0; i < items.length(); i++) {
            item = new MultiHeaderTitleView.TabItem();
            item.text = items.optString(i);
            list.add(item);
        }
        mMultiItemTitleView.setItems(list, selectIndex);
        mMultiItemTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int pos) {
                // Version 2 sends {"index":"pos"} with the position as a string, and only when
                // callBack is non-empty. Older tasks always get callBack(pos). The interceptor
                // hears about the selection after the page does.
                if (H5Tracker.isVersion2(task)) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("index", String.valueOf(pos));
                        if (StringUtils.isNotEmpty(callBack)) {
                            getTaskVC().callbackToJS(new H5CallbackModel(callBack, result, task));
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    getTaskVC().callJs(callBack + "(" + pos + ")");
                }
                if (mInterceptor != null) {
                    mInterceptor.onItemSelected(items, pos);
                }
            }
        });
    }

    /**
     * Closes the page and leaves a back model tagged with toPush and marked as a custom tag.
     * isRefresh "1" adds refresh mode 1. The model is set before closeContainer so it is already
     * in place when the back press runs.
     */
    @Deprecated
    @JsMethodName(value = "finishActivity")
    public void finishActivity(JSONObject task) {
        final String isRefresh = task.optString("isRefresh");// 是否刷新
        final String tag = task.optString("toPush");

        getTaskVC().setBackModel(BackModel.ofTag(tag).setCustomTag(true));
        if (isRefresh.equals("1")) {
            getTaskVC().getBackModel().setRefreshModel(1);
        }

        closeContainer(getTaskVC());
    }

    /**
     * Prepares data for the previous page without closing this one. Only when popData and the
     * model's popCallbackJS are both non-empty does a back model with refresh mode 1 carry the
     * script popCallbackJS(popData). For example, "onBack" with popData {"id":1} becomes
     * onBack({"id":1}).
     */
    @JsMethodName(value = "save_pop_data")
    public void savePopData(JSONObject task) {
        final String popData = task.optString("popData");// 返回值
        GarriraRootVCModel model = getTaskVC().getModel();
        if (StringUtils.isNotEmpty(popData) && model != null
                && StringUtils.isNotEmpty(model.popCallbackJS)) {
            BackModel backModel = new BackModel().setBackTag("BACK").setRefreshModel(1);
            backModel.setArgumentTag(model.popCallbackJS + "(" + popData + ")");
            getTaskVC().setBackModel(backModel);
        }
    }

    /**
     * Same as pop_view without the refresh branch.
     */
    @Deprecated
    @JsMethodName(value = "pop_current_view")
    public void popCurrentView(JSONObject task) {
        closeContainer(getTaskVC());
    }

    /**
     * The no_more_content value is passed through exactly as given.
     */
    @JsMethodName(value = "reset_refresh_view")
    public void taskResetRefreshView(JSONObject task) {
        String no_more_content = task.optString("no_more_content");
        getTaskVC().__resetRefreshWebView(no_more_content);
    }

    /**
     * Reads a value that save_local_data stored in the "Saber" preferences and decrypts it. The
     * finally block always answers the page. It sends the decrypted text, or "" when nothing is
     * stored or reading fails, or the value as read when decryption throws.
     */
    @JsMethodName(value = "get_local_data")
    public void taskGetLocalData(JSONObject task) {
        JVLocalModel model = new JVLocalModel();
        model.modelFromJsonObject(task);
        String localData = "";
        try {
            localData = getTaskVC().getActivity().getSharedPreferences("Saber", Context.MODE_PRIVATE).getString(model.localDataKey, "");
            if (StringUtils.isNotEmpty(localData)) {
                localData = DesUtil.decryptDes(localData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getTaskVC().callLocalJsModel(model, localData);
        }
    }

    /**
     * Encrypts localDataValue with DesUtil before storing it under localDataKey, and commit writes
     * synchronously. A failure is printed, and the page gets no reply in either case.
     */
    @JsMethodName(value = "save_local_data")
    public void taskSaveLocalData(JSONObject task) {
        JVLocalModel model = new JVLocalModel();
        model.modelFromJsonObject(task);
        try {
            getTaskVC().getActivity().getSharedPreferences("Saber", Context.MODE_PRIVATE).edit().putString(model.localDataKey, DesUtil.encryptDes(model.localDataValue)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the refreshable view back to its origin.
     */
    @JsMethodName(value = "scroll_to_top")
    public void taskScrollToTop(JSONObject task) {
        getTaskVC().getPullToRefreshBase().getRefreshableView().scrollTo(0, 0);
    }

    /**
     * Sets a title of white text, optionally followed by an icon glyph. A non-empty title and an
     * existing title text view are both required; otherwise nothing changes, not even the click
     * callback.
     */
    @JsMethodName(value = "set_simple_title")
    public void taskSetSimpleTitle(JSONObject task) {
        String title = task.optString("title");// 标题字符串
        String iconFontChar = task.optString("iconfont");// iconfont字符
        final String callback = task.optString("callback");// 点击回调
        String isWhiteBg = task.optString("isWhiteBg");// 背景是否白色

        if (StringUtils.isNotEmpty(title) && getTaskVC().titleView != null
                && getTaskVC().titleView.getTitleTv() != null) {

            if (StringUtils.isNotEmpty(callback)) {
                getTaskVC().titleView.getTitleTv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTaskVC().callJs(callback);
                    }
                });
            }

            // The builder starts empty, so tempLength is 0 and the first two spans cover exactly
            // the title characters at 18sp.
            SpannableStringBuilder titleSBStr = new SpannableStringBuilder();
            int tempLength = titleSBStr.length();
            titleSBStr.append(title);
            titleSBStr.setSpan(new ForegroundColorSpan(getTaskVC().getResources().getColor(R.color.white)), tempLength, titleSBStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            titleSBStr.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(18.0F)), tempLength, titleSBStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // 设置x_
            if (StringUtils.isNotEmpty(iconFontChar)) {
                getTaskVC().titleView.getTitleTv().setTypeface(GlobalApp.iconFont);

                // Each "x" in the title gets its own TypefaceSpan; for the title "Axb", the only
                // match covers [1,2).
                Pattern p = Pattern.compile("([x]{1})");
                Matcher m = p.matcher(title);
                while (m.find()) {
                    titleSBStr.setSpan(new TypefaceSpan(""), m.start() + tempLength, m.start() + tempLength + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                String iconStr = JVUtility.iconFontTransfer(iconFontChar);
                // tempLength moves to the old end first, so the 15sp span covers only the appended
                // space and icon, not the title.
                tempLength = titleSBStr.length();
                titleSBStr.append(" " + iconStr);
                titleSBStr.setSpan(new ForegroundColorSpan(getTaskVC().getResources().getColor(R.color.white)), tempLength, titleSBStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                titleSBStr.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(15.0F)), tempLength, titleSBStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // isWhiteBg "1" applies the default style and "0" the light style; other values keep
            // the current style.
            if ("1".equals(isWhiteBg)) {
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
            } else if ("0".equals(isWhiteBg)) {
                ViewUtils.setLightTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
            }

            // Restoring the plain title view as custom title removes any drop-down or multi-level
            // title set by another task before the text is written.
            getTaskVC().titleView.setCustomTitle(getTaskVC().titleView.getTitleTv());
            getTaskVC().titleView.setTitle(titleSBStr.toString());
        }
    }

    /**
     * enable "0" disables scrolling and "1" enables it; other values keep the current state.
     */
    @JsMethodName(value = "enable_scroll")
    public void taskEnableScroll(JSONObject task) {
        String enable = task.optString("enable");
        if ("0".equals(enable)) {
            getTaskVC().getJvWebView().disableScroll(true);
        } else if ("1".equals(enable)) {
            getTaskVC().getJvWebView().disableScroll(false);
        }
    }

    @JsMethodName(value = "refresh_webview")
    public void taskRefreshWebview(JSONObject task) {

        // loadStatus is reset to 0 before the URL stored on the model is reloaded.
        getTaskVC().getJvWebView().loadStatus = 0;
        String url = getTaskVC().getModel().webUrl;
        getTaskVC().__refreshWebView(url);
    }

    /**
     * The task is turned into an Archer model and handed to the controller to build its view.
     */
    @JsMethodName(value = "archer_ui")
    public void taskArcherUi(JSONObject task) {
        ArcherEngineModel engineModel = new ArcherEngineModel();
        engineModel.modelFromJsonObject(task);
        getTaskVC().parseArcherView(engineModel);
    }

    @JsMethodName(value = "hide_softboard")
    public void taskHideSoftboard(JSONObject task) {
        SoftInputManage.hideKeyboard(getTaskVC().getActivity());
    }


    /**
     * The task becomes a JVActionModel, and the controller carries out the action.
     */
    @JsMethodName(value = "do_jv_action")
    public void taskDoJVAction(JSONObject task) {
        JVActionModel actionModel = new JVActionModel();
        actionModel.modelFromJsonObject(task);
        getTaskVC().doJVAction(actionModel);
    }

    /**
     * Shows a single bottom button, or clears and hides the bottom container when isHide is "1".
     * Nothing is added when title is empty. The button is enabled unless isEnable is "0", and only
     * an enabled button gets the click callback.
     */
    @JsMethodName(value = "set_up_single_btn_bottom")
    public void taskSingleButton(JSONObject task) {
        if (getTaskVC().bottomContainer != null) {
            if ("1".equals(task.optString("isHide"))) {
                getTaskVC().bottomContainer.removeAllViews();
                ViewUtils.setVisibilityIfChanged(getTaskVC().bottomContainer, View.GONE);
            } else {
                String title = task.optString("title");
                String tip = task.optString("tip");
                if (StringUtils.isNotEmpty(title)) {
                    Button actionBtn = (Button) GarriraUtils.inflate(getTaskVC().bottomContainer, R.layout.bottom_finance_button_yikoujia);
                    if (actionBtn != null) {
                        boolean isEnable = !"0".equals(task.optString("isEnable"));
                        actionBtn.setText(title);
                        actionBtn.setEnabled(isEnable);
                        if (isEnable) {
                            final String callback = task.optString("callback");
                            if (StringUtils.isNotEmpty(callback)) {
                                actionBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getTaskVC().callJs(callback);
                                    }
                                });
                            }
                        } else {
                            // A disabled button with a tip shows title and tip on two lines.
                            // Example: title "A" and tip "B" give "A\nB", styled 15sp over [0,1)
                            // and 12sp over [1,3), starting at the newline. Without a tip, the
                            // title alone is shown at 15sp.
                            if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(tip)) {
                                String finalContext = title + "\n" + tip;
                                SpannableStringBuilder ssb = new SpannableStringBuilder(finalContext);
                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, finalContext.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(15.0F)), 0, finalContext.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), finalContext.indexOf("\n"), finalContext.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(12.0F)), finalContext.indexOf("\n"), finalContext.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                                actionBtn.setText(ssb);
                            } else if (StringUtils.isNotEmpty(tip)) {
                                actionBtn.setText(tip);
                                actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                            } else {
                                actionBtn.setText(title);
                                actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                            }
                            // A title starting with "距" also gets the fixed text color below.
                            if (title.startsWith("距")) { // 以"距"开头的倒计时标题改变字体颜色
                                actionBtn.setTextColor(Color.rgb(0x1b, 0x73, 0xc));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a bottom bar with investLabel, investAmount and btnText, or clears and hides the
     * container when isHide is "1". The button gets a click callback only when callback is
     * non-empty, and nothing is set when inflation returns null.
     */
    @JsMethodName(value = "invest_bottom_view")
    public void taskInvestBottomView(JSONObject task) {
        if (getTaskVC().bottomContainer != null) {
            if ("1".equals(task.optString("isHide"))) {
                getTaskVC().bottomContainer.removeAllViews();
                ViewUtils.setVisibilityIfChanged(getTaskVC().bottomContainer, View.GONE);
            } else {
                String investLabel = task.optString("investLabel");
                String investAmount = task.optString("investAmount");
                String btnText = task.optString("btnText");
                final String callback = task.optString("callback");
                View view = GarriraUtils.inflate(getTaskVC().bottomContainer, R.layout.finance_invest_bottom_view);
                if (view != null) {
                    TextView investLabelTV = (TextView) view.findViewById(R.id.invest_label);
                    TextView investAmountTV = (TextView) view.findViewById(R.id.invest_amount);
                    Button investActionBtn = (Button) view.findViewById(R.id.btnAction);
                    investLabelTV.setText(investLabel);
                    investAmountTV.setText(investAmount);
                    investActionBtn.setText(btnText);
                    if (StringUtils.isNotEmpty(callback)) {
                        investActionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTaskVC().callJs(callback);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the bottom container from an Archer UI description. Existing children are always
     * removed first, so isHide "1" leaves the container empty and hidden. It becomes visible only
     * when the layout's vBottomLineContent is a LinearLayout that receives the parsed view.
     */
    @JsMethodName(value = "show_single_bottom_btn")
    public void transferButton(JSONObject task) {
        if (task != null) {
            String hide = task.optString("isHide");
            LinearLayout linearLayout = getTaskVC().bottomContainer;
            if (linearLayout == null) {
                return;
            }
            linearLayout.removeAllViews();
            if ("1".equals(hide)) {
                linearLayout.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject uiObj = NBSJSONObjectInstrumentation.init(task.optString("ui"));
                    // Inflating with the container as root attaches the layout and returns the
                    // container itself, so the findViewById call below searches inside it.
                    View contentV = linearLayout != null ? LayoutInflater.from(getTaskVC().getActivity()).inflate(R.layout.transfer_button_layout, linearLayout) : null;
                    View view = ArcherEngine.sharedInstance().parseArcherJsonObject(getTaskVC().getActivity(), uiObj, this, null, false);
                    if (view != null) {
                        // The view's tag carries jsCallBack, which lets the shared click listener
                        // read the callback from the clicked view.
                        view.setTag(uiObj.optString("jsCallBack"));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getTag() != null) {
                                    String callback = (String) v.getTag();
                                    getTaskVC().callJs(callback);
                                }
                            }
                        });
                        View child = contentV.findViewById(R.id.vBottomLineContent);
                        if (child != null && child instanceof LinearLayout) {
                            ((LinearLayout) child).removeAllViews();
                            ((LinearLayout) child).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @JsMethodName(value = "show_trading_pwd_view")
    public void showTradingPwdView(JSONObject task) {
        // The controller, its root view and the raw task are handed to RouteFacade.
        RouteFacade.showTradingPwdView(getTaskVC(), getTaskVC().getView(), task);
    }

    /**
     * Stores value as a plain string under key in the named preferences file, unlike
     * save_local_data, which encrypts.
     */
    @JsMethodName(value = "set_local_storage")
    public void setLocalStorage(JSONObject task) {
        String fileName = task.optString("fileName");
        String key = task.optString("key");
        String value = task.optString("value");
        PrefsManagerV2.getInstance().setStringInFile(fileName, key, value);
    }

    @JsMethodName(value = "get_local_storage")
    public void getLocalStorage(JSONObject task) {
        String fileName = task.optString("fileName");
        String key = task.optString("key");
        String callback = task.optString("callback");
        // A key with no stored value yields "-1".
        String value = PrefsManagerV2.getInstance().getStringInFileOrDefault(fileName, key, "-1");
        // 以转义后的字符串字面量传给 js，防止存储的值破坏或注入脚本
        getTaskVC().callJs(callback + "(" + JSONObject.quote(value) + ")");
    }

    /**
     * Sends a refresh-only back model, tagged "BACK" with refresh mode 1, straight to
     * BackStackManager.
     */
    @Deprecated
    @JsMethodName(value = "pop_refresh")
    public void popRefresh(JSONObject task) {
        // 单纯刷新
        BackModel backModel = new BackModel().setBackTag("BACK").setRefreshModel(1);
        BackStackManager.handleBack(getTaskVC().getActivity(), backModel);
    }

    /**
     * Makes sure the global layout listener is attached only once per plugin. Later
     * listen_keyboard calls only change the callback registrations.
     */
    boolean mKeyboardRegisted = false;
    /**
     * Registered keyboard callbacks, keyed by the callback string, so registering the same
     * callback twice keeps a single entry.
     */
    HashMap<String, JSONObject> mKeyboardListener = new HashMap<>(2);

    @JsMethodName(value = "listen_keyboard")
    public void listenKeyBoard(JSONObject task) {
        if (!mKeyboardRegisted) {
            mKeyboardRegisted = true;
            // A one-element array lets the anonymous listener update the last reported height,
            // because captured locals must be effectively final.
            final int[] height = {0};
            final int minHeight = 100;
            final Rect rect = new Rect();
            final View contentView = getTaskVC().getView();
            // The keyboard height is the screen height minus the bottom of the visible window
            // frame. Example: a 1920 px screen with a frame bottom of 1100 gives 820, above the
            // 100 px threshold, so a show event with 820 is dispatched. When the bottom returns to
            // 1920 the difference is 0, a hide event is sent and the stored height resets to 0.
            contentView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View decorView = contentView == null ? null : contentView.getRootView();
                    if (decorView != null) {
                        decorView.getRootView().getWindowVisibleDisplayFrame(rect);
                        int screenHeight = decorView.getResources().getDisplayMetrics().heightPixels;
                        int differentHeight = screenHeight - rect.bottom;
                        // Comparing with the stored height stops repeated layout passes at the
                        // same height from dispatching again; a different height above the
                        // threshold dispatches again.
                        if (height[0] != differentHeight && differentHeight > minHeight) {
                            height[0] = differentHeight;
                            dispatchKeyboardEvent(true, height[0]);
                        } else if (height[0] != 0 && differentHeight <= minHeight) {
                            dispatchKeyboardEvent(false, height[0]);
                            height[0] = 0;
                        }
                    }
                }
            });
        }

        // A null task skips the registration step, though the layout listener above is still
        // attached.
        String callback = task != null ? task.optString("callback") : null;
        if (!StringUtils.isBlank(callback)) {
            String isUnRegister = task.optString("isUnRegister");
            boolean unregister = "1".equals(isUnRegister) || "true".equalsIgnoreCase(isUnRegister);
            // isUnRegister "1" or "true" in any letter case clears every registered callback, not
            // only this task's. Otherwise the task is stored under its callback.
            if (unregister) {
                mKeyboardListener.clear();
            } else {
                mKeyboardListener.put(callback, task);
            }
        }
    }

    /**
     * Only hide events reach the page. Each registered callback string runs as script with no
     * arguments, in HashMap iteration order. Show events and the height value are not passed on.
     */
    private void dispatchKeyboardEvent(boolean visible, int height) {
        if (!visible) {
            if (mKeyboardListener.size() > 0) {
                Set<String> s = mKeyboardListener.keySet();
                Iterator<String> it = s.iterator();
                while (it.hasNext()) {
                    getTaskVC().callJs(it.next());
                }
            }
        }
    }

    /**
     * An empty pulldown_callback clears the model's callback to null.
     */
    @JsMethodName(value = "set_pulldown_callback")
    public void setPulldownCallback(JSONObject task) {
        String pullDownCallback = task.optString("pulldown_callback");
        if (StringUtils.isNotEmpty(pullDownCallback)) {
            getTaskVC().getModel().pullDownCallBack = pullDownCallback;
        } else {
            getTaskVC().getModel().pullDownCallBack = null;
        }
    }

    /**
     * Applies up to four optional sections in order: naviBar, leftView, rightView and centerView.
     * A missing section leaves that part of the title bar as it is.
     */
    @JsMethodName(value = "navigation_bar")
    public void setNavigationBar(JSONObject task) {
        if (getTaskVC() != null && task != null) {
            // isHide "1" hides the whole bar. Otherwise the bar is shown, and color, title and
            // titleColor are applied when present, each color getting "#" if it contains none.
            JSONObject obj = task.optJSONObject("naviBar");//导航栏: 整体的导航栏的命令
            if (obj != null) {
                if ("1".equals(obj.optString("isHide"))) {
                    getTaskVC().titleView.setVisibility(View.GONE);
                } else {
                    getTaskVC().titleView.setVisibility(View.VISIBLE);
                    String color = obj.optString("color");
                    if (StringUtils.isNotEmpty(color)) {
                        if (!color.contains("#")) {
                            color = "#" + color;
                        }
                        getTaskVC().titleView.setBackgroundColor(Color.parseColor(color));
                    }
                    String title = obj.optString("title");
                    if (StringUtils.isNotEmpty(title)) {
                        getTaskVC().titleView.setCustomTitle(getTaskVC().titleView.getTitleTv());//刷新标题 和simple title一样的代码---- 中间view
                        getTaskVC().titleView.setTitle(title);
                    }
                    String titleColor = obj.optString("titleColor");//这个是中间view的字体颜色
                    if (StringUtils.isNotEmpty(titleColor)) {
                        if (!titleColor.contains("#")) {
                            titleColor = "#" + titleColor;
                        }
                        getTaskVC().titleView.setTitleTextColor(Color.parseColor(titleColor));
                    }
                }
            }

            // style "1" shows the close label and anything else the back label, and the color
            // falls back to "#ffffff" through checkColor. A non-empty callbackId installs a
            // version 2 back callback with an empty payload; otherwise any earlier one stays.
            obj = task.optJSONObject("leftView");//导航栏: 左边view的命令
            if (obj != null) {
                String isHide = obj.optString("isHide");
                String style = obj.optString("style");//0显示"返回"；1显示"关闭"
                if ("1".equals(isHide)) {
                    getTaskVC().titleView.setLeftVisible(false);
                } else {
                    getTaskVC().titleView.setLeftVisible(true);
                    if ("1".equals(style)) {
                        getTaskVC().titleView.getLeftTextView().setText(R.string.list_navi_close);
                    } else {
                        getTaskVC().titleView.getLeftTextView().setText(R.string.list_navi_back);
                    }
                    String color = obj.optString("color");
                    color = checkColor(color);
                    getTaskVC().titleView.setLeftTextColor(Color.parseColor(color));
                    final String callbackStr = obj.optString("callbackId");//点击回调
                    if (StringUtils.isNotEmpty(callbackStr)) {
                        H5CallbackModel h5CallbackModel = new H5CallbackModel(callbackStr, "", task);
                        getTaskVC().setBackCallbackV2(h5CallbackModel);
                    }
                }
            }
            // The right view is hidden when isHide is "1" or when both title and icon are empty. A
            // title wins over an icon, and an icon is drawn in the icon font at 20sp. The click
            // listener is replaced on every call and does nothing when callbackId is empty.
            obj = task.optJSONObject("rightView");//导航栏: 右边view的命令
            if (obj != null) {
                if ("1".equals(obj.optString("isHide"))) {
                    getTaskVC().titleView.setRightVisible(false);
                } else {
                    String title = obj.optString("title");
                    String icon = obj.optString("icon");
                    if (StringUtils.isEmpty(title) && StringUtils.isEmpty(icon)) {
                        getTaskVC().titleView.setRightVisible(false);
                    } else {
                        String color = obj.optString("color");
                        color = checkColor(color);
                        getTaskVC().titleView.setRightVisible(true);
                        getTaskVC().titleView.setRightTextColor(Color.parseColor(color));
                        getTaskVC().titleView.setRightTvPadding(10, 10, 10, 10);
                        if (StringUtils.isNotEmpty(title)) {//有title以title为优先
                            getTaskVC().titleView.getRightTv().setText(title);
                        } else if (StringUtils.isNotEmpty(icon)) {
                            String iconStr = JVUtility.iconFontTransfer(icon);
                            getTaskVC().titleView.setRightText(iconStr);
                            getTaskVC().titleView.setRightTextTypeface(GlobalApp.iconFont);
                            getTaskVC().titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
                        }

                        final String callbackStr = obj.optString("callbackId");//点击回调
                        getTaskVC().titleView.getRightTv().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(callbackStr)) {
                                    H5CallbackModel h5CallbackModel = new H5CallbackModel(callbackStr, "", task);
                                    getTaskVC().callbackToJS(h5CallbackModel);
                                }
                            }
                        });
                    }
                }
            }
            // type "1" builds the multi-level title from titles and selectedIndex. Other types
            // inflate a title with an optional icon and subtitle: iconAlign "1" puts the icon, at
            // size 15, on the left, and any other value on the right. fontSize and subFontSize
            // fall back to 18 and 15 through NumberUtils.parseInt, and the three colors default to
            // "#ffffff".
            obj = task.optJSONObject("centerView");
            if (obj != null) {
                String type = obj.optString("type");//0标准文本显示，1层级文本显示
                final String callbackId = obj.optString("callbackId");
                if ("1".equals(type)) {
                    JSONArray titleItems = obj.optJSONArray("titles");
                    String selectedIndex = obj.optString("selectedIndex");
                    buildMultiTitleView(task, callbackId, titleItems, selectedIndex);
                } else {
                    String color = obj.optString("color");
                    String title = obj.optString("title");
                    String tag = obj.optString("iconAlign");//图标位置 1：图标靠左，其他：图标靠右
                    String fontSize = obj.optString("fontSize");//标题字体大小
                    String iconText = obj.optString("iconText");//图标字符串
                    String iconColor = obj.optString("iconColor");//图标颜色
                    String subTitle = obj.optString("subTitle");//放在底部的小标题
                    String subTitleColor = obj.optString("subTitleColor");//小标题颜色
                    String subTitleSize = obj.optString("subFontSize");//小标题大小

                    color = checkColor(color);
                    iconColor = checkColor(iconColor);
                    subTitleColor = checkColor(subTitleColor);

                    TitleViewWithIconFont titleViewWithIconFont = (TitleViewWithIconFont) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.titleview_with_iconfont, null);
                    if (titleViewWithIconFont != null) {
                        if ("1".equals(tag)) {
                            if (StringUtils.isNotEmpty(iconText)) {
                                titleViewWithIconFont.setLeftIconText(iconText);
                                titleViewWithIconFont.setLeftIconSize(15);
                                titleViewWithIconFont.setLeftIconColor(iconColor);
                            }
                        } else {
                            if (StringUtils.isNotEmpty(iconText)) {
                                titleViewWithIconFont.setRightIconText(iconText);
                                titleViewWithIconFont.setRightIconSize(15);
                                titleViewWithIconFont.setRightIconColor(iconColor);
                            }
                        }

                        titleViewWithIconFont.setCenterText(title);
                        int titleSize = NumberUtils.parseInt(fontSize, 18);
                        titleViewWithIconFont.setCenterTextSize(titleSize);
                        titleViewWithIconFont.setCenterTextColor(color);

                        if (StringUtils.isNotEmpty(subTitle)) {
                            titleViewWithIconFont.setSubTitle(subTitle);
                            titleViewWithIconFont.setSubTextViewColor(subTitleColor);
                            int subSize = NumberUtils.parseInt(subTitleSize, 15);
                            titleViewWithIconFont.setSubTextViewSize(subSize);
                        }

                        getTaskVC().titleView.setCustomTitle(titleViewWithIconFont);
                    }

                    // The middle container's listener is set even when inflation returned null. It
                    // calls back with an empty payload only when callbackId is non-empty.
                    getTaskVC().titleView.getMiddleContainer().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StringUtils.isNotEmpty(callbackId)) {
                                H5CallbackModel h5CallbackModel = new H5CallbackModel(callbackId, "", task);
                                getTaskVC().callbackToJS(h5CallbackModel);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Adds "#" when the color contains none anywhere, and turns an empty color into "#ffffff". For
     * example, "ff6600" becomes "#ff6600". The result still goes to Color.parseColor, which throws
     * on invalid text.
     */
    private String checkColor(String color) {
        if (StringUtils.isNotEmpty(color)) {
            if (!color.contains("#")) {
                color = "#" + color;
            }
        } else {
            color = "#ffffff";
        }
        return color;
    }

    /**
     * Inflates the multi-level title only when none is cached, and only at that moment does the
     * interceptor's prepareTitleView get type 2 with the new view. The view is 210dp wide and
     * centered. Its items are refreshed on every call before it is set as the custom title, with
     * selectedIndex converted by StringUtils.toInt.
     */
    private void buildMultiTitleView(JSONObject task, String callbackId, JSONArray titleItems, String selectedIndex) {

        if (mMultiItemTitleView == null) {
            mMultiItemTitleView = (MultiHeaderTitleView) getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view, null);
            if (mInterceptor != null) {
                mInterceptor.prepareTitleView(mMultiItemTitleView, 2);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getTaskVC().getActivity(), 210.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMultiItemTitleView.setGravity(Gravity.CENTER);
            mMultiItemTitleView.setLayoutParams(layoutParams);
        }
        createOrUpdateTitleViewData(task, titleItems, callbackId, StringUtils.toInt(selectedIndex));
        if (getTaskVC().titleView != null) {
            getTaskVC().titleView.setCustomTitle(mMultiItemTitleView);//刷新标题 和simple title一样的代码
        }
    }

    /**
     * Replaces any earlier interceptor; passing null restores the built-in behaviour.
     */
    public void setInterceptor(TaskInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * Opens a protocol document. A url ending in ".pdf", in any letter case, opens in the PDF
     * viewer at once. Otherwise the url is fetched first, and the response's Content-Type decides
     * between the PDF viewer and the protocol page. isTitleWhite defaults to true.
     */
    @JsMethodName(value = "open_protocol")
    public void openProtocol(JSONObject task) {
        if (task != null) {
            final String title = task.optString("title");
            final String url = task.optString("url");
            final boolean isTitleWhite = task.optBoolean("isTitleWhite", true);
            if (StringUtils.isNotEmpty(url)) {
                if (url.toLowerCase().endsWith(".pdf")) {
                    PdfDownloadUtil.openPdf(getTaskVC().getActivity(), url);
                } else {
                    LoadingHelper.getInstance().show(getTaskVC().getActivity());
                    CommonApi.getStringRequest(url, new StringCallback() {
                        @Override
                        protected void onSuccess(Object content, HttpResponse2 response) {
                            handleResponse((String) content, response);
                        }

                        protected void handleResponse(String content, HttpResponse2 response) {
                            String contentType = "";
                            // The header name and the "application/pdf" value are matched by exact
                            // string equality; any other value opens the protocol page.
                            for (Header header: response.getHeaders()) {
                                if ("Content-Type".equals(header.getName())) {
                                    contentType = header.getValue();
                                    break;
                                }
                            }
                            if ("application/pdf".equals(contentType)) {
                                PdfDownloadUtil.openPdf(getTaskVC().getActivity(), url);
                            } else {
                                RouteFacade.openProtocol(getTaskVC().getActivity(), title, url, isTitleWhite);
                            }
                        }

                        // A failed request still opens the protocol page with the same url.
                        @Override
                        protected void onFailure(HttpError he) {
                            RouteFacade.openProtocol(getTaskVC().getActivity(), title, url, isTitleWhite);
                        }

                        // Dismisses the loading indicator shown before the request started.
                        @Override
                        public void afterResponse() {
                            super.afterResponse();
                            LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                        }
                    });
                }
            }
        }
    }

    /**
     * A value of "1" enables each option. supportZoom drives both the built-in zoom controls and
     * zoom support, while displayZoomControls only toggles the on-screen controls.
     */
    @JsMethodName(value = "web_view_setting")
    public void webViewSetting(JSONObject task) {
        if (task != null && getTaskVC() != null && getTaskVC().getJvWebView() != null) {
            boolean supportZoom = task.optString("supportZoom").equals("1");
            boolean displayZoomControls = task.optString("displayZoomControls").equals("1");
            getTaskVC().getJvWebView().getSettings();
            getTaskVC().getJvWebView().getSettings().setBuiltInZoomControls(supportZoom);
            getTaskVC().getJvWebView().getSettings().setDisplayZoomControls(displayZoomControls);
            getTaskVC().getJvWebView().getSettings().setSupportZoom(supportZoom);
        }
    }

    @JsMethodName(value = "alert_view")
    public void alertView(JSONObject task) {
        if (task != null && getTaskVC() != null) {
            String content = task.optString("alertContent");
            // Shows alertContent through a ResponseHandler created with the value 2.
            ResponseHandler.create(getTaskVC().getActivity(), 2).showMessage(content);
        }
    }

    /**
     * Opens url through JumpRouter, appending popcurrentview when it is given. Example: "page?a=1"
     * with popcurrentview "1" becomes "page?a=1&popcurrentview=1", while "page" becomes
     * "page?popcurrentview=1".
     */
    @JsMethodName(value = "schema")
    public void schema(JSONObject task) {
        if (task != null && getTaskVC() != null) {
            String url = task.optString("url");

            StringBuilder builder = new StringBuilder(url);
            try {
                String popCurrentView = task.optString("popcurrentview");
                if (StringUtils.isNotEmpty(popCurrentView)) {
                    if (url.contains("?")) {
                        builder.append("&");
                    } else {
                        builder.append("?");
                    }
                    builder.append("popcurrentview=").append(popCurrentView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            JumpRouter.openUrl((getTaskVC()).getActivity(), builder.toString());
        }
    }

    @JsMethodName(value = "goTradeprocess")
    public void goTradeProcess(JSONObject task) {
        RouteFacade.goTradeProcess(task);
    }

    /**
     * Shows a picker of up to three columns. A missing or empty data array leaves that column's
     * list null, and missing indices default to 0. Confirming calls callback(first,second,third),
     * and cancelling sends nothing.
     */
    @JsMethodName(value = "showPickerView")
    public void showPickerView(JSONObject task) {
        if (task != null) {
            String viewTitle = task.optString("title");
            final String callback = task.optString("callback");
            int lastFirstSelectIndex = task.optInt("firstIndex");
            int lastSecondSelectIndex = task.optInt("secondIndex");
            int lastThirdSelectIndex = task.optInt("thirdIndex");

            JSONArray firstRange = task.optJSONArray("firstData");
            JSONArray secondRange = task.optJSONArray("secondData");
            JSONArray thirdRange = task.optJSONArray("thirdData");

            ArrayList<String> firstRangeArray = null;
            ArrayList<String> secondRangeArray = null;
            ArrayList<String> thirdRangeArray = null;
            // An exception while copying leaves the lists as filled up to that point, and the
            // picker is still shown with them.
            try {
                int i;
                if (firstRange != null && firstRange.length() > 0) {
                    firstRangeArray = new ArrayList<String>();
                    for (i = 0; i < firstRange.length(); i++) {
                        firstRangeArray.add(firstRange.getString(i));
                    }
                }
                if (secondRange != null && secondRange.length() > 0) {
                    secondRangeArray = new ArrayList<String>();
                    for (i = 0; i < secondRange.length(); i++) {
                        secondRangeArray.add(secondRange.getString(i));
                    }
                }
                if (thirdRange != null && thirdRange.length() > 0) {
                    thirdRangeArray = new ArrayList<String>();
                    for (i = 0; i < thirdRange.length(); i++) {
                        thirdRangeArray.add(thirdRange.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (getTaskVC() != null) {
                PickerHelper.create(getTaskVC().getActivity(), getTaskVC().getView())
                        .setTitle(viewTitle)
                        .setFirstIndex(lastFirstSelectIndex).setFirstData(firstRangeArray)
                        .setSecondIndex(lastSecondSelectIndex).setSecondData(secondRangeArray)
                        .setThirdIndex(lastThirdSelectIndex).setThirdData(thirdRangeArray)
                        .show(new PickerHelper.PickerCallback() {
                            @Override
                            public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int wheelIndex) {
                                // No cascade is set for this picker, so no column asks for options
                                // that depend on another.
                                return null;
                            }

                            @Override
                            public void onConfirm(int pickerIndex_first, int pickerIndex_second, int pickerIndex_third) {
                                if (StringUtils.isNotEmpty(callback)) {
                                    getTaskVC().callJs(callback + "(" + pickerIndex_first + "," + pickerIndex_second + "," + pickerIndex_third + ")");
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    /**
     * Date picker. A selection calls callback(1,'date') with the date inside single quotes, and a
     * cancel calls callback(0,'').
     */
    @JsMethodName(value = "showDatePickerView")
    public void showDatePickerView(JSONObject task) {
        if (task != null) {
            String dateTitle = task.optString("title");
            String minDate = task.optString("startDate");
            String maxDate = task.optString("endDate");
            String selectedDate = task.optString("selectDate");
            boolean isShowYear = task.optBoolean("isShowYear");
            final String callback = task.optString("callback");

            if (getTaskVC() != null) {
                DatePicker2.create(getTaskVC().getActivity(), getTaskVC().getView())
                        .setTitle(dateTitle)
                        .setShowYear(isShowYear)
                        .setStartDate(minDate)
                        .setEndDate(maxDate)
                        .setSelectDate(selectedDate)
                        .show(new DatePicker2.DateCallback() {
                            @Override
                            public void onSelected(String selectedDate) {
                                if (StringUtils.isNotEmpty(callback)) {
                                    getTaskVC().callJs(callback + "(1,'" + selectedDate + "')");
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (StringUtils.isNotEmpty(callback)) {
                                    getTaskVC().callJs(callback + "(0,'')");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Province and city data come from the task when provinceCityList is non-empty. Otherwise
     * RegionPicker loads them and they are read from AppStateCache. isShowDistrict applies only to
     * the loaded data, so the task's own list never supplies districts.
     */
    @JsMethodName(value = "showAreaPickerView")
    public void showAreaPickerView(final JSONObject task) {
        if (task != null) {
            final boolean showDistrict = task.optBoolean("isShowDistrict");
            JSONArray provinceArray = task.optJSONArray("provinceCityList");

            try {
                if (provinceArray != null && provinceArray.length() > 0) { // use the data provided by H5
                    ArrayList<String> provinces = new ArrayList<>();
                    Map<String, ArrayList<String>> provinceCityMap = new HashMap<>();

                    for (int index = 0; index < provinceArray.length(); index++) {
                        JSONObject jo = provinceArray.optJSONObject(index);
                        if (jo == null) {
                            continue;
                        }

                        // A province without cityList is still listed but gets no map entry, so
                        // its city column receives no options.
                        String province = jo.optString("provinceName");
                        provinces.add(province);

                        JSONArray cityJsonArray = jo.optJSONArray("cityList");
                        if (cityJsonArray == null || cityJsonArray.length() <= 0) {
                            continue;
                        }

                        ArrayList<String> cities = new ArrayList<>();
                        for (int i = 0; i < cityJsonArray.length(); i++) {
                            cities.add(cityJsonArray.optString(i));
                        }
                        provinceCityMap.put(province, cities);
                    }
                    showAreaView(task, provinces, provinceCityMap, null);
                } else {
                    RegionPicker.loadAddress(new RegionPicker.AddressLoadCallback() {
                        @Override
                        public void onLoaded() {
                            ArrayList<String> provinces = new ArrayList<>();
                            provinces.addAll(AppStateCache.getInstance().getAreaInfo().getProvinces());
                            Map<String, ArrayList<String>> provinceCityMap = AppStateCache.getInstance().getAreaInfo().getCityMap();
                            Map<String, ArrayList<String>> cityDistrictMap = showDistrict ? AppStateCache.getInstance().getAreaInfo().getDistrictMap() : null;
                            showAreaView(task, provinces, provinceCityMap, cityDistrictMap);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a cascading picker whose city and district lists getOptions fills on demand. It
     * returns without showing anything when there is no controller or no province.
     */
    public void showAreaView(final JSONObject task, ArrayList<String> provinces, Map<String, ArrayList<String>> provinceCityMap,
                             Map<String, ArrayList<String>> cityDistrictMap) {
        if (task != null) {
            String viewTitle = task.optString("title");
            final int lastFirstSelectIndex = task.optInt("provinceIndex");
            final String lastSelectedProvince = task.optString("selectProvince");
            final String lastSelectedCity = task.optString("selectCity");
            final String lastSelectedDistrict = task.optString("selectDistrict");
            final String callback = task.optString("callback");

            // getOptions and onConfirm share these lists. getOptions replaces their contents
            // whenever a wheel changes, so onConfirm reads names from the lists that were last
            // shown.
            final ArrayList<String> cities = new ArrayList<>();
            final ArrayList<String> districts = new ArrayList<>();

            if (getTaskVC() == null || provinces.size() <= 0) {
                return;
            }

            // A province whose name equals selectProvince overrides provinceIndex. For ["A","B"]
            // with selectProvince "B", the picker starts at 1.
            int defaultProvinceIndex = lastFirstSelectIndex;
            for (int index = 0; index < provinces.size(); index++) {
                if (provinces.get(index).equals(lastSelectedProvince)) {
                    defaultProvinceIndex = index;
                    break;
                }
            }

            PickerHelper.create(getTaskVC().getActivity(), getTaskVC().getView())
                    .setTitle(viewTitle)
                    .setCascade(true)
                    .setFirstIndex(defaultProvinceIndex)
                    .setFirstData(provinces)
                    .setSecondData(cities)
                    .setThirdData(districts)
                    .show(new PickerHelper.PickerCallback() {
                        @Override
                        public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int wheelIndex) {
                            int cityIndex, districtIndex;
                            Map<Integer, List<String>> picker_range = new HashMap<>();
                            List<String> nextRange;
                            try {
                                if (column == PickerHelper.PickerColumn.FIRST && provinceCityMap != null) {
                                    cityIndex = 0;
                                    nextRange = provinceCityMap.get(provinces.get(wheelIndex));

                                    if (nextRange == null)
                                        return picker_range;

                                    for (int i = 0; i < nextRange.size(); i++)
                                        if (nextRange.get(i).equals(lastSelectedCity)) {
                                            cityIndex = i;
                                            break;
                                        }

                                    picker_range.put(cityIndex, nextRange);
                                    cities.clear();
                                    cities.addAll(nextRange);
                                }
                                if (column == PickerHelper.PickerColumn.SECOND && cityDistrictMap != null) {
                                    districtIndex = 0;
                                    nextRange = cityDistrictMap.get(cities.get(wheelIndex));

                                    if (nextRange == null)
                                        return picker_range;

                                    for (int i = 0; i < nextRange.size(); i++)
                                        if (nextRange.get(i).equals(lastSelectedDistrict)) {
                                            districtIndex = i;
                                            break;
                                        }

                                    picker_range.put(districtIndex, nextRange);
                                    districts.clear();
                                    districts.addAll(nextRange);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return picker_range;
                        }

                        @Override
                        public void onConfirm(int pickerIndex_first, int pickerIndex_second, int pickerIndex_third) {
                            if (StringUtils.isNotEmpty(callback)) {
                                // An empty districts list sends "" for the district. Each name is
                                // escaped with JSONObject.quote before being spliced into the
                                // script.
                                String district = districts.isEmpty() ? "" : districts.get(pickerIndex_third);
                                getTaskVC().callJs(
                                        callback + "(" + JSONObject.quote(provinces.get(pickerIndex_first)) + "," + JSONObject.quote(cities.get(pickerIndex_second)) + "," +
                                                JSONObject.quote(district) + ")");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    @JsMethodName(value = "invest_layer")
    public void goInvestLayer(final JSONObject task) {
        RouteFacade.showInvestLayer(getTaskVC(), task);
    }

    /**
     * Domain key from the most recent sync_cookie task; busCallback syncs cookies for it again
     * after each login.
     */
    private String mCookieSyncKey;
    /**
     * Stores domainKey, syncs cookies for it right away, then confirms to the page with an empty
     * JSON object.
     */
    @JsMethodName(value = "sync_cookie")
    public void syncCookie(final JSONObject task) {
        String module = task.optString("module");
        String domainKey = task.optString("domainKey");
        String callback = task.optString("callbackId");
        mCookieSyncKey = domainKey;
        NetEventSubscriber.syncCookies(mCookieSyncKey);
        getTaskVC().callbackToJS(new H5CallbackModel(callback, new JSONObject(), task));
    }

    /**
     * Bus target for login state changes. Only a login with a stored domain key triggers another
     * cookie sync; logouts and pages that never synced cookies change nothing.
     */
    private BusTarget busCallback = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLoggedIn) {
            if (isLoggedIn && StringUtils.isNotEmpty(mCookieSyncKey)) {
                NetEventSubscriber.syncCookies(mCookieSyncKey);
            }
        }
    };

    /**
     * maskType and params go to RouteFacade only when a controller exists.
     */
    @JsMethodName(value = "h5_show_global_mask")
    public void h5ShowGlobalMask(final JSONObject task) {
        String maskType = task.optString("maskType");
        JSONObject params = task.optJSONObject("params");
        if (getTaskVC() != null) {
            RouteFacade.showGlobalMask(getTaskVC().getActivity(), maskType, params);
        }
    }

    /**
     * An empty page_tag leaves the existing custom back tag as it is.
     */
    @JsMethodName(value = "page_identify")
    public void pageIdentify(final JSONObject task) {
        String pageTag = task.optString("page_tag");//影响回栈的逻辑
        if (StringUtils.isNotEmpty(pageTag)) {
            getTaskVC().setBackCustomTag(pageTag);
        }
    }

    /**
     * The task is forwarded only when both the controller and its activity exist.
     */
    @JsMethodName(value = "lujinbao_introduce_btn_clicked")
    public void lujinbaoIntroduceBtnClicked(final JSONObject task) {
        if (getTaskVC() != null && getTaskVC().getActivity() != null) {
            RouteFacade.onLujinbaoIntroduceClicked(getTaskVC().getActivity(), task);
        }
    }

    @JsMethodName(value = "check_ljb_upgrade_info")
    public void checkLjbUpgradeInfo(final JSONObject task) {
        if (getTaskVC() != null && getTaskVC().getView() != null && getTaskVC().getActivity() != null) {
            RouteFacade.checkLjbUpgradeInfo(getTaskVC().getActivity(), getTaskVC(), task);
        }
    }

    @JsMethodName(value = "show_ljb_promotion")
    public void showLjbPromotion(final JSONObject task) {
        if (getTaskVC() != null && getTaskVC().getActivity() != null && task != null) {
            RouteFacade.sendShowLjbPromotion(getTaskVC().getActivity(), getTaskVC(), task);
        }
    }

    /**
     * Treats channel as a package name. An installed app is started through its launch intent;
     * otherwise a non-empty toast text is shown. An empty channel does nothing.
     */
    @JsMethodName(value = "go_third_channel")
    public void goThirdChannel(final JSONObject task) {
        String channelId = task.optString("channel");
        String toast = task.optString("toast");
        if (StringUtils.isNotEmpty(channelId)) {
            // 判断应用是否已安装
            if (PackageUtil.isAppInstalled(getActivity(), channelId)) {
                Intent intent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(channelId);
                getTaskVC().startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(toast)) {// 未安装时提示文案
                    ResponseHandler
                            .create(getTaskVC().getActivity(),
                                    2).showMessage(toast);
                }
            }
        }
    }

    @JsMethodName(value = "show_popup_window")
    public void showPopupWindow(final JSONObject task) {
        // The popup is built from the whole task and shown at once.
        ServicePopup popup = new ServicePopup(getTaskVC().getActivity(), task);
        popup.show();
    }

    @JsMethodName(value = "paste_board")
    public void taskPasteBoard(final JSONObject task) {
        // pasteText, or "" when the key is missing, is copied to the clipboard.
        String text = task.optString("pasteText");
        ClipboardUtils.copyText(getTaskVC().getActivity(), text);
    }

    /**
     * Default hooks that a subclass overrides to change task handling. interceptPushView returning
     * true stops pushView from launching anything. prepareTitleView gets type 1 with a null view
     * for plain titles, where a result of 0 applies the default bar style, and type 2 with the new
     * view for multi-level titles, where the result is ignored. onItemSelected runs after the page
     * is told about a multi-level selection.
     */
    public static class TaskInterceptor {
        public boolean interceptPushView(JSONObject task) {
            return false;
        }

        public int prepareTitleView(MultiHeaderTitleView titleView, int type) {
            return 0;
        }

        public void onItemSelected(JSONArray array, int index) {
        }
    }
}
