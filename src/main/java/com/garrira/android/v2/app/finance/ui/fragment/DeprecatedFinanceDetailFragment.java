/*
 * Shows one investment product's detail page as a local hybrid HTML page inside a pull-to-refresh
 * WebView. The native side fetches the product data and pushes it into the page through
 * `javascript:` calls. onCreate parses the product from the arguments and registers the login
 * listener and local broadcast receiver. onCreateView builds the WebView and loads the page, and
 * onPageFinished then triggers loadDetailData, whose response renders the page and may start a
 * countdown timer that fetches the data again when it ends. The page calls back through the
 * "Android" bridge, and handleJsAction dispatches each task to a handler for login, PDF downloads,
 * sharing, proxied HTTP requests, dialogs or the title-bar button. Several fields are shared
 * across these paths: productInfo, productType, pageLoaded, countDownTimer and pdfFileName;
 * onDestroy releases the timer, the receiver and the downloaded info PDF.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.http.HttpError;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.ui.pullableview.PullableContainer;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Android;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.QuotaChromeClient;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.ProductInvestApi;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.model.ProductTrackInfo;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jv.util.JVUtility;

import garrira.android.auth.AuthState;
import garrira.android.fragment.H5PageData;
import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

/**
 * Implements ResponseListener so onPreHandleHttpCode can act on response codes 10 and 35. It
 * returns true only for code 35 when a pending bundle has been set.
 */
public class DeprecatedFinanceDetailFragment extends GarriraBaseFragmentV2 implements ResponseHandler.ResponseListener {
    /**
     * Log tag used by every debug line in this class and passed as the key to recordFirstEntry.
     */
    public static String TAG = DeprecatedFinanceDetailFragment.class.getSimpleName();
    /**
     * Callback of the latest detail request. loadDetailData cancels the previous one and clears
     * this field before issuing a new request.
     */
    private ResponseCallback dataCallback;
    private PullToRefreshWebView pullToRefreshWebView;
    private WebView webView;
    private View rootView;

    /**
     * Stays an empty string until a detail response arrives. recordFirstEntry copies its arguments
     * in only while both this and productInfo.productCategory are still empty strings.
     */
    private String productType = "";
    /**
     * Name of the file that downloadInfoPdf saves in the external storage root. When this is
     * non-empty, onDestroy deletes that file.
     */
    private String pdfFileName = "";
    /**
     * HTML fragment from the last successful detail response, which showRiskStatement wraps into a
     * complete page.
     */
    private String riskStatement;
    /**
     * Starts as an empty record so that tracking, getPageCode and getScreenName have an object
     * even when no InvestItem argument was given. initFromArguments replaces it, and responses
     * update its category and id.
     */
    private ProductTrackInfo productInfo = new ProductTrackInfo();
    /**
     * Sent as "from" in the detail request and in the invest parameters. It falls back to "list"
     * when the argument is absent.
     */
    private String fromSource;
    /**
     * Only one timer runs at a time: each new one replaces the previous, and onCreateView and
     * onDestroy cancel it.
     */
    private RenderCountDownTimer countDownTimer;

    /**
     * Bundle supplied from outside through setPendingBundle. onPreHandleHttpCode uses it for code
     * 35 to open RootControllerActivity.
     */
    private Bundle pendingBundle;

    /**
     * Listens on the app-local broadcast channel. It is registered in initFromArguments and
     * unregistered in onDestroy. The refresh action reloads the page through refreshPage; the
     * other action opens the risk estimate screen.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, and so is any action other than the two added to the
            // filter.
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_REFRESH_PAGE".equals(action)) {
                    refreshPage();
                } else if ("ACTION_GO_2_RISK_ESTIMATE_B".equals(action)) {
                    startInvest();
                }
            }
        }
    };

    /**
     * Stores the bundle unchanged; nothing is checked until a response with code 35 arrives.
     */
    public void setPendingBundle(Bundle mPendingBundle) {
        pendingBundle = mPendingBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the receiver and the login channel are registered once
        // per fragment instance, not once per view creation.
        initFromArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here rather than in onCreate because the tracking needs productInfo, which
        // initFromArguments has already filled by this point.
        Map<String, Object> map = new HashMap<>();
        map.put("category", "financial_detail");
        map.put("product_id", productInfo.productId);
        map.put("type", productInfo.productCategory);

        // The first two arguments name the map keys used for this page-view event; no title is
        // passed.
        EventTracker.trackEvent("category", "product_id", null, null, map);
    }

    private void initFromArguments() {
        // Assumes the fragment was created with arguments; getArguments is dereferenced directly.
        String item = getArguments().getString("InvestItem");
        // When InvestItem is missing or empty, the method returns here. In that case no login
        // listener, back model or broadcast receiver is set up, and productInfo keeps its empty
        // defaults.
        if (!StringUtils.isEmpty(item)) {
            productInfo = ProductTrackInfo.parse(item);
            // An explicit productCategory argument overrides the category parsed from InvestItem.
            if (StringUtils.isNotEmpty(getArguments().getString("productCategory"))) {
                productInfo.productCategory = getArguments().getString("productCategory");
            }

            fromSource = getArguments().getString("from");

            if (StringUtils.isEmpty(fromSource)) {
                fromSource = "list";
            }
        } else {
            return;
        }

        // A login result code of 1 reloads the page; any other result leaves the page as it is.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginResult result) {
                if (result.resultCode == 1) {
                    refreshPage();
                }
            }

            @Override
            public String getPageName() {
                return DeprecatedFinanceDetailFragment.class.getName();
            }
        });

        // The optional push_to argument decides where back navigation returns to.
        final String pushTo = getArguments().getString("push_to");
        if (pushTo != null) {
            // A tag that BackStackManager recognises as a navigation tag is used plainly; any
            // other tag is marked as custom.
            if (!BackStackManager.isNotNavigationTag(pushTo)) {
                setBackModel(BackModel.ofTag(pushTo));
            } else {
                setBackModel(BackModel.ofTag(pushTo).setCustomTag(true));
            }
        }

        // Both actions must be in the filter for refreshReceiver to see them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_PAGE");
        filter.addAction("ACTION_GO_2_RISK_ESTIMATE_B");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    /**
     * Guard for refreshPage. refreshPage sets it before loading, and handleDetailResponse,
     * handleJsAction and onReceivedError clear it. A second refresh is therefore ignored until one
     * of those runs.
     */
    private boolean pageLoaded;

    /**
     * Reloads the local HTML page rather than refetching data. Once the page finishes loading,
     * onPageFinished requests the data again.
     */
    public void refreshPage() {
        if (!pageLoaded) {
            pageLoaded = true;
            // The loading indicator shown here is expected to be closed by the progress calls that
            // follow loadDetailData.
            LoadingHelper.getInstance().show(getActivity());
            // Example: with modelId "1" the path ends in "/z/r2-1.html"; any other modelId gives
            // "/z/r2-2.html".
            webView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/r" + getPageCode() + ".html");
            // Below API 18 the background gets an alpha of 1 out of 255 instead of 0, matching
            // initWebView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        // A timer left from an earlier view would keep ticking and reloading data against the new
        // page, so it is cancelled before the view is rebuilt.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Inflated with no parent; the returned view becomes the fragment's root, and every later
        // findViewById and post goes through it.
        rootView = inflater.inflate(R.layout.fragment_invest_detail, null);

        // initWebView must run first because it assigns webView, which fixDeviceRendering uses.
        initWebView();
        fixDeviceRendering();

        return rootView;
    }

    /**
     * Makes recordFirstEntry act only on its first call for the lifetime of this fragment
     * instance.
     */
    private boolean hasTrackedEntry;

    /**
     * Expects args to be exactly productType and productCategory. Later calls, and first calls
     * with any other argument count, change nothing. Example: on a first call with both fields
     * still empty and args ("201", "TRANSFER_REQUEST"), an analytics event "FA TRANSFER " plus key
     * is sent and both values are stored.
     */
    public void recordFirstEntry(String key, String... args) {
        if (!hasTrackedEntry) {
            hasTrackedEntry = true;
            // Fires only when both the stored category and the stored type are the empty string; a
            // null value does not count as empty here.
            if (args != null && args.length == 2 && "".equals(productInfo.productCategory) && "".equals(productType)) {
                if ("201".equals(args[0]) && "TRANSFER_REQUEST".equals(args[1])) {
                    AnalyticsTracker.sendEvent("page", "FA TRANSFER " + key, null, null);
                }

                // Stores the values even when no transfer event was sent, as long as the
                // empty-string condition held.
                productType = args[0];
                productInfo.productCategory = args[1];
            }
        }
    }

    /**
     * Switches the WebView to a software layer on devices whose model name, lower-cased, starts
     * with "mi 2". Every other model keeps the default layer type.
     */
    private void fixDeviceRendering() {
        String deviceModel = DensityUtil.getDeviceModel();
        if (deviceModel != null && deviceModel.toLowerCase().startsWith("mi 2")) {
            ViewUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
        }
    }

    private void initWebView() {
        TitleView titleView = (TitleView) rootView.findViewById(R.id.titleView);
        titleView.setTitle("项目详情");
        // The PullableContainer wraps the real PullToRefreshWebView, which is taken out through
        // getPullableView.
        pullToRefreshWebView = (PullToRefreshWebView) ((PullableContainer) rootView.findViewById(R.id.pullable_invest_detail)).getPullableView();

        // Only a pull from the start refetches detail data; any other mode reported here is
        // ignored.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GarriraWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GarriraWebView> refreshView) {
                Logger.debug(TAG, "Current Mode = " + refreshView.getCurrentMode());
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        loadDetailData();
                        break;
                }
            }
        });

        // Detail data is requested only after the HTML page has loaded, because every result is
        // delivered by calling page functions such as render and renderSeconds.
        pullToRefreshWebView.setWebClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadDetailData();
            }

            // Clearing the guard lets a later refreshPage load the page again after a failed load.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageLoaded = false;
            }
        });
        // Registers the bridge object under the name "Android". SkipInto carries task JSON to
        // handleJsAction, and GetJsFuncCallBack is only logged.
        pullToRefreshWebView.addJsBridge(new Android() {
            @Override
            public void SkipInto(String aInfo) {
                handleJsAction(aInfo);
            }

            @Override
            public void GetJsFuncCallBack(String aResult) {
                Logger.debug(TAG, "GetJsFuncCallBack aResult = " + aResult);
            }
        }, "Android");

        webView = pullToRefreshWebView.getRefreshableView();
        // Transparent background, so the layout behind the WebView shows until the page paints.
        webView.setBackgroundColor(0x00);

        webView.setWebChromeClient(new QuotaChromeClient());
        // 长按不显示鼠标
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // This first load does not set pageLoaded, so a later refreshPage call still reloads the
        // page.
        webView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/r" + getPageCode() + ".html");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
    }

    /**
     * Page variant chosen by modelId: exactly "1" selects "2-1", and anything else, including
     * null, selects "2-2".
     */
    private String getPageCode() {
        return "1".equals(productInfo.modelId) ? "2-1" : "2-2";
    }

    /**
     * checkUserAccess calls this on every detail load, then disables refreshing again when login
     * or authentication is missing.
     */
    private void enableRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
            pullToRefreshWebView.getFooterLayout().setVisibility(View.VISIBLE);
            pullToRefreshWebView.getHeaderLayout().setVisibility(View.VISIBLE);
        }
    }

    private void disableRefresh() {
        if (pullToRefreshWebView != null) {
            pullToRefreshWebView.setMode(PullToRefreshBase.PullFrom.DISABLED);
            pullToRefreshWebView.getFooterLayout().setVisibility(View.GONE);
            pullToRefreshWebView.getHeaderLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Called from onPageFinished, from pull-to-refresh, when the countdown timer finishes, after a
     * successful login and when the error dialog is confirmed. Each call replaces any request
     * already in flight.
     */
    protected void loadDetailData() {
        if (dataCallback != null) {
            dataCallback.cancel();
            dataCallback = null;
        }

        // When access is denied, the page has already been told to show its login or auth prompt,
        // so only the progress indicator is closed here.
        if (!checkUserAccess()) {
            closeProgress();
            return;
        }

        startProgress();

        dataCallback = new ResponseCallback() {
            @Override
            public void callback(String resultCode, String msg, NetResponse response) {
                handleDetailResponse(msg, response);
            }
        };

        // The product id and source are formatted into a single-quoted JSON-like string. Example:
        // productId "123" and fromSource "list" give {'productId':'123','from':'list'}. The URL is
        // scoped by product category.
        KeyRequests.fetchByKeyWithFields(UrlBuilder.buildScopedUrlWithCategory(false, UrlBuilder.codeM4100,
                productInfo.productCategory), UrlBuilder.buildRequestParams(UrlBuilder.codeM4100, String.format("{'productId':'%s','from':'%s'}", productInfo.productId, fromSource)), dataCallback);
    }

    /**
     * An empty category allows the load without touching the page. The four category families
     * checked below require a logged-in user and an authenticated AuthState. Every other category
     * is allowed.
     */
    private boolean checkUserAccess() {
        boolean success = true;
        boolean authenticated = false;

        enableRefresh();

        String productCategory = productInfo.productCategory;
        String jsCommand = "";
        if (!StringUtils.isEmpty(productCategory)) {
            boolean requireLogin;
            requireLogin = FinanceUtils.isJytType(productCategory)
                    || FinanceUtils.isCaihongType(productCategory)
                    || FinanceUtils.isAnxinType(productCategory)
                    || FinanceUtils.isHuifuType(productCategory);

            if (requireLogin) {
                authenticated = true;
                // Login is checked first, so a logged-out user sees the login prompt even if
                // authentication is also missing.
                if (!GlobalApp.user.isLogin()) {
                    jsCommand = "javascript:showNeedLogin()";
                    authenticated = false;
                    // Pull-to-refresh is switched off while the page shows a login or auth prompt,
                    // since refreshing could not load data.
                    disableRefresh();
                } else if (!AuthState.isAuthenticated()) {
                    jsCommand = "javascript:showNeedAuth()";
                    authenticated = false;
                    disableRefresh();
                }
            } else {
                authenticated = true;
                jsCommand = "";
            }

            // The page prompt is sent only on a denial and only once the WebView exists.
            if (StringUtils.isNotEmpty(jsCommand) && !authenticated) {
                if (webView != null) {
                    webView.loadUrl(jsCommand);
                }
            }
            success = authenticated;
        }

        return success;
    }

    /**
     * Always completes the pull-to-refresh and closes progress, success or not. On success it
     * parses the result, handles the unauthorized cases, renders the page and may start the
     * countdown.
     */
    private void handleDetailResponse(String responseStr, NetResponse response) {
        // Only when this check passes is the body parsed; otherwise the method ends after the
        // cleanup below.
        boolean success = HttpErrorHandler.handleResponseOk(getActivity(), response, false, responseStr);
        // Cleared on every response, so refreshPage can reload the page afterwards.
        pageLoaded = false;

        pullToRefreshWebView.onRefreshComplete();
        closeProgress();

        // Seconds until the page should refetch. It stays 0, and no timer starts, unless the
        // response or the rules below give a positive value.
        long publishAtSecond = 0;
        if (success) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseStr);
                JSONObject resultObject = jsonObject.optJSONObject("result");

                publishAtSecond = resultObject.optInt("publishAtSecond");
                // 判断产品授权相关响应。
                String productStatus = resultObject.optString("productStatus");
                // Unauthorized products never reach rendering or the countdown; both branches
                // below return.
                if ("UNAUTHORIZED".equals(productStatus)) {
                    String subProductStatus = resultObject.optString("subProductStatus");
                    //未授权的处理逻辑
                    if ("9997".equals(subProductStatus)) {

                        LoginNavigator.openLoginPage(GlobalApp.topActivity, new LoginStateListener() {

                            @Override
                            public void onLoginResult(LoginResult loginResult) {
                                if (loginResult.resultCode == 1) {
                                    loadDetailData();
                                } else {
                                    BackStackManager.handleBack(getActivity(), new BackModel().setBackTag("BACK"));
                                }
                            }

                            @Override
                            public String getPageName() {
                                return DeprecatedFinanceDetailFragment.class.getName();
                            }
                        });
                        return;
                    }
                    // Any other unauthorized sub-status shows a one-button alert with the
                    // unauthorized message.
                    AlertHelper.newBuilder(getActivity())
                            .setMessage(getActivity().getResources().getString(R.string.push_unauthorized))
                            .setPositiveText((CharSequence) "确定").show();
                    return;
                }
                riskStatement = resultObject.optString("riskStatement");
                String sourceType = resultObject.optString("sourceType");
                String tradingMode = resultObject.optString("tradingMode");
                // The category and type from the response overwrite the stored ones before
                // recordFirstEntry is called with the same values.
                productInfo.productCategory = resultObject.optString("productCategory");
                productType = resultObject.optString("productType");
                Logger.debug("devnote", "productType1:" + productType);
                long countDownSecondsForAuction = resultObject.optLong("countDownSecondsForAuction");
                recordFirstEntry(TAG, resultObject.optString("productType"), productInfo.productCategory);
                // For sourceType "9" or the Piaoju category in PREVIEW status, a negative publish
                // time is raised to 5. Example: -3 becomes 5, so the page refetches after five
                // seconds instead of never.
                if ("9".equals(sourceType) || FinanceUtils.isPiaojuType(productInfo.productCategory)) {
                    if ("PREVIEW".equals(productStatus)) {
                        if (publishAtSecond < 0) {
                            publishAtSecond = 5;
                        }
                    }
                }
                // For trading mode "06" in ONLINE status, the auction countdown replaces the
                // publish time, with negatives raised to 5. Example: 0 stays 0, so no timer
                // starts.
                if ("06".equals(tradingMode) && "ONLINE".equals(productStatus)) {
                    if (countDownSecondsForAuction < 0) {
                        countDownSecondsForAuction = 5;
                    }
                    publishAtSecond = countDownSecondsForAuction;
                }
                // The page is rendered before the tab request is sent, so the tab content arrives
                // into a page that already holds the detail.
                renderDetail(resultObject);
                loadTabView(resultObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.debug(TAG, "publishAtSecond > 0 ? " + (publishAtSecond > 0) + ",publishAtSecond = " + publishAtSecond);

            // The page shows the starting value at once. The previous timer is replaced by one
            // lasting publishAtSecond × 1000 ms with one-second ticks; for example, 5 gives 5000
            // ms.
            if (publishAtSecond > 0) {
                webView.loadUrl("javascript:renderSeconds(" + publishAtSecond + ")");

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new RenderCountDownTimer(publishAtSecond * 1000, 1000);
                countDownTimer.start();
            }
        }
    }

    /**
     * Adds iconTag to the response object and calls the page's render function. The JSON text is
     * inlined as an object literal, followed by the login flag (1 or 0), agreeTerms (always 1) and
     * the user identifier. Example: render({...},1,1,0) for a logged-in user with no risk status.
     */
    private void renderDetail(JSONObject jsonObject) {
        try {
            jsonObject.put("iconTag", productInfo.iconTag);

            String isRegisted = GlobalApp.user.isLogin() ? "1" : "0";
            String agreeTerms = "1";
            String userIdentifier = getUserIdentifier();

            webView.loadUrl("javascript:render(" + jsonObject + "," + isRegisted + "," + agreeTerms + "," + userIdentifier + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the account's risk status string, or "0" when there is no user, no account or an
     * empty status. The value is inserted into JavaScript unquoted.
     */
    private String getUserIdentifier() {
        String userIdentifier = "0";
        if (GlobalApp.user != null) {
            AccountInfo account = GlobalApp.user.getAccountInfo();
            if (account != null && StringUtils.isNotEmpty(account.getV8RiskStatus())) {
                userIdentifier = account.getV8RiskStatus();
            }
        }
        return userIdentifier;
    }

    /**
     * Only sourceType "1" or "9" fetches a collection plan. A missing sourceType throws from
     * getString and is caught, so no tabs are built.
     */
    private void loadTabView(JSONObject resultObject) {
        if (resultObject != null) {
            try {
                final String sourceType = resultObject.getString("sourceType");
                if ("1".equals(sourceType) || "9".equals(sourceType)) {

                    ApiClient.requestAt(UrlBuilder.apiBase, ProductInvestApi.class).getCollectionPlan(productInfo.productId, new ResponseCallback() {
                        @Override
                        public void callback(String resultCode, final String html, NetResponse response) {
                            Logger.debug(TAG, "html = " + html);
                            // The network callback's raw text is posted to the root view's queue
                            // and inserted unchanged as the argument of createTabView.
                            rootView.post(new Runnable() {

                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:createTabView(" + html + ")");

                                }
                            });
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering, so a second onDestroy skips this step.
        if (refreshReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        PopupManager.getInstance().dismissSafely(getActivity());
        // Only the file recorded by downloadInfoPdf is deleted, and only when external storage is
        // mounted. The fixed-name agreement and contract PDFs are left in place.
        if (!"".equals(pdfFileName) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File sdFile = Environment.getExternalStorageDirectory();
                File pdfFile = new File(sdFile, pdfFileName);
                if (pdfFile != null && pdfFile.exists() && pdfFile.isFile()) {
                    pdfFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public void onBackToTarget(BackModel model) {
        // Only a back navigation that carries refresh model 1 reloads the page.
        if (model != null && model.getRefreshModel() == 1) {
            refreshPage();
        }
    }

    /**
     * Parses the bridge message and dispatches on its "task" field. Unknown tasks do nothing. A
     * message without "task", or one that is not JSON, raises JSONException, which is logged.
     */
    private void handleJsAction(String aInfo) {
        Logger.debug(TAG, "SkipInto aInfo = " + aInfo);
        // Cleared for every bridge call, including unknown tasks, so the next refreshPage reloads
        // the page.
        pageLoaded = false;
        try {
            JSONObject jsAction = NBSJSONObjectInstrumentation.init(aInfo);
            String task = jsAction.getString("task");
            if ("login_action".equals(task)) {
                LoginNavigator.openLoginPage((Context) getActivity());
            } else if ("open_pdf".equals(task)) {
                String pdfUrl = jsAction.getString("url");
                downloadAgreementPdf(pdfUrl);
            } else if ("register_action".equals(task)) {
                LoginNavigator.openLoginFragment(getActivity());
            } else if ("prepare_for_invest".equals(task)) {
                // Opens the invest-preparation screen with single-top, passing no extras.
                BusFacade.goInvestPrepareActivity((Context) getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, (Bundle) null);
            } else if ("invest_b".equals(task)) {
                startInvest();
            } else if ("trade_confirm".equals(task)) {
                handleTradeConfirm(aInfo, jsAction);
            } else if ("alert_content".equals(task)) {
                showErrorDialog(jsAction);
            } else if ("fa_product_info".equals(task)) {
                downloadInfoPdf(jsAction);
            } else if ("track".equals(task)) {
                H5Tracker.trackJson(jsAction);
            } else if ("fa_original_product_info".equals(task) || "ylx_product_info".equals(task) || "ylx_third_product_info".equals(task)) {
                downloadFaPdf(jsAction, task);
            } else if ("req_condition".equals(task)) {
                requestConditions(jsAction);
            } else if ("alert_view".equals(task)) {
                showAlert(jsAction);
            } else if ("fa_risk_statement".equalsIgnoreCase(task)) {
                showRiskStatement();
            } else if ("open_web_url".equals(task)) {
                openWebUrl(jsAction);
            } else if ("http_request".equals(task)) {
                sendHttpRequest(jsAction);
            } else if ("share".equals(task)) {
                showShareDialog(jsAction);
            } else if ("right_button".equals(task)) {
                configureRightButton(jsAction);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "ex and msg = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a share from the JSON on the UI thread and reports each outcome to the page. When
     * "callback" is non-empty, the page function receives "success", "fail" or "cancel", plus the
     * channel name when the platform is recognised. A message with arg1 1, 2 or 3 is then sent to
     * ShareHelper's handler.
     */
    public void showShareDialog(final JSONObject jsonObject) {
        if (jsonObject != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A main-looper handler whose callback is ShareHelper itself, so the
                        // result messages below are processed by ShareHelper.
                        final Handler handler = new Handler(Looper.getMainLooper(), ShareHelper.getInstance());
                        final String callback = jsonObject.optString("callback");
                        Share share = Share.genShare(jsonObject);
                        String shareTitle = jsonObject.optString("shareTitle");
                        String shareDes = jsonObject.optString("shareDes");
                        String returnAppAlert = jsonObject.optString("returnAppAlert");
                        String returnAppWords = jsonObject.optString("returnAppWords");
                        String showPanel = jsonObject.optString("showPanel");
                        JSONArray channelArray = jsonObject.optJSONArray("channel");

                        // Stays null when the JSON has no "channel" array; that null is passed on
                        // to showShare.
                        List channels = null;
                        if (channelArray != null) {
                            channels = JVUtility.toList(channelArray);
                        }

                        ShareHelper.getInstance().showShare(getActivity(), share, shareTitle, shareDes, returnAppAlert, returnAppWords, channels, showPanel, new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                if (StringUtils.isNotEmpty(callback)) {
                                    String channel = "";
                                    String platformName = platform.getName();
                                    // Maps SDK platform names to the page's channel keys. Example:
                                    // Wechat completes and the page receives
                                    // callback("success","wx_session"). An unrecognised platform
                                    // sends the status alone.
                                    if (SinaWeibo.NAME.equals(platformName)) {
                                        channel = "weibo";
                                    } else if (Wechat.NAME.equals(platformName)) {
                                        channel = "wx_session";
                                    } else if (WechatMoments.NAME.equals(platformName)) {
                                        channel = "wx_timeline";
                                    } else if (QQ.NAME.equals(platformName)) {
                                        channel = "qq";
                                    } else if (QZone.NAME.equals(platformName)) {
                                        channel = "qzone";
                                    }

                                    if (StringUtils.isNotEmpty(channel)) {
                                        webView.loadUrl("javascript:" + callback + "(\"success\",\"" + channel + "\")");
                                    } else {
                                        webView.loadUrl("javascript:" + callback + "(\"success\")");
                                    }

                                    // On completion, the result message is sent only when a
                                    // callback name exists; the error and cancel paths below send
                                    // theirs in every case.
                                    Message msg = new Message();
                                    msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                                    msg.arg1 = 1;
                                    msg.arg2 = i;
                                    msg.obj = platform;
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                if (StringUtils.isNotEmpty(callback)) {
                                    String channel = "";
                                    String platformName = platform.getName();
                                    if (SinaWeibo.NAME.equals(platformName)) {
                                        channel = "weibo";
                                    } else if (Wechat.NAME.equals(platformName)) {
                                        channel = "wx_session";
                                    } else if (WechatMoments.NAME.equals(platformName)) {
                                        channel = "wx_timeline";
                                    } else if (QQ.NAME.equals(platformName)) {
                                        channel = "qq";
                                    } else if (QZone.NAME.equals(platformName)) {
                                        channel = "qzone";
                                    }

                                    if (StringUtils.isNotEmpty(channel)) {
                                        webView.loadUrl("javascript:" + callback + "(\"fail\",\"" + channel + "\")");
                                    } else {
                                        webView.loadUrl("javascript:" + callback + "(\"fail\")");
                                    }
                                }

                                Message msg = new Message();
                                msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                                msg.arg1 = 2;
                                msg.arg2 = i;
                                msg.obj = platform;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                if (StringUtils.isNotEmpty(callback)) {
                                    String channel = "";
                                    String platformName = platform.getName();
                                    if (SinaWeibo.NAME.equals(platformName)) {
                                        channel = "weibo";
                                    } else if (Wechat.NAME.equals(platformName)) {
                                        channel = "wx_session";
                                    } else if (WechatMoments.NAME.equals(platformName)) {
                                        channel = "wx_timeline";
                                    } else if (QQ.NAME.equals(platformName)) {
                                        channel = "qq";
                                    } else if (QZone.NAME.equals(platformName)) {
                                        channel = "qzone";
                                    }

                                    if (StringUtils.isNotEmpty(channel)) {
                                        webView.loadUrl("javascript:" + callback + "(\"cancel\",\"" + channel + "\")");
                                    } else {
                                        webView.loadUrl("javascript:" + callback + "(\"cancel\")");
                                    }
                                }

                                Message msg = new Message();
                                msg.what = ShareHelper.MSG_ACTION_CCALLBACK;
                                msg.arg1 = 3;
                                msg.arg2 = i;
                                msg.obj = platform;
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Configures the title bar's right button from page JSON on the UI thread. The button is shown
     * only when both "text" and "jsCallBack" are non-empty; otherwise it is hidden.
     */
    private void configureRightButton(final JSONObject jsonObject) {
        if (jsonObject != null) {
            String task = jsonObject.optString("task");
            if ("right_button".equals(task)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TitleView titleView = (TitleView) rootView.findViewById(R.id.titleView);
                        if (titleView != null) {
                            String text = jsonObject.optString("text");
                            String isIcon = jsonObject.optString("isIcon");
                            String iconSize = jsonObject.optString("iconSize");
                            final String jsCallBack = jsonObject.optString("jsCallBack");
                            String fontColor = jsonObject.optString("fontColor");
                            if (StringUtils.isNotEmpty(fontColor)) {

                                // A colour without "#" gets one prepended. Example: "ff6600"
                                // becomes "#ff6600" before parsing.
                                if (!fontColor.contains("#")) {
                                    fontColor = "#" + fontColor;
                                }
                                titleView.setRightTextColor(Color.parseColor(fontColor));
                            }
                            try {
                                if (StringUtils.isNotEmpty(jsCallBack) && StringUtils.isNotEmpty(text)) {
                                    // With isIcon "1", the text is converted to an icon-font glyph
                                    // and sized from iconSize in sp, falling back to 20 when
                                    // iconSize cannot be parsed.
                                    if ("1".equals(isIcon)) {
                                        titleView.setRightText(JVUtility.iconFontTransfer(text));
                                        titleView.setRightTextTypeface(GlobalApp.iconFont);
                                        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, NumberUtils.parseFloat(iconSize, 20f));
                                    } else {
                                        // A text that StringUtils.toInt turns into a value above
                                        // -1 is used as a string resource id; any other text is
                                        // shown literally.
                                        int id = StringUtils.toInt(text);
                                        if (id > -1) {
                                            titleView.setRightText(getString(id));
                                        } else {
                                            titleView.setRightText(text);
                                        }

                                    }
                                    titleView.setRightTvPadding(10, 10, 10, 10);
                                    titleView.setRightVisible(true);
                                    titleView.setRightOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A tap calls the page function named by jsCallBack
                                            // with no arguments.
                                            webView.loadUrl("javascript:" + jsCallBack + "()");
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
                });
            }
        }
    }

    /**
     * Proxies an HTTP request for the page. isShowLoading "1" brackets the request with progress.
     * Response code -101 ends any refresh and shows a network-error toast; any other response
     * updates the product id and category when the page supplied them. After that, the raw body is
     * passed to the page's callback.
     */
    private void sendHttpRequest(final JSONObject jsAction) throws JSONException {
        final String productId = jsAction.optString("p2p_productId");//additional productId
        final String productCategory = jsAction.optString("p2p_productCategory");//additional productCategory
        String reqUrl = jsAction.optString("url");//request url
        final String jsCallback = jsAction.optString("callback");//Html Callback
        final String isShowLoading = jsAction.optString("isShowLoading");//1 show and 0 hide
        final String mappRequestCode = jsAction.optString("mappRequestCode");//MAPP requestCode
        String jsData = jsAction.optString("postData");
        Logger.debug(TAG, "jsData = " + jsData + ",reqUrl = " + reqUrl);

        if ("1".equals(isShowLoading)) {
            startProgress();
        }

        // The page's postData string and mappRequestCode become the request parameters; reqUrl is
        // turned into a full URL first.
        KeyRequests.fetchByKeyWithFields(UrlBuilder.buildUrl(reqUrl), UrlBuilder.buildRequestParams(mappRequestCode, jsData), new ResponseCallback() {
            @Override
            public void callback(String resultCode, final String html, NetResponse response) {
                Logger.debug(TAG, "html = " + html);

                if ("1".equals(isShowLoading)) {
                    closeProgress();
                }
                // -101 is the code this class treats as a network connection failure; the page
                // callback is not called in that case.
                if (response.getCode() == -101) {
                    pullToRefreshWebView.onRefreshComplete();
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else {
                    if (StringUtils.isNotEmpty(productId)) {
                        productInfo.productId = productId;
                    }
                    if (StringUtils.isNotEmpty(productCategory)) {
                        productInfo.productCategory = productCategory;
                    }
                    // The body is inserted unquoted, so the page receives it as a JavaScript
                    // literal, usually a JSON object.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + jsCallback + "(" + html + ")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing without a stored risk statement. Otherwise it wraps the statement in a full
     * HTML document with a mobile viewport and table styles. The page is opened in the common H5
     * fragment with load type "1", meaning the HTML content is used directly.
     */
    private void showRiskStatement() {
        if (StringUtils.isNotEmpty(riskStatement)) {
            AnalyticsTracker.sendEvent("page", "", null, null);

            String html = riskStatement;
            final H5PageData pageData = new H5PageData();
            pageData.loadType = "1";
            pageData.htmlContent = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width," + " initial-scale=1,maximum-scale=1.0,user-scalable=no\"/>" + "<meta http-equiv=\"Content-Type\" content=\"text/html;" + " charset=utf-8\"/><style>" +

                    ".content_vm{padding:2.6% 4.16%;font-size: 12px;text-align: left;}" + ".content_vm ul li {padding-bottom:15px;}" + ".content_vm li.tb_list {margin-top:20px;}" + ".content_vm li.tb_list p {padding-bottom:7px;} " +

                    ".content_vm table {width: 680px;border:1px solid #cecece;margin:5px 0 20px 0;}" + ".content_vm table th, .content_vm table td {" + "            padding:6px 5px;" + "        }" + "        .content_vm table th {" + "            background-color: #edf5ff;" + "        }" + "        .content_vm table .level {" + "            padding-left: 50px;" + "            font-weight: bold;" + "            width:85px;" + "        }" +
                    "        .content_vm table th.meaning {" + "            padding-left:170px;" + "        }" + "        .content_vm table .bg {" + "            background-color: #f3fbff;" + "        }" + "        .content_vm dl {" + "            margin-top:15px;" + "            padding-bottom:50px;" + "            line-height: 1.8;" + "        }" + "        .content_vm dt {" + "            font-weight: bold;" + "        }" +
                    "       .content_vm table {width: 100% ;}" + "            .content_vm table .level {padding-left: 3.35%;}" + ".content_vm table th.meaning {padding-left: 25% ;}" + "            .content_vm table .level {width:15%;} " +

                    "</style></head>" + "<body style=\"background-color: #ffffff\">" + html + "</body></html>";

            pageData.title = "风险说明";
            pageData.backText = "返回";
            pageData.pageName = "risk_description";
            BusFacade.goH5CommonFragment(getActivity(), pageData);
        }
    }

    /**
     * Reads "alertContent" as pipe-separated fields: [0] mode, [1] comma-separated button labels,
     * [2] codes, [3] title, [4] content. Example: "1|No,Yes|2,10|T|C" shows a two-button dialog
     * whose buttons navigate with codes 2 and 10. Every index is read directly, and split drops
     * trailing empty fields.
     */
    private void showAlert(JSONObject jsonObject) throws JSONException {
        String alertContent = jsonObject.getString("alertContent");
        String[] alert = alertContent.split("\\|");
        final String title = alert[3];
        final String content = alert[4];
        final String code = alert[2];
        // Mode "1" expects two labels and two codes, one pair for each button.
        if ("1".equals(alert[0])) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String[] codes = code.split(",");
                    String[] str = alert[1].split(",");

                    View.OnClickListener left = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PopupManager.getInstance().dismissSafely(getActivity());
                            navigateTo(codes[0]);
                        }
                    };
                    View.OnClickListener right = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PopupManager.getInstance().dismissSafely(getActivity());
                            navigateTo(codes[1]);
                        }
                    };
                    PopupManager.getInstance().showHintDialog((Context) getActivity(), R.layout.view_popupwindow2, R.layout.fragment_singlewebview, title, (CharSequence) content, str[0], str[1], left, right, (Handler) null);
                }
            });
        } else if ("".equals(alert[1])) {
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    Toasts.showText(content);
                }
            });
        } else {
            Handler handler = null;
            // Code "3" attaches a handler that, once the titled dialog is confirmed, opens the
            // account tab of the home activity and finishes this activity.
            if ("3".equals(code)) {
                handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                BusFacade.goHomeActivity(getActivity(), NaviTab.NAVI_ACCOUNT);
                                getActivity().finish();
                            }
                        });
                    }
                };
            }

            // An empty title gives a plain tip that only dismisses, so the code "3" handler has no
            // effect on this path.
            if ("".equals(title)) {
                PopupManager.getInstance().showTip(getActivity(), content, "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopupManager.getInstance().dismissSafely(getActivity());
                    }
                });
            } else {
                final Handler finalHandler = handler;
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopupManager.getInstance().dismissSafely(getActivity());
                        if (finalHandler != null) {
                            finalHandler.sendEmptyMessage(0);
                        }
                    }
                };
                PopupManager.getInstance().showTitledDialog(getActivity(), title, content, "确定", listener, null);
            }
        }
    }

    /**
     * Code "10" opens RootControllerActivity with the root view controller and an access-question
     * page; code "2" opens the invest tab of the home activity. Any other code does nothing.
     */
    private void navigateTo(String code) {
        new Intent();

        Bundle bundle = new Bundle();
        if ("10".equals(code)) {
            bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
            bundle.putString("LAST_PAGE_DATA", PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCESS_QUESTION));
            JumpRouter.from(getActivity()).withBundle(bundle).start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("2".equals(code)) {
            BusFacade.goHomeActivity(getActivity(), NaviTab.NAVI_INVEST);
        }
    }

    /**
     * Requires login; a logged-out user is only sent to the login page. Otherwise every key of the
     * "data" JSON is copied into a string map and sent to the scheme URL. The raw response goes to
     * the page's requestConditionCB.
     */
    private void requestConditions(JSONObject jsonObject) throws JSONException {
        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage((Context) getActivity());
            return;
        }

        startProgress();
        HashMap<String, String> condition = new HashMap<String, String>();

        String jsData = jsonObject.getString("data");

        String reqUrl = jsonObject.getString("url");
        Logger.debug(TAG, "jsData = " + jsData + ",reqUrl = " + reqUrl);

        JSONObject json = NBSJSONObjectInstrumentation.init(jsData);
        @SuppressWarnings("unchecked")
        Iterator<String> iterator = json.keys();

        Logger.debug(TAG, "iterator is null ? = " + (iterator == null));

        // An empty "data" object sends an empty parameter map.
        if (iterator != null && iterator.hasNext()) {
            while (iterator.hasNext()) {
                String paramsKey = iterator.next();
                String paramsValue = json.getString(paramsKey);
                Logger.debug(TAG, "paramsKey = " + paramsKey + ",paramsValue = " + paramsValue);
                condition.put(paramsKey, paramsValue);
            }
        }

        KeyRequests.fetchByKeyWithFields(UrlBuilder.buildSchemeUrl(reqUrl), condition, new ResponseCallback() {
            @Override
            public void callback(String resultCode, final String html, NetResponse response) {
                Logger.debug(TAG, "html = " + html);

                // On -101 progress is closed at once; on any other code it is closed on the UI
                // thread together with the page callback.
                if (response.getCode() == -101) {
                    pullToRefreshWebView.onRefreshComplete();
                    closeProgress();
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            webView.loadUrl("javascript:requestConditionCB(" + html + ")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads a product PDF to the fixed name falevel2contract.pdf in external storage, so each
     * download replaces the last. For "ylx_third_product_info" the URL is used unchanged. The
     * other tasks prefix "/" and build an API URL; for example, "a/b.pdf" becomes
     * buildApiUrl("/a/b.pdf").
     */
    private void downloadFaPdf(JSONObject jsonObject, final String task) throws JSONException {
        startProgress();
        String url = jsonObject.getString("info_url");
        Logger.debug(TAG, "FA LEVEL 2 info url = " + url);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdFile = Environment.getExternalStorageDirectory();
            File pdfFile = new File(sdFile, "falevel2contract.pdf");
            PdfDownloadUtil.downloadPdf(getActivity(), !"ylx_third_product_info".equals(task) ? UrlBuilder
                    .buildApiUrl("/" + url) : url, pdfFile, new PdfDownloadUtil.DownloadCallback() {
                @Override
                public void onResult(File file, HttpError error) {
                    // 200 stands for no error; a failed download takes the response code from the
                    // error.
                    int faResult = 200;
                    if (error != null) {
                        faResult = error.getResponse().getCode();
                    }
                    DeprecatedFinanceDetailFragment.this.closeProgress();
                    // Codes -101 and 500 get the network-error toast; every other result,
                    // including other errors, goes to openDownloadedFile together with the error.
                    if (faResult == -101 || faResult == 500) {
                        Toasts.showText("网络连接有问题，请检查手机是否联网");
                    } else {
                        Logger.debug(TAG, "override url result = " + faResult);
                        PdfDownloadUtil.openDownloadedFile(getActivity(), file, error);
                    }
                }
            });
        } else {
            Toasts.showText("您没有SD卡，无法下载该文件");
        }
    }

    /**
     * Hides the keyboard, removes every "service" substring from the URL and names the file after
     * its third path segment. Example: "service/x/abc123" becomes "/x/abc123", which splits into
     * "", "x", "abc123" and gives "abc123.pdf". That name is stored in pdfFileName for deletion in
     * onDestroy.
     */
    private void downloadInfoPdf(JSONObject jsonObject) throws JSONException {
        InputMethodUtil.hideSoftInputToken(webView.getWindowToken());
        String url = jsonObject.getString("info_url");
        url = url.replace("service", "");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdFile = Environment.getExternalStorageDirectory();
            pdfFileName = url.split("/")[2] + ".pdf";

            File pdfFile = new File(sdFile, pdfFileName);
            startProgress();
            PdfDownloadUtil.downloadPdf(getActivity(), UrlBuilder.buildServiceUrl(url), pdfFile, new PdfDownloadUtil.DownloadCallback() {
                @Override
                public void onResult(File file, HttpError error) {
                    closeProgress();
                    PdfDownloadUtil.openDownloadedFile(getActivity(), file, error);
                }
            });
        } else {
            closeProgress();
            Toasts.showText("您没有SD卡，无法下载该文件");
        }
    }

    private void showErrorDialog(JSONObject jsAction) throws JSONException {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so the dialog shown after the delay is not covered by it.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String errContent = jsAction.getString("content");
        Logger.debug(TAG, "errContent = " + errContent);

        final String content = errContent;
        // The tip appears 800 ms later. Confirming it dismisses the tip and requests the detail
        // data again.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isVisible() && isDetached() && isRemoving()) return;
                PopupManager.getInstance().showTipChecked(getActivity(), content, "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopupManager.getInstance().dismissSafely(getActivity());
                        loadDetailData();
                    }
                });
            }
        }, 800);
    }

    /**
     * A logged-out user is only sent to the login page. A logged-in user has the keyboard hidden,
     * amount and bidFee read from the "lastPageData" JSON string, an invest-click event tracked
     * and the invest flow opened. A missing or invalid lastPageData throws JSONException to
     * handleJsAction.
     */
    private void handleTradeConfirm(String jsString, JSONObject jsonObject) throws JSONException {
        Logger.debug(TAG, "go into trade_confirm_step");
        if (!GlobalApp.user.isLogin()) {
            Logger.debug(TAG, "go into login_branch");
            LoginNavigator.openLoginPage((Context) getActivity());
            Message.obtain().obj = jsString;
        } else {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Logger.debug(TAG, "go into trade_confirm_branch");
            String productId = jsonObject.optString("product_id");
            JSONObject pageJson = NBSJSONObjectInstrumentation.init(jsonObject.optString("lastPageData"));
            String amount = pageJson.optString("amount");

            Map<String, Object> map = new HashMap<>();
            map.put("category", "financial_detail");
            map.put("product_id", productId);
            map.put("title", "invest_now");
            map.put("type", productInfo.productCategory);
            map.put("invest_amount", amount);
            map.put("user_name", GlobalApp.user.getUserName());
            map.put("salesarea", productInfo.salesArea);

            EventTracker.trackEvent("category", "product_id", "title", "", map);

            // The product id comes from the page message, while category, sales area and source
            // come from this fragment's state.
            InvestJumpHelper2.ProductInvestParams params = new InvestJumpHelper2.ProductInvestParams();
            params.amount = amount;
            params.bidFee = pageJson.optString("bidFee");
            params.from = fromSource;
            params.productCategory = productInfo.productCategory;
            params.productId = productId;
            params.salesArea = productInfo.salesArea;
            InvestJumpHelper2.openProductInvest(getActivity(), params);
        }
    }

    /**
     * Saves to the fixed name aggrement.pdf in external storage, so each download overwrites the
     * previous one. The URL from the page is used unchanged.
     */
    private void downloadAgreementPdf(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdFile = Environment.getExternalStorageDirectory();
            File pdfFile = new File(sdFile, "aggrement.pdf");
            startProgress();
            PdfDownloadUtil.downloadPdf(getActivity(), url, pdfFile, new PdfDownloadUtil.DownloadCallback() {
                @Override
                public void onResult(File file, HttpError error) {
                    closeProgress();
                    PdfDownloadUtil.openDownloadedFile(getActivity(), file, error);
                }
            });
        } else {
            closeProgress();
            Toasts.showText("您没有SD卡，无法下载该文件");
        }
    }

    /**
     * 在应用内H5页面打开网页
     */
    public void openWebUrl(JSONObject jsonObject) {
        // Builds page data that loads webUrl in a new H5 page with refresh type "0". Only
        // isWhiteTitleBar "1" selects the white title style, and the page is launched through the
        // root activity.
        String webUrl = jsonObject.optString("url");
        String naviBarTitle = jsonObject.optString("title");
        String isWhiteTitleBar = jsonObject.optString("isWhiteTitleBar");

        JSONObject json = new JSONObject();
        try {
            json.put("webViewLoadType", "1");
            json.put("naviBarTitle", naviBarTitle);
            json.put("refreshType", "0");
            json.put("webUrl", webUrl);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        H5PageBuilder.of(getActivity()).setPageData(json).setTitleStyleWhite("1".equals(isWhiteTitleBar)).
                setUseRootActivity(true).launch();
    }

    /**
     * Reached from the "invest_b" bridge task and from the risk-estimate broadcast.
     */
    private void startInvest() {
        BusFacade.goRiskEstimate((Context) getActivity());
    }

    /**
     * Inner class, so each tick reaches the fragment's current webView field, and a finished
     * countdown refetches the detail.
     */
    class RenderCountDownTimer extends CountDownTimer {

        public RenderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the product state may have changed, so fresh data is
            // requested; that response may in turn start a new timer.
            loadDetailData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division sends whole seconds. Example: 4600 ms left is shown as 4.
            webView.loadUrl("javascript:renderSeconds(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    public String getScreenName() {
        // Example: product id "123" gives "financial_detail||product_id:123".
        return "financial_detail||product_id:" + productInfo.productId;
    }

    @Override
    public boolean onPreHandleHttpCode(int responseCode, ResponseContext context) {
        // The map declared in case 10 is in scope for case 35 as well, but it is not initialised
        // there, so case 35 assigns a new map.
        switch (responseCode) {
            // Code 10 only tracks the reevaluate alert and leaves handling to the caller by
            // returning false.
            case 10:
                Map<String, Object> map = new HashMap<>();
                map.put("category", "financial_detail");
                map.put("product_id", productInfo.productId);
                map.put("title", "reevaluate_alert");
                map.put("type", productInfo.productCategory);

                EventTracker.trackEvent("category", "product_id", "title", "", map);
                break;
            case 35:
                // Code 35 with a pending bundle tracks the confirm alert and opens
                // RootControllerActivity with single-top and clear-top, returning true. Without a
                // pending bundle it returns false.
                if (pendingBundle != null) {
                    map = new HashMap<>();
                    map.put("category", "financial_detail");
                    map.put("product_id", pendingBundle.getString("productId"));
                    map.put("title", "confirm_alert");
                    map.put("type", productInfo.productCategory);

                    EventTracker.trackEvent("category", "product_id", "title", "", map);

                    JumpRouter.from(getActivity()).
                            withBundle(pendingBundle).
                            start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * No response code gets any processing after handling.
     */
    @Override
    public void onAfterHandleHttpCode(int responseCode, ResponseContext context, boolean successful) {
    }
}
