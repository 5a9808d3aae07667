/*
 * Hosts a local certification page in a WebView and acts as its native side, turning the JSON
 * tasks the page sends to SkipInto into popups, HTTP calls, OCR screens, bank-app launches and
 * bank-binding flows. The page is loaded in onCreateView, and once it finishes loading, the
 * page-finished callback calls render with user status built by generateSequence. HTTP results go
 * back to the page through certificateResultHandler, using the callback name stored by the last
 * http_request task. The bank fields (bankAccount, bankCode, bankName) are written by several
 * tasks and by requestBankCardBinApi, then read later by the alert confirm handler, confirmBank
 * and gotoStandardBind, so what those send depends on which writer ran last.
 */
package com.garrira.android.activity.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.InvestPrepareActivityV2;
import com.garrira.android.activity.QuestionActivity;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.authentication.AuthBase;
import com.garrira.android.authentication.AuthenticationRouter;
import com.garrira.android.authentication.SmsAuthController;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.view.ClipboardUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.myaccount.ui.AvailableAmountFragment;
import com.garrira.android.ocr.OCRBankPreviewActivity;
import com.garrira.android.ocr.OCRIdCardPreviewActivity;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Android;
import com.garrira.android.util.Logger;
import com.garrira.android.util.WebPageClient;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.DynamicUrlApi;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.QuickBindCardFragment;
import com.garrira.android.v2.app.myaccount.ui.widget.BindCardPopWindow;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.navigation.SupportBankPresenter;
import com.garrira.android.v2.app.user.remote.CommonApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

/**
 * webview 页面，处理较复杂的js交互
 */
public class InvestPrepareFragment extends BaseWebViewFragment {

    /**
     * Log tag for every debug line in this fragment, including the raw JSON each bridge call
     * receives.
     */
    public static final String TAG = InvestPrepareFragment.class.getSimpleName();

    /**
     * Taken from the arguments and passed on unchanged to the OCR, bank-binding and verification
     * screens this fragment opens.
     */
    private String skipIntoPayCard;
    private View rootView;

    /**
     * Last bank card the flow knows of; filled from http_request posts, requestBankCardBinApi or
     * the bankCardBinControl response, and read by later steps.
     */
    private String bankName;
    private String bankAccount;
    private String bankCode;

    /**
     * At most one quick-bind popup is kept here; showQuickBindPopWindow dismisses the old one
     * before it makes a new one.
     */
    private BindCardPopWindow quickBindPopWindow;
    /**
     * Taken from the arguments and sent only in the adviceChannel request of the
     * bankCardBinControl task.
     */
    private String excludeChannels;

    /**
     * Receives successful http_request response bodies and passes them to the page function whose
     * name is in callbackName.
     */
    protected Handler certificateResultHandler;

    /**
     * Name of the page function that should get the next HTTP result; set by each http_request
     * task, so a newer request replaces the name before an older response arrives.
     */
    private String callbackName;
    /**
     * Taken from the SkipIntoNewInvestor argument and forwarded to every bank-binding and
     * verification step.
     */
    private boolean skipIntoNewInvestor;


    /**
     * The bank fields and callbackName start as empty strings, so the handler and the request maps
     * never see null before the page sets them.
     */
    public InvestPrepareFragment() {
        callbackName = "";
        bankCode = "";
        bankAccount = "";
        // The no-argument Handler binds to the looper of the thread that builds the fragment, so
        // handleMessage and the loadUrl it calls run on that thread.
        certificateResultHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String result = (String) msg.obj;
                Logger.debug(TAG, "CertificateResultHandler callback function name = " + callbackName);
                // The response text is inserted as a raw JavaScript argument, so it must already
                // be valid JSON or script; otp_cb also gets an empty string as a second argument,
                // and any other name drops the result. For example, callbackName "confirm_cb" and
                // result {"code":0} load javascript:confirm_cb({"code":0}).
                if (callbackName.equals("confirmNew_cb") || callbackName.equals("confirm_cb") || callbackName.equals("bankPreviewCB")
                        || callbackName.equals("confirmBankCB") || callbackName.equals("getBankInfo") || callbackName.equals("getOtpInfo")
                        || callbackName.equals("displayLJBInfo"))
                    webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
                else if (callbackName.equals("otp_cb"))
                    webView.loadUrl("javascript:" + callbackName + "(" + result + ",\"\")");

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the launch flags, picks where the back action returns to, sets up the WebView and
     * loads the certification page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_singlewebview, null);
        boolean backToPrePage = false;
        // The arguments are optional; without them the flags stay null or false and the back
        // target is chosen from the back stack.
        if (getArguments() != null) {
            skipIntoNewInvestor = getArguments().getBoolean("SkipIntoNewInvestor");
            skipIntoPayCard = getArguments().getString("skipIntoPayCard");
            excludeChannels = getArguments().getString("excludeChannels");
            backToPrePage = getArguments().getBoolean("back_to_pre_page", false);
        }
        // Unless the caller asked to go back to the previous page, the back target is the first of
        // these tags found on the back stack, checked in this order, with the account tab as the
        // fallback.
        if (!backToPrePage) {
            if (BackStackManager.find("UserInfoFragment") != null) {
                setBackModel(BackModel.ofTag("UserInfoFragment"));
            } else if (BackStackManager.find("passwordManagerFragment") != null) {
                setBackModel(BackModel.ofTag("passwordManagerFragment"));
            } else if (BackStackManager.find("accountSettingsFragment") != null) {
                setBackModel(BackModel.ofTag("accountSettingsFragment"));
            } else if(BackStackManager.find(AvailableAmountFragment.TAG) != null) {
                setBackModel(BackModel.ofTag(AvailableAmountFragment.TAG));
            } else {
                setBackModel(BackModel.ofTag(BackModel.naviAccountTag));
            }
        }
        // webView is the field of the base class; setWebViewAttrs, setWebClient and loadUrl all
        // act on it, so it must be assigned first.
        webView = (WebView) rootView.findViewById(R.id.wv_single);
        setWebViewAttrs();
        // When the page has loaded, a non-null user string makes the page call render with an
        // empty first argument; otherwise a logged-out user is sent to login and the host activity
        // finishes, and a logged-in user ends the process.
        setWebClient(new WebPageClient(() -> {
            String userStr = generateSequence();
            if (userStr != null)
                webView.loadUrl("javascript:render(\"\"," + userStr + ")");
            else {
                if (!GarriraApplication.user.isLogin()) {
                    LoginNavigator.openLoginPage(getActivity());
                    getActivity().finish();
                } else {
                    System.exit(0);
                }
            }
        }));
        // No chrome client is set, so page dialogs and progress events are not handled natively.
        webView.setWebChromeClient(null);
        // Makes this fragment the target of the page's bridge calls, which come in through
        // SkipInto and GetJsFuncCallBack.
        setJSCallBack(this);
        // The page is served from the local web app folder managed by HybridUpdateManager, not
        // from the network.
        loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/user_certification.html");
        // From API 11 on, the WebView draws with a software layer instead of hardware
        // acceleration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return rootView;
    }

    /**
     * Dispatches one bridge call: aInfo is a JSON object whose task field picks the branch, and an
     * unknown task does nothing. Only JSONException is caught and printed; other runtime errors
     * from a branch are not caught here.
     */
    @Override
    public void SkipInto(final String aInfo) {
        Logger.debug(TAG, "aInfo = " + aInfo);
        try {
            // A missing task field throws JSONException and ends the call before any branch runs.
            JSONObject info = new JSONObject(aInfo);
            String task = info.getString("task");
            // alertContent is a |-separated string with at least five fields: index 1 holds button
            // or bank data, 2 a status, 3 the title and 4 the message, while index 0 is not read.
            // For example "1|a,b|s|Title|Text" has a comma in field 1 and so shows a two-button
            // confirm popup.
            if ("alert_view".equals(task)) {
                //解析获取的 弹出窗参数
                String content = info.getString("alertContent");
                // The pattern escapes the pipe because split takes a regular expression, where a
                // bare | would match the empty string.
                String[] contentDetail = content.split("\\|");
                String title = contentDetail[3];
                final String alertText = contentDetail[4];
                String btnStatus = contentDetail[2];
                // An empty field 1 means no popup at all, only a toast with the message, posted to
                // the root view's thread.
                if ("".equals(contentDetail[1])) {
                    Logger.debug(TAG, "alertContentDetail is empty");
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.showText(alertText);
                        }
                    });
                } else {
                    // 弹窗前先收起软键盘
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(rootView.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    // A comma in field 1 selects the bank confirm popup; without one a plain alert
                    // is shown whose button sends the user to the account tab.
                    if (contentDetail[1].contains(",")) {
                        final String[] bankInfo = contentDetail[1].split(",");
                        // Runs after the right button is confirmed and sends the stored bankCode
                        // and bankAccount to the account service; on success the page function
                        // confirmBankCB gets the raw result.
                        final Handler resultHandler = new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                HashMap<String, String> param = new HashMap<String, String>();
                                Logger.debug(TAG, "bankCode = " + bankCode + ", bankAccount = " + bankAccount);
                                param.put("bankCode", bankCode);
                                param.put("bankAccount", bankAccount);
                                startProgress();
                                AccountRequests.fetchAccountWithCallback(param, new ResponseCallback() {
                                    @Override
                                    public void callback(String apiName, String result, NetResponse response) {
                                        // A -101 code is treated as a lost connection, shown by
                                        // the network toast; every path below closes the progress
                                        // that was opened before the request.
                                        if (response.getCode() == -101) {
                                            closeProgress();
                                            Toasts.showText("网络连接有问题，请检查手机是否联网");
                                        } else {
                                            // When HttpErrorHandler.handleResponse returns false,
                                            // only the progress is closed and the page is not
                                            // called.
                                            if (!HttpErrorHandler.handleResponse(getActivity(), response)) {
                                                closeProgress();
                                            } else {
                                                webView.loadUrl("javascript:confirmBankCB(" + result + ")");
                                                closeProgress();
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        View.OnClickListener left = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupManager.getInstance().dismissSafely(getActivity());
                            }
                        };
                        // The right button closes the popup before it triggers the request, so the
                        // request starts with no popup on screen.
                        View.OnClickListener right = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupManager.getInstance().dismissSafely(getActivity());
                                if (resultHandler != null) resultHandler.sendEmptyMessage(1);
                            }
                        };
                        PopupManager.getInstance().showConfirmPopup(getActivity(),
                                R.layout.view_popupwindow2,
                                R.layout.fragment_singlewebview,
                                title,
                                alertText,
                                "返回修改",
                                "确认无误",
                                left,
                                right,
                                resultHandler);
                    } else {
                        // Both alert forms share this handler, which leaves the flow for the
                        // account tab and finishes the host activity.
                        final Handler resultHandler = new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
                                getActivity().finish();
                            }
                        };
                        // An empty title picks the untitled alert; otherwise a titled alert is
                        // shown whose confirm listener also fires the handler.
                        if ("".equals(title)) {
                            PopupManager.getInstance().showAlert(getActivity(), resultHandler, "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupManager.getInstance().dismissSafely(getActivity());
                                }
                            });
                        } else {
                            View.OnClickListener confirmListener0 = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupManager.getInstance().dismissSafely(getActivity());
                                    if (resultHandler != null) resultHandler.sendEmptyMessage(0);
                                }
                            };
                            PopupManager.getInstance().showTitledAlert(getActivity(), title, resultHandler, "确定", confirmListener0, null);
                        }
                    }
                }
            } else if ("paste_board".equals(task)) {
                // optString gives an empty string rather than throwing when pasteText is missing.
                String pasteText = info.optString("pasteText");
                //将文字复制到剪切板
                copyText(pasteText, getActivity());
            } else if ("pop_view".equals(task)) {
                // Posted to the root view so the WebView is built and set up on the UI thread.
                rootView.post(new Runnable() {
                    @SuppressLint("JavascriptInterface")
                    @Override
                    public void run() {
                        startProgress();
                        // The popup layout is inflated only to get a WebView that loads the help
                        // page; the native result is shown in QuestionActivity, not in this view.
                        View view = getActivity().getLayoutInflater().inflate(R.layout.view_popupwindow5, null);
                        WebView questionBoardWebView = (WebView) view.findViewById(R.id.wv_question);

                        // A private app folder named database, shared as the geolocation and web
                        // database path below.
                        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

                        // disable the zoom controls
                        WebSettings settings = questionBoardWebView.getSettings();
                        // 禁用内置缩放装置
                        settings.setBuiltInZoomControls(false);
                        settings.setSupportZoom(false);

                        // 启用JS脚本
                        settings.setJavaScriptEnabled(true);
                        // 允许在js中打开窗口(window.open("about:blank"))
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        // 禁止js打开多窗口
                        settings.setSupportMultipleWindows(false);

                        // Cached copies are used when present, even if stale, and the network is
                        // used only when nothing is cached.
                        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        settings.setNeedInitialFocus(false);

                        // 启用地理定位
                        settings.setGeolocationEnabled(true);
                        // 设置定位的数据库路径
                        settings.setGeolocationDatabasePath(dir);
                        // 启用数据库
                        settings.setDatabaseEnabled(true);
                        settings.setDomStorageEnabled(true);

                        // 设置数据库路径
                        settings.setDatabasePath(dir);

                        // 背景全透明
                        questionBoardWebView.setBackgroundColor(Color.TRANSPARENT);

                        // disable the horizontal scroll bar
                        questionBoardWebView.setHorizontalScrollBarEnabled(false);

                        // disable the horizontal scroll bar overlay
                        questionBoardWebView.setHorizontalScrollbarOverlay(false);

                        // enable the vertical scroll bar
                        questionBoardWebView.setVerticalScrollBarEnabled(true);

                        // disable the scroll bar overlay
                        questionBoardWebView.setVerticalScrollbarOverlay(false);

                        // overlay the scroll bar
                        questionBoardWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                        // Starts at 100 percent scale, which together with the zoom settings above
                        // keeps the help page at a fixed size.
                        questionBoardWebView.setInitialScale(100);

                        // Returning true consumes the long press, so text selection and the
                        // context menu never start.
                        questionBoardWebView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // 禁止长按选中事件
                                return true;
                            }
                        });

                        // set focus
                        questionBoardWebView.requestFocus();
                        if (questionBoardWebView.getBackground() != null) {
                            questionBoardWebView.getBackground().setAlpha(0);
                        }


                        // set JS callback
                        questionBoardWebView.addJavascriptInterface(
                                new AndroidBridgeOld(new Android() {

                                    @Override
                                    public void SkipInto(String aInfo) {
                                        Logger.debug(TAG, "aInfo = " + aInfo);
                                        // No Implement
                                    }

                                    @Override
                                    public void GetJsFuncCallBack(String aResult) {
                                        Logger.debug(TAG, "aResult = " + aResult);
                                        // No Implement
                                    }
                                }), "Android");

                        questionBoardWebView.setWebChromeClient(null);

                        // Loading the help page is only the trigger: when it finishes, the default
                        // info request runs, and its result opens the question screen.
                        questionBoardWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, final String url) {
                                // On a -101 code only a network toast is shown; every other code,
                                // errors included, passes the raw result to QuestionActivity under
                                // the HTML key.
                                CommonApi.queryDefaultInfo(new ResponseCallback() {
                                    @Override
                                    public void callback(String apiName, String result, NetResponse response) {
                                        if (response.getCode() == -101) {
                                            closeProgress();
                                            Toasts.showText("网络连接有问题，请检查手机是否联网");
                                        } else {
                                            closeProgress();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("HTML", result);
                                            JumpRouter.with(getActivity()).extras(bundle).open(QuestionActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        }
                                    }
                                });
                            }
                        });
                        // The help page is also loaded from the local web app folder, under the
                        // app path.
                        questionBoardWebView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/app/z/myaccount_certification_help.html");
                    }
                });
            } else if ("http_request".equals(task)) {
                // url, callback and method are required; if one is missing, JSONException ends the
                // task before any request or progress starts.
                String url = info.getString("url");
                // Stored in the shared field that certificateResultHandler reads when the response
                // comes back.
                callbackName = info.getString("callback");
                Logger.debug(TAG, "callback function name = " + callbackName);
                String requestMethod = info.getString("method");
                HashMap<String, String> params = new HashMap<>();
                // The params map is filled only for a few known paths, each reading its own
                // postData JSON; the resend and verify-fee paths add nothing.
                if (url.equals("mobile/service/user/identity-verification")) {
                    String from = info.optString("from");
                    if ("verificationBtn".equals(from)){
                        AnalyticsTracker.sendEvent(
                                "实名认证",
                                "点击认证",
                                "",
                                0L
                        );
                    }
                    // cityCode is sent only when the page gave a non-empty one; cnName and idNo
                    // are always sent, empty if absent.
                    JSONObject postData = new JSONObject(info.getString("postData"));
                    String cnName = postData.optString("cnName");
                    String idNo = postData.optString("idNo");
                    String cityCode = postData.optString("cityCode");

                    Logger.debug(TAG, "cnName = " + cnName + ", idNo = " + idNo + ", cityCode = " + cityCode);
                    params.put("cnName", cnName);
                    params.put("idNo", idNo);
                    if (StringUtils.isNotEmpty(cityCode))
                        params.put("cityCode", cityCode);
                } else if (url.equals("mobile/service/user/trade-password")) {
                    JSONObject postData = new JSONObject(info.getString("postData"));
                    String password = postData.getString("password");
                    params.put("password", password);
                } else if (url.equals("mobile/service/bank/authentication/preview")) {
                    // The preview stores the card in the bank fields so the later confirm request
                    // in the alert_view task sends the same card.
                    JSONObject postData = new JSONObject(info.getString("postData"));
                    String bankAccount = postData.getString("bankAccount");
                    String bankCode = postData.optString("bankCode");
                    this.bankCode = bankCode;
                    this.bankAccount = bankAccount;
                    params.put("bankAccount", bankAccount);
                    if (StringUtils.isNotEmpty(bankCode))
                        params.put("bankCode", bankCode);
                } else if (url.equals("mobile/service/bank/authentication/resend")) {

                } else if (url.equals("mobile/service/bank/authentication")) {
                    // A GET to this path carries no body, so postData is read and the bank fields
                    // updated only for other methods.
                    if (!"GET".equals(requestMethod)) {
                        JSONObject postData = new JSONObject(info.getString("postData"));
                        String bankAccount = postData.getString("bankAccount");
                        String bankCode = postData.optString("bankCode");
                        this.bankCode = bankCode;
                        this.bankAccount = bankAccount;
                        params.put("bankAccount", bankAccount);
                        if (StringUtils.isNotEmpty(bankCode))
                            params.put("bankCode", bankCode);
                    }
                } else if ("mobile/service/bank/authentication/verify-fee".equals(url)) {

                }

                // The MAPP method targets the mapp base URL and every other method the root URL,
                // while the path in url stays the same.
                DynamicUrlApi api = ApiClient.requestAt("MAPP".equals(requestMethod) ? NetworkSync.mappUrl : UrlBuilder.rootUrl, DynamicUrlApi.class);
                ResponseCallback postResponse = new ResponseCallback() {

                    @Override
                    public void callback(String url, String response, NetResponse netResponse) {
                        if (netResponse.getCode() == -101) {
                            closeProgress();
                            Toasts.showText("网络连接有问题，请检查手机是否联网");
                        } else {
                            if (!HttpErrorHandler.handleResponse(getActivity(), netResponse)) {
                                closeProgress();
                            } else {
                                // A response that passes HttpErrorHandler but is not 200 gets a
                                // generic retry toast instead of going to the page.
                                if (netResponse.getCode() != 200) {
                                    closeProgress();
                                    Toasts.showText("暂时出了些状况，请稍后再试");
                                } else {
                                    Logger.debug(TAG, "post result = " + response);
                                    // The body goes back to the page through the handler, so the
                                    // JavaScript call runs on the handler's thread rather than in
                                    // this callback.
                                    android.os.Message msg = android.os.Message.obtain();
                                    msg.obj = response;
                                    certificateResultHandler.sendMessage(msg);
                                    closeProgress();
                                }
                            }
                        }
                    }
                };
                // Progress starts only after the request is fully built, so the JSON errors above
                // never leave a spinner open.
                startProgress();
                // MAPP and plain POST send the params map, MAPP adding requestCode from
                // mappRequestCode; GET sends only the path, so any params are ignored.
                if ("MAPP".equals(requestMethod)) {
                    //如果Request Type是mapp，则mappRequestCode代表一个mapp的code
                    String mappRequestCode = info.optString("mappRequestCode");
                    params.put("requestCode", mappRequestCode);
                    api.postByUrl(url, params, postResponse);
                } else if ("GET".equals(requestMethod)) {
                    Logger.debug(TAG, "Get Request Url = " + url);
                    api.getByUrl(url, postResponse);
                } else {
                    api.postByUrl(url, params, postResponse);
                }
            } else if ("set_global_var".equals(task)) {//处理各页面填写的数据，同步到当前登录账户中
                // All three fields are required. variable glUsrInfo with key name sets the user's
                // name, and any other key under glUsrInfo is ignored.
                String key = info.getString("key");
                String temp = info.getString("val");
                String variable = info.getString("variable");
                // For any other variable, key nameAuthentication sets the name-auth status and
                // every other key writes val as the bank card status.
                if ("glUsrInfo".equalsIgnoreCase(variable)) {
                    if ("name".equalsIgnoreCase(key))   //姓名
                        GarriraApplication.user.setName(temp);
                } else {
                    if ("nameAuthentication".equals(key))   //名字认证
                        GarriraApplication.user.getAuthStatus().setNameAuthentication(temp);
                    else
                        GarriraApplication.user.getAuthStatus().setBankCardStatus(temp);
                }
            } else if ("open_url".equals(task)) {
                // Known bank codes map to a launcher package name; an unmatched code leaves the
                // buffer empty, and codes A00 and 307 map to the same package.
                String bkcode = info.getString("bkcode");
                //将指定银行的app包名写入
                final StringBuffer packageName = new StringBuffer();
                if ("102".equals(bkcode)) {//工
                    packageName.append("com.icbc");
                } else if ("103".equals(bkcode)) {//农
                    packageName.append("com.android.bankabc");
                } else if ("105".equals(bkcode)) {//建
                    packageName.append("com.chinamworld.main");
                } else if ("302".equals(bkcode)) {//中信
                    packageName.append("com.ecitic.bank.mobile");
                } else if ("305".equals(bkcode)) {//民
                    packageName.append("cn.com.cmbc.mbank");
                } else if ("A00".equals(bkcode) || "307".equals(bkcode)) {//平
                    packageName.append("com.pingan.pabank.activity");
                } else if ("308".equals(bkcode)) {//招
                    packageName.append("cmb.pb");
                } else if ("303".equals(bkcode)) {//光大
                    packageName.append("com.cebbank.bankebb");
                } else if ("310".equals(bkcode)) {//浦发
                    packageName.append("cn.com.spdb.mobilebank.per");
                } else if ("301".equals(bkcode)) {//交
                    packageName.append("com.bankcomm");
                } else if ("100".equals(bkcode)) {//邮储
                    packageName.append("com.rytong.bankps");
                } else if ("104".equals(bkcode)) {//中
                    packageName.append("com.chinamworld.bocmbci");
                } else if ("306".equals(bkcode)) {//广发
                    packageName.append("com.rytong.bankgdb");
                }
                // Posted so the launch and the not-installed toast happen on the root view's
                // thread.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        startApp(packageName.toString());
                    }
                });

            } else if ("root_fun".equals(task)) {
                //指定关闭当前页面并返回
                String actionid = info.getString("actionId");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only action ids 2 and 3 act, going to the account tab and finishing the host
                // activity; other ids do nothing.
                if ("2".equals(actionid) || "3".equals(actionid)) {
                    HomeActivity.goHome(NaviTab.NAVI_ACCOUNT);
                    getActivity().finish();
                }
            } else if ("takeApictureIdentity".equals(task)) { // 实名认证OCR拍照
				AnalyticsTracker.sendEvent(
						"实名认证",
						"OCR入口",
						"",
						0L
				);
                JumpRouter.with(getActivity()).open(OCRIdCardPreviewActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if ("takeApictureBank".equals(task)) { // 绑卡OCR拍照
            	AnalyticsTracker.sendEvent(
						"未绑卡",
						"OCR",
						"",
						0L
				);
                // realName is read from aInfo.params and passed to the bank OCR screen along with
                // card purpose 1 and the pay-card flag.
                String realName = GarriraJsonObject.parse("aInfo", aInfo).getJsonObject("params").getString("realName");

                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, OCRBankPreviewActivity.class);
                intent.putExtra("realName", realName);
                intent.putExtra("cardPurposeList", "1");
                intent.putExtra("skipIntoPayCard", skipIntoPayCard);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                JumpRouter.with(getActivity()).openIntent(intent, -1);
            } else if ("identityVerification".equals(task)) { // 实名认证
                // The host is cast to InvestPrepareActivityV2; under another activity the
                // ClassCastException is logged, and the page callback still runs if a name was
                // given.
                String callback = info.optString("callback");
                String func = "javascript:" + callback + "()";
                try{
                	((InvestPrepareActivityV2) getActivity()).onVerifyStep();
                }catch (Exception e){
                	Logger.error(e.getLocalizedMessage());
                }
                if(StringUtils.isNotEmpty(callback)) {
                    webView.loadUrl(func);
                }
            } else if ("bankCardBinControl".equals(task)) { // bankCardBinControl
            	AnalyticsTracker.sendEvent(
						"未绑卡",
						"下一步按钮",
						"",
						0L
				);
                // The card number from the page is saved in bankAccount before the request, so the
                // response and later steps use it.
                GarriraJsonObject aInfo_param = GarriraJsonObject.parse("aInfo", aInfo)
                        .getJsonObject("params");
                bankAccount = aInfo_param.getString("bankAccount");
                String signedAgreementLbo = aInfo_param.getString("signedAgreementLbo");
                GarriraJsonObject mappParams = new GarriraJsonObject()
                        .put("bankAccount", bankAccount)
                        .put("terminal", "2")
                        .put("cardPurposeList", "1")
                        .put("signedAgreementLbo", signedAgreementLbo)
                .put("excludeChannels", excludeChannels);
                // The adviceChannel request posts the card and flags; on success the bank code and
                // name come from the response, and the json is enriched with the values the next
                // screens need.
                SmsAuthController.getInstance(getActivity())
                        .sendMappRequest(mappParams.toJsonString(), "adviceChannel", new AuthBase.ResultCallback() {
                            @Override
                            public void onResult(String action, final GarriraMappJson json, String responseStr) {
                                // A null or unsuccessful response does nothing here, so the page
                                // gets no reply from this task.
                                if(json != null && json.isSuccess()) {
									bankCode = json.getString("bankCode");
									bankName = json.getString("bankName");
									json.put("bankAccount", bankAccount);
									json.put("cardPurposeList", "1");
									json.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
									json.put("skipIntoPayCard",skipIntoPayCard);
                                    // Both channels default to -1 when absent, which the checks
                                    // below treat like any other value.
                                    int adviceChannel = json.optInt("adviceChannel", -1);
                                    int quickAuthChannel = json.optInt("quickAuthChannel", -1);
                                    // adviceChannel 3 with quickAuthChannel 0 shows the quick-bind
                                    // chooser; -1 with 0 goes straight to quick binding; every
                                    // other pair goes to standard binding.
                                    if (adviceChannel == 3 && quickAuthChannel == 0) {
                                        showQuickBindPopWindow(json);
                                    } else if (adviceChannel == -1 && quickAuthChannel == 0) {
                                        JumpRouter.with(getActivity())
                                                .extras(QuickBindCardFragment.createArguments(bankAccount, bankCode, bankName, "1", json.getString("quickBankLimitAmount"), null))
                                                .fragment(QuickBindCardFragment.class)
                                                .startIn(RootControllerActivity.class);
                                    } else {
                                        gotoStandardBind(json);
                                    }
                                }
                            }
                        }, true);
            } else if ("confirmBank".equals(task)) {
                try{
                	((InvestPrepareActivityV2) getActivity()).onVerifyStep();
                }catch (Exception e){
                	Logger.error(e.getLocalizedMessage());
                }
                // Unlike bankCardBinControl, this route sends the stored bank fields with
                // adviceChannel fixed at 3 and makes no request first.
                GarriraJsonObject mappParams = new GarriraJsonObject();
                mappParams.put("bankAccount", bankAccount);
                mappParams.put("bankCode", bankCode);
                mappParams.put("bankName", bankName);
                mappParams.putInt("adviceChannel", 3);
                mappParams.put("cardPurposeList", "1");
                mappParams.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
                mappParams.put("skipIntoPayCard", skipIntoPayCard);
                AuthenticationRouter.navigateByAdviceChannel(getActivity(), null, mappParams);
            } else if ("bankSuccessFromSecondTask".equals(task)) {
                // Only the flags and the card number from the page go to bank card verification;
                // the other arguments are null or empty.
                Bundle bankOtpBundle = new Bundle();
                bankOtpBundle.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
                bankOtpBundle.putString("skipIntoPayCard",skipIntoPayCard);
                bankOtpBundle.putString("bankAccount", info.optString("bankAccount"));
                AuthenticationRouter.verifyBankCard(null,
                        null,
                        "",
                        getActivity(),
                        null,
                        bankOtpBundle);
            } else if ("fast_bind_bank".equals(task)) {
                // Opens the supported-bank screen through SupportBankPresenter, with nothing
                // passed from aInfo.
                SupportBankPresenter presenter = new SupportBankPresenter();
                presenter.open(getActivity());
            }else if("open_pdf".equals(task)) {//打开pdf文件
				// webUrl is used when non-empty, otherwise url; with neither, an empty string goes
				// to openPdf.
				String webUrl = info.optString("webUrl");
				String url = StringUtils.isEmpty(webUrl) ? info.optString("url") : webUrl;
				PdfDownloadUtil.openPdf(getActivity(), url);
			}else if("schema".equals(task)){
				// The schema task passes its url field to JumpRouter.openUrl, which routes it.
				JumpRouter.openUrl(getActivity(), info.optString("url"));
			}

        } catch (JSONException e) {
            // A malformed or incomplete aInfo stops at the first failing read, and steps already
            // done in that branch are not undone.
            e.printStackTrace();
        }
    }

    /**
     * Launches the app for packageName through its launcher intent, or shows a not-installed toast
     * when the package manager has none.
     */
    private void startApp(final String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            IntentUtils.start2(getActivity(), launchIntent);
        } else {
            Toasts.showText("本机未安装该银行APP");
        }
    }

    /**
     * Thin wrapper that puts the text on the clipboard through ClipboardUtils.
     */
    private void copyText(String text, Context context) {
        ClipboardUtils.copyText(context, text);
    }

    /**
     * Bridge results of this kind are only logged; pages talk to this fragment through SkipInto.
     */
    @Override
    public void GetJsFuncCallBack(String aResult) {
        Logger.debug(TAG, "aResult = " + aResult);
        //No Implement
    }


    /**
     * generate user information to string
     *
     * @return String
     */
    private String generateSequence() {

        // Builds {"cityInfo":<cached city info>,"bankInfo":"","status":"A#B#C"}, where status
        // joins account status, name auth and bank auth with #; for example 1, 0 and 0 give
        // "1#0#0".
        String userStr = "";
        try {
            // cityInfo is appended without quotes, so the cached value must already be JSON text
            // for render to receive a valid object.
            userStr = new StringBuffer()
                    .append("{")
                    .append("\"cityInfo\":").append(AppStateCache.getInstance().getCityCache().getCityInfo()).append(",")
                    .append("\"bankInfo\":").append("\"\"").append(",")
                    .append("\"status\":").append("\"" + GarriraApplication.user.getAuthStatus().getAccountStatus() + "#" + GarriraApplication.user.getAuthStatus().getNameAuthentication() + "#" + GarriraApplication.user.getAuthStatus().getBankAuthentication() + "\"")
                    .append("}").toString();
        } catch (Exception e) {
            // Any failure, such as a missing user or cache, is reported as an error event when it
            // has a message, and an empty string is returned.
            if (e != null && e.getMessage() != null) {
                AnalyticsTracker.sendEvent("error", "generateSequence()", e.getMessage(), null);
            }
            return "";
        }
        return userStr;
    }

    /**
     * Calls the page function requestUserName_api with the name and ID number placed directly
     * between double quotes, without escaping.
     */
    public void requestUserNameApi(String realName, String idCardNum) {
        String func = "javascript:requestUserName_api(\"" + realName + "\",\"" + idCardNum + "\")";
        webView.loadUrl(func);
    }

    /**
     * Stores the card, code and name in the fields read by later steps, then passes them and the
     * channel to the page function requestBankCardBin_api.
     */
    public void requestBankCardBinApi(String cardId, String bankCode, String bankName, String channel) {
        this.bankAccount = cardId;
        this.bankCode = bankCode;
        this.bankName = bankName;
        String func = "javascript:requestBankCardBin_api(\"" + cardId + "\",\"" + bankCode + "\",\"" + bankName + "\",\"" + channel + "\")";
        webView.loadUrl(func);
    }

    /**
     * Safe to call before onCreateView, because it reloads only once the WebView exists.
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Shows the quick or standard binding chooser for the adviceChannel response; each choice logs
     * a select_bind event and quick binding uses the bank fields stored in json.
     */
    private void showQuickBindPopWindow(final GarriraMappJson json) {
        // The previous popup is closed and dropped first, so a repeated response never stacks two
        // choosers.
        if (quickBindPopWindow != null) {
            quickBindPopWindow.dismiss();
            quickBindPopWindow = null;
        }
        // The limit amount is captured once and used both in the popup text and in the quick-bind
        // arguments.
        String quickInvestLimitAmount = json.getString("quickBankLimitAmount");
        quickBindPopWindow = new BindCardPopWindow(
                getActivity(),
                rootView,
                quickInvestLimitAmount,
                new BindCardPopWindow.BindCardListener() {
                    @Override
                    public void onQuickBind() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("category", "select_bind");
                        data.put("title", "fast_bind");
                        EventTracker.trackEvent("category", "title", null, null, data);
                        JumpRouter.with(getActivity())
                                .extras(QuickBindCardFragment.createArguments(json.getString("bankAccount"), json.getString("bankCode"), json.getString("bankName"), "1", quickInvestLimitAmount, null))
                                .fragment(QuickBindCardFragment.class)
                                .startIn(RootControllerActivity.class);
                    }

                    @Override
                    public void onStandardBind() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("category", "select_bind");
                        data.put("title", "transfer_bind");
                        EventTracker.trackEvent("category", "title", null, null, data);
                        gotoStandardBind(json);
                    }

                    @Override
                    public void onClose() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("category", "select_bind");
                        data.put("title", "close");
                        EventTracker.trackEvent("category", "title", null, null, data);
                    }
                });
        // Height is the smaller of 480dp and three quarters of the screen; for example, a 1920 px
        // screen at density 3 gives min(1440, 1440) = 1440 px, and at density 2 gives min(960,
        // 1440) = 960 px.
        quickBindPopWindow.setHeight((int) Math.min(DensityUtil.dp2px(480.0F), AppStateCache.getInstance().getScreenHeight() * 0.75));
        quickBindPopWindow.show();
    }

    /**
     * Chooses between the page's bind function, a confirm popup and AuthenticationRouter, based on
     * adviceChannel and isRechargeByTransfer; a null json does nothing.
     */
    private void gotoStandardBind(final GarriraMappJson json) {
        if (json != null) {
            int adviceChannel = json.getInt("adviceChannel");
            // json must hold adviceChannel and isRechargeByTransfer, since both are read with
            // non-optional getters.
            boolean isRechargeByTransfer = json.getBoolean("isRechargeByTransfer");
            if (isRechargeByTransfer) {
                if (adviceChannel == 3) {
                    // bindInfo uses the same |-separated layout as the alert_view task: field 1
                    // holds two button labels, field 3 an empty title and field 4 the message. The
                    // resource text gets the bank name and the formatted card number.
                    String bindInfo = String.format("1|返回修改,确认无误|-1,99||"
                            + getResources().getString(R.string.recharge_transfer_and_authchannel_transfer), bankName,
                                    FinanceUtils.formatCardNumber(bankAccount));
                    // bankAccount, bankCode, bankName and bindInfo are placed between double
                    // quotes in the page call as they are.
                    String func = "javascript:BankCardBinControlFn(\"" + bankAccount + "\",\"" + bankCode + "\",\"" + bankName + "\",\"" + bindInfo + "\")";
                    webView.loadUrl(func);
                } else {
                    // For transfer-only recharge on another channel, a popup first names the bank;
                    // confirming it routes with the original json, and the back button only closes
                    // it.
                    View.OnClickListener backClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupManager.getInstance().dismissSafely(getActivity());
                        }
                    };
                    View.OnClickListener confirmClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupManager.getInstance().dismissSafely(getActivity());
                            AuthenticationRouter.navigateByAdviceChannel(getActivity(), null, json);
                        }
                    };
                    // The only_recharge_transfer resource must take the bank name as its one
                    // format argument.
                    String content = String.format(getResources().getString(R.string.only_recharge_transfer), bankName);
                    PopupManager.getInstance().showConfirmPopup(getActivity(),
                            R.layout.view_popupwindow2,
                            R.layout.fragment_singlewebview,
                            null,
                            content,
                            "返回修改",
                            "确定",
                            backClickListener,
                            confirmClickListener,
                            null);
                }
            } else {
                // Without transfer recharge, channel 3 calls the page's bind function with three
                // arguments and no bindInfo; other channels go directly to AuthenticationRouter.
                if (adviceChannel == 3) {
                    String func = "javascript:BankCardBinControlFn(\"" + bankAccount + "\",\"" + bankCode + "\",\"" + bankName + "\")";
                    webView.loadUrl(func);
                } else {
                    AuthenticationRouter.navigateByAdviceChannel(getActivity(), null, json);
                }
            }
        }
    }
}
