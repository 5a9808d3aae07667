/*
 * Hosts a hybrid web page inside a fragment and connects its scripts to native code. Calls from
 * the page arrive as JSON text in jvWebViewDidCallFromJS, move to the UI thread, and go through a
 * fallback chain: the module's plugin, the default plugin, reflective task methods on this class,
 * the Common and Util plugins, the route parser, and finally subControllerJsCallBack. Results go
 * back to the page either as calls to named JS callbacks built from the request model, or, for
 * version-2 tasks, as one encoded payload passed to window.Bridge.appCallback. Lifecycle,
 * page-load, HTTP-request and back-key events are offered to the optional UI plugin and to the
 * task manager's primary plugin, and a plugin that returns true can keep the superclass default
 * from running. onCreate builds the plugin set from fragment arguments, so the view and page
 * callbacks that come later already see every plugin.
 */
package service.garrira.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import archer.engine.ArcherEngine;
import archer.view.ArcherPickerView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.crypto.Base64Codec;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.http.HttpError;
import com.garrira.android.lixianbao.OfflineRes.InterceptDelegate;
import com.garrira.android.ui.BottomBar;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.monitor.blankscreen.BlankScreenDetector;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.UtilH5TaskPlugin;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.BottomBarHelper;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.h5.H5LoginCallbackHelper;
import com.garrira.android.v2.base.h5.H5PluginRegistry;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.garrira.android.v2.base.h5.JsCallbackTarget;
import com.garrira.android.v2.base.h5.TaskManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import extra.config.LuConfig;
import extra.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jv.framework.model.JVRequestModel;
import jv.framework.view.JVWebView;
import jv.util.FileUtility;
import jv.util.JVUtility;
import jv.util.ReflectUtility;
import jv.util.SizeUtility;

import garrira.android.widget.ListProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saber.controller.SaberRootViewController;

import service.garrira.common.RootControllerActivity;
import service.garrira.location.GarriraHttpRequest;
import service.garrira.model.GarriraRootVCModel;

public class GarriraRootViewController extends SaberRootViewController<GarriraRootVCModel> implements ArcherEngine.ArcherEngineDelegate, ArcherPickerView.ArcherPickerDelegate, ResponseHandler.ResponseListener, JsCallbackTarget {

    /**
     * A minimal page skeleton with a non-scalable device-width viewport and an empty body_wrapper
     * div. It closes body but not html, so callers always append htmlTail, with any style or
     * script placed between the two.
     */
    public static String htmlHead = "<!DOCTYPE html><html><head><title></title><meta name=viewport content=\"width=device-width, initial-scale=1,maximum-scale=1.0,user-scalable=no\"><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\"></head><body><div id=body_wrapper class=device_classify></div></body>";
    public static String htmlTail = "</html>";

    private static final String logTag = GarriraRootViewController.class.getSimpleName();

    /**
     * Created on first use by httpRequest(), with this fragment as its listener.
     */
    protected GarriraHttpRequest<JVRequestModel> httpRequestManager;

    private ArcherPickerView pickerView;
    /**
     * Full-screen guide opened by the fullScreenShow task. onKeyBack dismisses it before anything
     * else and then clears the reference.
     */
    protected FundGuiderView fullScreenController = null;

    protected ViewGroup container;
    private View errorView;
    private ListProgressBar progressBar;
    private boolean titleStyleWhite;
    /**
     * Legacy back handler: a raw JS expression that onKeyBack runs instead of native back
     * handling. It is only consulted when backCallbackModel has no type.
     */
    private String backCallback;
    /**
     * Version-2 back handler, sent through callbackToJS. In onKeyBack it takes priority over
     * backCallback, but only when its type is non-empty.
     */
    private H5CallbackModel backCallbackModel;

    protected TaskManager taskPluginManager;

    /** The page class that push_view opens when the task names none. */
    public String className;

    /**
     * Optional plugin, built reflectively in onCreate from an argument class. Every hook checks it
     * for null first, so a page without one runs on the plain behaviour.
     */
    @Deprecated
    private H5UiPlugin uiPlugin;

    private H5LoginCallbackHelper.LoginBusCallback loginBusCallback;

    /**
     * Once a non-empty name arrives from the page this becomes true and is never cleared. The
     * delayed default screen report in onViewCreated is then skipped.
     */
    private boolean screenNameSetByH5 = false;
    /**
     * Set by the first blankScreenCheck that runs or is skipped, and never reset. This limits each
     * instance to at most one blank-screen capture, whether it comes from view creation or from a
     * back press.
     */
    private boolean blankScreenDone = false;

    /**
     * Collects timing for this page. Its session and page ids are set in onCreate, and
     * importGlobalJS reads them to decide whether to inject timing data into a page.
     */
    private H5PagePerformanceTracker performanceMonitor = new H5PagePerformanceTracker<>();

    /**
     * Kept in a field because initSuccessPage and getCommonH5TaskPlugin call this plugin directly
     * instead of going through task dispatch.
     */
    private CommonH5TaskPlugin commonTaskPlugin;

    @Deprecated
    public static Bundle getExtras(String lastPageData) {
        // Uses this class as the fragment to instantiate.
        return getExtras(lastPageData, GarriraRootViewController.class);
    }

    @Deprecated
    public static Bundle getExtras(String lastPageData, Class<? extends GarriraRootViewController> clz) {
        // The bundle carries the previous page's data under LAST_PAGE_DATA and the fully qualified
        // class name of the fragment to create under fragment_instace.
        Bundle extras = new Bundle();
        extras.putString("LAST_PAGE_DATA", lastPageData);
        extras.putString("fragment_instace", clz.getName());
        return extras;
    }

    @Override
    public void initModel(JSONObject data) {
        // Each call replaces the model with a fresh instance parsed from the given JSON, so
        // earlier model state is discarded.
        model = new GarriraRootVCModel();
        model.modelFromJsonObject(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the measured span includes the superclass setup.
        performanceMonitor.recordCreateTime();
        super.onCreate(savedInstanceState);
        // The manager must exist before any plugin is registered below, and before the Common and
        // Util plugins are added.
        taskPluginManager = new TaskManager();
        Bundle args = getArguments();
        if (args != null) {
            titleStyleWhite = args.getBoolean("title_style_white", false);
            try {
                // The cast is unchecked. A class that is not an H5UiPlugin fails when the instance
                // is assigned and is caught below. getConstructor finds only a public constructor
                // that takes this controller type.
                Class<H5UiPlugin> pluginClz = (Class<H5UiPlugin>) args.getSerializable("key_ui_plugin");
                if (pluginClz != null) {
                    uiPlugin = pluginClz.getConstructor(GarriraRootViewController.class).newInstance(this);
                }
            } catch (Exception e) {
                Logger.d("ui plugin initialize failed.");
                e.printStackTrace();
            }

            // Each listed class is registered on its own, so one plugin whose constructor fails
            // does not stop the others from loading.
            ArrayList<Class<? extends H5TaskPlugin>> plugins = (ArrayList<Class<? extends H5TaskPlugin>>) args.getSerializable("key_task_plugin_list");
            if (plugins != null && plugins.size() > 0) {
                for (Class<? extends H5TaskPlugin> plugin : plugins) {
                    registerH5TaskPlugin(plugin);
                }
            }
            try {
                // The default plugin gets tasks that its module's plugin did not claim.
                // jvWebViewDidCallFromJSImplement dispatches to it under the "__default__" key.
                Class<H5TaskPlugin> pluginClz = (Class<H5TaskPlugin>) args.getSerializable("key_default_task_plugin");
                if (pluginClz != null) {
                    H5TaskPlugin plugin = pluginClz.getConstructor(GarriraRootViewController.class).newInstance(this);
                    taskPluginManager.setDefaultPlugin(plugin);
                }
            } catch (Exception e) {
                Logger.d("default task plugin initialize failed.");
                e.printStackTrace();
            }
        }

        initSDK();

        // Common and Util are registered on every page, after any plugins supplied through the
        // arguments.
        commonTaskPlugin = new CommonH5TaskPlugin(this);
        // 注册常驻的Common plugin
        taskPluginManager.registerPlugin(commonTaskPlugin);

        // 注册常驻的Util plugin
        taskPluginManager.registerPlugin(new UtilH5TaskPlugin(this));

        if (uiPlugin != null) {
            uiPlugin.onCreate(savedInstanceState);
        }
        // getWebUrl returns null while the model is unset, so the page id then comes from a null
        // URL.
        setH5PerformanceAnalytics();
        performanceMonitor.reportStage(H5PagePerformanceTracker.PageEvent.ONCREATE, model);
    }

    private void setH5PerformanceAnalytics() {
        performanceMonitor.setSessionId(H5PagePerformanceTracker.generateId());
        performanceMonitor.setPageId(H5PagePerformanceTracker.getPathWithHash(getWebUrl()));
    }

    /**
     * Also called lazily from jvWebViewDidCallFromJSImplement when a module is first used. A
     * failed construction is only logged, so later dispatch to that module finds no plugin.
     */
    private void registerH5TaskPlugin(Class<? extends H5TaskPlugin> plugin) {
        try {
            H5TaskPlugin o = plugin.getConstructor(GarriraRootViewController.class).newInstance(this);
            taskPluginManager.registerPlugin(o);
        } catch (Exception e) {
            Logger.d("task plugin initialize failed.");
            e.printStackTrace();
        }
    }

    /**
     * 由H5所有的插件来调用，用于标记H5上设定的screenName
     *
     * @param value screenName
     */
    public void setScreenNameFromH5Task(String value) {
        // An empty value is still stored, but it does not set the flag, so the delayed default
        // report can still happen.
        mScreenName = value;
        if (StringUtils.isNotEmpty(value)) {
            screenNameSetByH5 = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uiPlugin != null) {
            uiPlugin.onResume();
        }

        // Every registered plugin is resumed, not just the primary one.
        for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
            taskPlugin.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiPlugin != null) {
            uiPlugin.onPause();
        }

        for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
            taskPlugin.onPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to hidden is forwarded, and only after creation has finished. Becoming
        // visible again does not call onViewAppear here.
        if (isAfterOnCreate && hidden) {
            onViewDisappear();
        }
    }

    @Override
    public void onStop() {
        super.onPause();
        if (uiPlugin != null) {
            uiPlugin.onStop();
        }

        // All plugins are stopped, and then the page is told it disappeared. A page that was
        // hidden and then stopped receives onViewDisappear twice.
        for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
            taskPlugin.onStop();
        }
        onViewDisappear();
    }

    public void onViewDisappear() {
        if (getJvWebView() != null) {
            // The && guard runs the page function only when the page defines
            // window.onViewDisappear, so pages without it see no script error.
            getJvWebView().callJS("window.onViewDisappear&&onViewDisappear()");
        }
    }

    @Override
    public boolean requestDisallowLogScreen() {
        // The UI plugin is asked first and short-circuits. The primary plugin is asked only when
        // the UI plugin does not disallow logging.
        return (uiPlugin != null && uiPlugin.requestDisallowLogScreen()) || (taskPluginManager.getPrimaryPlugin() != null && taskPluginManager.getPrimaryPlugin().requestDisallowLogScreen());
    }

    @Override
    public String getScreenName() {
        // The first non-empty name wins, in this order: UI plugin, primary plugin, a name set by
        // the page, the tail of the web URL, then "unknown". For example, with no plugin names, no
        // page name and a set webUrl, the URL's path tail is used.
        if (uiPlugin != null && StringUtils.isNotEmpty(uiPlugin.getScreenName())) {
            return uiPlugin.getScreenName();
        } else if (taskPluginManager.getPrimaryPlugin() != null && StringUtils.isNotEmpty(taskPluginManager.getPrimaryPlugin().getScreenName())) {
            return taskPluginManager.getPrimaryPlugin().getScreenName();
        } else if (StringUtils.isNotEmpty(mScreenName)) {
            return mScreenName;
        } else if (model != null && model.webUrl != null) {
            return H5Tracker.getPathTail(model.webUrl);
        } else {

            return "unknown";
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!requestDisallowLogScreen()) {
            // 2秒后H5仍未设置screenName时，上报默认的页面名
            GlobalApp.getApp().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!screenNameSetByH5) {
                        EventTracker.trackScreen(getScreenName());
                    }
                }
            }, 2000);
        }
        if (uiPlugin != null) {
            uiPlugin.onViewCreated(view, savedInstanceState);
        }
        // Registered here and unregistered in onDestroy, so login events reach this page only
        // while the fragment is alive.
        loginBusCallback = new H5LoginCallbackHelper.LoginBusCallback(this);
        EventBus2.getInstance().registerTarget(loginBusCallback);
        onViewAppear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.b("onCreateView", "Lufaxroot onCreateView");
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Kept for fullScreenShow, which builds its guide view inside this container.
        this.container = container;
        // Runs before the web view tweaks because it may add a right button or a bottom bar and
        // set the back model.
        initSuccessPage();

        JVWebView webView = getJvWebView();

        if (webView != null) {
            GarriraUtils.fixedWebViewInnerBug(webView);
            // API 11-16 上 WebView 使用软件渲染
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Needs both the activity and the web view. Failures inside the settings update are caught
        // and logged.
        setUserAgent();

        if (uiPlugin != null) {
            View result = uiPlugin.onCreateView(parentView, inflater, container, savedInstanceState);
            // The UI plugin may replace the root view. A null result, or the same view, keeps the
            // superclass view.
            if (result != null && result != parentView) {
                parentView = result;
            }
        }

        if (titleStyleWhite) {
            ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        }

        // The Normal source uses the detector's configured delay, which gives the page time to
        // draw before it is sampled.
        blankScreenCheck(webView, BlankScreenDetector.ScreenSource.Normal);

        return parentView;
    }

    protected void blankScreenCheck(final JVWebView webView, final BlankScreenDetector.ScreenSource source) {
        // When there is no web view or detection is switched off, the check is marked done, so a
        // later back press will not start one either.
        if (webView == null || !BlankScreenDetector.isSwitchOn()) {
            blankScreenDone = true;
            return;
        }
        webView.setDrawingCacheEnabled(true);
        long delay = 0;
        // Only the Normal source waits. The Back source from onKeyBack samples immediately.
        if (source.equals(BlankScreenDetector.ScreenSource.Normal)) {
            delay = BlankScreenDetector.getDelayTime();
        }
        GlobalApp.getApp().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A check that is already done, for example the delayed Normal check after a Back
                // check has run, or a check on a detached fragment, does nothing.
                if (blankScreenDone || isDetached()) {
                    Logger.a(" blank screen isDetached true");
                    return;
                }
                // Set before sampling, so any other scheduled check that runs later returns early.
                blankScreenDone = true;
                // The bitmap and URL are read on the UI thread, where the WebView must be
                // accessed. Only the pixel analysis runs on the new background thread.
                final Bitmap drawingCache = webView.getDrawingCache();
                final String currentUrl = webView.getUrl();
                if (drawingCache != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            BlankScreenDetector.isPureColorScreen(drawingCache, currentUrl, source);
                        }
                    }.start();
                }
            }
        }, delay);
    }

    private void initSuccessPage() {
        // Applies only when the model's naviBarBackBtn is exactly "0". Any other value, or a null
        // model, leaves the page unchanged.
        if (model != null && model.naviBarBackBtn != null && model.naviBarBackBtn.equals("0")) {
            if (StringUtils.isNotEmpty(model.newSuccessText)) {
                JSONObject data = new JSONObject();
                try {
                    data.putOpt("text", model.newSuccessText);
                    // The right button calls the page function successCallback when tapped.
                    data.putOpt("jsCallBack", "successCallback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (commonTaskPlugin != null) {
                    commonTaskPlugin.rightButton(data);
                }
                setBackModel(new BackModel().setBackTag("DISABLE_BACK")); // 如果设置了右侧的按钮，则设置为禁用返回
            } else {
                // Without success text, the page gets the home bottom bar and back exits the app.
                initBottomNaviBar();
                setBackModel(new BackModel().setBackTag(BackModel.exitAppTag));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);

        // After the superclass handles the click, the view id is passed on, so taps on bottom-bar
        // tabs are routed by the helper.
        BottomBarHelper.handleBottomBarClick(v.getId());
        NBSEventTraceEngine.onClickEventExit();
    }

    private void homeBottomSwitch(NaviTab target) {
        // Opens the home screen on the given tab through the jump builder.
        HomeJumpBuilder.create(getActivity())
                .setTab(target)
                .go();
    }

    protected void initBottomNaviBar() {
        // Inflates the home bottom bar into bottomContainer. A null result from inflate is
        // skipped, so no tab listeners are attached.
        BottomBar bottomBar = (BottomBar) GarriraUtils.inflate(bottomContainer, R.layout.home_bottom_bar_layout);
        if (bottomBar != null) {
            bottomBar.setTabClickListeners(this, getActivity());
        }
    }

    @Override
    protected void addView(LayoutInflater inflater, ViewGroup parentView) {
        inflater.inflate(R.layout.webview_error, parentView);
        // The error overlay starts hidden. jvWebViewDidFailLoadWithError shows it only when
        // webViewLoadType is "1".
        errorView = parentView.findViewById(R.id.ll_webview_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Tapping the overlay hides it and reloads the page.
                errorView.setVisibility(View.GONE);
                getJvWebView().reload(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        errorView.setVisibility(View.GONE);
        // Inflated without a parent and then added with full width and wrapped height. progressBar
        // must be set here before showLoading or hideLoading use mode "1".
        View progressContainer = inflater.inflate(R.layout.webview_progress, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        progressBar = (ListProgressBar) progressContainer.findViewById(R.id.webview_progress);
        parentView.addView(progressContainer, params);

        if (uiPlugin != null) {
            uiPlugin.addView(inflater, parentView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.b("lifecycle", "new onDestroy: >>>>>>> " + getClass().getSimpleName());

        if (uiPlugin != null) {
            uiPlugin.onDestroy();
        }

        // Every plugin is destroyed. After that the share SDK is stopped and the login bus
        // callback is removed.
        for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
            taskPlugin.onDestroy();
        }
        ShareSDK.stopSDK(getActivity());

        if (loginBusCallback != null) {
            EventBus2.getInstance().unregister(loginBusCallback);
        }
    }

    protected void showLoading(JVRequestModel requestModel) {
        // isShowLoading must be non-null, because equals is called on it. "1" starts the inline
        // progress bar, "2" shows the loading dialog, and any other value shows nothing.
        if (requestModel.isShowLoading.equals("1")) {//tips模式,等待态
            progressBar.start();
        } else if (requestModel.isShowLoading.equals("2")) {//loading模式//loadingContent 提示文字
            // A loading mask of "2" shows the request's loadingContent text in the dialog.
            // Otherwise the dialog shows an empty message with a different flag.
            if (requestModel.isLoadingMask.equals("2")) {
                LoadingHelper.getInstance().show(getActivity(), DensityUtil.dpToPx(70.0F), 0, requestModel.loadingContent, false, true);
            } else {
                LoadingHelper.getInstance().show(getActivity(), DensityUtil.dpToPx(70.0F), 0, "", true, true);
            }
        }
    }

    protected void hideLoading(JVRequestModel requestModel) {
        // Mirrors showLoading, using the same mode field, so the indicator that was started is the
        // one that gets stopped.
        if (requestModel.isShowLoading.equals("1")) {
            progressBar.finish();
        } else if (requestModel.isShowLoading.equals("2")) {
            LoadingHelper.getInstance().dismiss(getActivity());
        }
    }

    public void showLoading() {
        // Uses the model's own request model, so the model must be initialised first.
        showLoading(model.requestModel);
    }

    public void hideLoading() {
        hideLoading(model.requestModel);
    }

    @Override
    public String getJSParameter() {
        // Returns two comma-separated JS arguments: the previous page data, or the literal null,
        // followed by the local-info JSON. For example, with lastPageData {"a":1}, no local params
        // and no coin config, the result is {"a":1},{}. Callers append this after the response
        // argument.
        String jsParam = "null";
        if (model.lastPageData != null) {
            // Both branches produce JSON text. A JSONObject goes through the instrumentation
            // wrapper's toString.
            jsParam = !(model.lastPageData instanceof JSONObject) ? model.lastPageData.toString() : NBSJSONObjectInstrumentation.toString(model.lastPageData);
        }
        jsParam = jsParam + "," + getLocalInfo();
        return jsParam;
    }

    private String getLocalInfo() {
        String localInfo = "";

        JSONObject localInfoJson = new JSONObject();
        // The coin config is added as flexibleConfig when present. A failure to add it is
        // swallowed, so it is simply left out.
        JSONObject localInfoJsonConfig = CouponTextUtils.buildCoinInfo();
        if (localInfoJsonConfig != null) {
            try {
                localInfoJson.put("flexibleConfig", localInfoJsonConfig);
            } catch (Exception e) {
            }
        }
        // With no local params requested, only the flexibleConfig part, or an empty object, is
        // returned.
        if (model == null || model.localParams == null) {
            localInfo = !(localInfoJson instanceof JSONObject) ? localInfoJson.toString() : NBSJSONObjectInstrumentation.toString(localInfoJson);
            return localInfo;
        }

        try {
            // localParams is a comma list. Only the items "userInfo" and "loginInfo" add data, and
            // any other item is ignored.
            String array[] = model.localParams.split(",");
            localInfo = "";
            if (array != null && array.length > 0) {
                for (String item : array) {

                    if (item.equals("userInfo")) {

                        if (GlobalApp.user != null && GlobalApp.user.isLogined()) {

                            // A logged-in user without account info still gets isLogined "1", but
                            // the status fields fall back to "0".
                            boolean clear = GlobalApp.user.getAccountInfo() == null;

                            String newUserStatus = clear ? "0" : GlobalApp.user.getAccountInfo().newUser;
                            String riskStatus = clear ? "0" : GlobalApp.user.getAccountInfo().getRiskStatus();
                            String nameAuthentication = clear ? "0" : GlobalApp.user.getAccountInfo().getNameAuthentication();

                            // The JSON is built by hand and parsed at 586. A user name containing
                            // a double quote makes that parse throw, which jumps to the outer
                            // catch and skips the remaining items.
                            localInfo = "{\"isLogined\":\""
                                    + (GlobalApp.user.isLogined() ? "1" : "0")
                                    + "\",\"isNewUser\":\""
                                    + newUserStatus
                                    + "\",\"v8RiskStatus\":\""
                                    + riskStatus
                                    + "\",\"userName\":\""
                                    + GlobalApp.user.getUserName()
                                    + "\","
                                    + "\"nameAuthentication\":\""
                                    + nameAuthentication
                                    + "\"" + "}";
                        } else {
                            // A logged-out user gets all flags as "0" and no userName key.
                            localInfo = "{\"isLogined\":\"0\",\"isNewUser\":\"0\",\"v8RiskStatus\":\"0\",\"nameAuthentication\":\"0\"}";
                        }

                        localInfoJson.put("userInfo", NBSJSONObjectInstrumentation.init(localInfo));
                    } else if (item.equals("loginInfo")) {
                        if (GlobalApp.user == null || !GlobalApp.user.isLogined()) {
                            localInfoJson.put("isLogin", "0");
                        } else {
                            localInfoJson.put("isLogin", "1");
                            try {
                                // The cached login result supplies userOverview and
                                // currentUserStatus. The latter is then overlaid with five fields
                                // read live from the account info, when that info exists.
                                String loginResult = UserCache.getInstance().getLoginResult();
                                if (StringUtils.isNotEmpty(loginResult)) {
                                    JSONObject loginResultJson = NBSJSONObjectInstrumentation.init(loginResult);
                                    if (loginResultJson != null) {
                                        JSONObject keyJson = loginResultJson.optJSONObject("userOverview");
                                        JSONObject currentUserStatusJson = loginResultJson.optJSONObject("currentUserStatus");
                                        if (keyJson != null) {
                                            localInfoJson.put("userOverview", keyJson);
                                        }
                                        if (currentUserStatusJson != null) {
                                            if (GlobalApp.user != null && GlobalApp.user.getAccountInfo() != null) {
                                                currentUserStatusJson.put("securityQuestionStatus", GlobalApp.user.getAccountInfo().getSecurityQuestionStatus());
                                                currentUserStatusJson.put("nameAuthentication", GlobalApp.user.getAccountInfo().getNameAuthentication());
                                                currentUserStatusJson.put("cardBindStatus", GlobalApp.user.getAccountInfo().getCardBindStatus());
                                                currentUserStatusJson.put("riskVerifyStatus", GlobalApp.user.getAccountInfo().getRiskVerifyStatus());
                                                currentUserStatusJson.put("tradingPasswordStatus", GlobalApp.user.getAccountInfo().getTradingPasswordStatus());
                                            }

                                            localInfoJson.put("currentUserStatus", currentUserStatusJson);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            localInfo = !(localInfoJson instanceof JSONObject) ? localInfoJson.toString() : NBSJSONObjectInstrumentation.toString(localInfoJson);
            return localInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return localInfo;
    }

    @Override
    public void requestDidFinished(String url, Object response, int code, String message, JVRequestModel requestModel) {
        // The UI plugin's answer is computed first. When a primary plugin exists, its answer alone
        // decides and replaces the UI plugin's.
        boolean blocked = uiPlugin != null && uiPlugin.requestDidFinished(url, response, code, message, requestModel);
        if (taskPluginManager.getPrimaryPlugin() != null) {
            blocked = taskPluginManager.getPrimaryPlugin().requestDidFinished(url, response, code, message, requestModel);
        }
        if (!blocked) {
            // Nothing is processed once the activity is gone, the response is null, or the
            // fragment is being removed.
            if (getActivity() == null || response == null) {
                return;
            }
            if (isRemoving()) {
                return;
            }
            String domain = "";
            try {
                // An empty or unparsable URL leaves the domain as "", which falls to the tracking
                // branch with an empty title.
                if(StringUtils.isNotEmpty(url)) {
                    URI uri = new URI(url);
                    domain = uri.getHost();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if ("mapp.host.example".equalsIgnoreCase(domain) || "po.partner.example".equalsIgnoreCase(domain) || "ma.host.example".equalsIgnoreCase(domain) || "mapp.alt.example".equalsIgnoreCase(domain) || "m.host.example".equalsIgnoreCase(domain)) {
                // For the five listed hosts, the response must be a String. When the shared
                // handler returns -1, the page's error callback runs and the normal success path
                // is skipped.
                int handled = HttpErrorHandler.handleJsonResponse(getActivity(), (String)response, requestModel.isShowTip(), url);
                if (handled == -1) {
                    callErrorJSByRequestModel(requestModel, code, response != null ? response.toString() : "");
                    return;
                }
            } else {
                // Requests to any other host are not checked by the handler. They are only
                // reported as an analytics event that carries the host as title.
                Map<String, Object> params = new HashMap<>();
                params.put("category", "js_request_non_intecept_domain");
                params.put("title", domain);
                EventTracker.trackEvent(params);
            }

            // Superclass delivery is skipped once the fragment's status is DEALLOC.
            if (fragmentStatus != JVUtility.JV_FRAGMENT_STATUS.DEALLOC) {
                super.requestDidFinished(url, response, code, message, requestModel);
            }
        }
    }

    @Override
    public void callSuccessJSByRequestModel(JVRequestModel requestModel, String responseObject) {
        if (responseObject == null) {
            // A null response becomes an empty object, so the generated JS call always has a valid
            // first argument.
            responseObject = "{}";
        }
        JSONObject taskJson = requestModel.taskJson;
        // Version-2 tasks answer through the task's own "callback" field, via callbackToJS. Legacy
        // tasks call requestModel.callback directly.
        if (H5Tracker.isVersion2(taskJson)) {
            final H5CallbackModel jsModel = new H5CallbackModel(taskJson.optString("callback"), responseObject, taskJson);
            callbackToJS(jsModel);
        } else if (requestModel.userInfo != null) {
            // With userInfo, the call is callback(response, pageData, localInfo, userInfo).
            // Without it, the call is the same minus the last argument. For example, with callback
            // onData and response {"x":1}, the result is onData({"x":1},null,{}) when no page data
            // or local info exists.
            getJvWebView().callJS(new StringBuilder().append(requestModel.callback).append("(").append(responseObject).append(",").append(getJSParameter()).append(",").append(!(requestModel.userInfo instanceof JSONObject) ? requestModel.userInfo.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)requestModel.userInfo)).append(")").toString());
        } else {
            String js = requestModel.callback + "(" + responseObject + "," + getJSParameter() + ")";
            Logger.b("httprequest", "callJs:" + js);
            getJvWebView().callJS(requestModel.callback + "(" + responseObject + "," + getJSParameter() + ")");
        }
    }

    @Override
    public void callErrorJSByRequestModel(JVRequestModel requestModel, int code, String message) {
        // Nothing is sent unless errorCallback is non-empty, and that holds for the version-2 path
        // too, even though that path reads its callback name from the task JSON.
        if (requestModel.errorCallback != null && requestModel.errorCallback.length() > 0) {
            JSONObject taskJson = requestModel.taskJson;
            if (H5Tracker.isVersion2(taskJson)) {
                H5CallbackModel errorModel = new H5CallbackModel(taskJson.optString("errorCallback"), message, taskJson);
                // The HTTP code travels as callbackId, and callbackToJS writes it into the result
                // as httpCode.
                errorModel.setCallbackId(String.valueOf(code));
                callbackToJS(errorModel);
            } else {
                // Legacy form: errorCallback(null, pageData, localInfo, userInfo or null, "code").
                // For example, code 500 with no extras gives err(null,null,{},null,"500").
                getJvWebView().callJS(new StringBuilder().append(requestModel.errorCallback).append("(null,").append(getJSParameter()).append(",").append(requestModel.userInfo == null ? "null" : requestModel.userInfo).append(",\"").append(code).append("\")").toString());
            }
        }
    }

    @Override
    public void callFinishedJSByRequestModel(JVRequestModel requestModel) {
        if (requestModel.finishCallback != null && requestModel.finishCallback.length() > 0) {
            // The call is finishCallback(null, pageData, localInfo), and only when a finish
            // callback name is set.
            getJvWebView().callJS(requestModel.finishCallback + "(null," + getJSParameter() + ")");
        }
    }

    @Override
    public void refreshInfoContent() {
        if (getJvWebView() != null) {
            // When loadStatus is 1, the existing page is refreshed in place. Otherwise the whole
            // web view is reset and reloaded from webUrl.
            if (getJvWebView().loadStatus == 1) {
                try{
                JSONObject pullJson = new JSONObject();
                pullJson.put("version", "2");
                pullJson.put("task", "pullDown");
                    // Every version-2 page gets a pullDown notice with an empty result object. The
                    // model has no callback type, so the task JSON itself is the payload.
                    callbackToJS(new H5CallbackModel(null, "", pullJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Legacy refresh: the page's pullDownCallBack is used when the page has rendered.
                // Otherwise the original request is sent again.
                if (model.pullDownCallBack != null && isJSRendered) {
                    __callJSIfSuccess(model.pullDownCallBack + "(null," + getJSParameter() + ")");
                } else if (model.requestModel != null && model.requestModel.url != null) {
                    httpRequest().requestByRequestModel(model.requestModel);
                }
            } else {
                if (model.webUrl != null) {
                    __resetRefreshWebView("0");
                    __refreshWebView(model.webUrl);
                }
            }
        }

    }

    @Override
    public void refreshInfoHistoryContent() {
        // The guard stops a second pull-up from starting while one is already running.
        if (!pullToRefreshWebView.isPullUpRefreshing) {
            JVUtility.DLOG_DEBUG("refreshInfoHistoryContent" + pullToRefreshWebView.isPullUpRefreshing);
            pullToRefreshWebView.pullUpRefreshing();
            try {
                JSONObject data = new JSONObject();
                data.put("version", "2");
                data.put("task", "pullUp");
            callbackToJS(new H5CallbackModel(null, "", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The legacy pullUp function is called in addition to the version-2 notice, so pages
            // of either kind respond.
            __callJSIfSuccess("pullUp(null," + getJSParameter() + ")");
        }
    }

    public void showEmptyWebView() {
        // Renders a full-height tappable message after one second. A tap sends a refresh_webview
        // task through AndroidBridge back into jvWebViewDidCallFromJS.
        String emptyWebDiv = htmlHead + "<style>body{margin:0px;}</style><script type=text/javascript>var render = function(){var div=document.getElementById(\"body_wrapper\");div.innerHTML=\"轻触屏幕，重新加载\";div.style.width=\"100%\";div.style.height=window.innerHeight+\"px\";div.style.fontSize=\"18px\";div.style.color=\"#999999\";div.style.textAlign=\"center\";div.style.lineHeight=div.style.height;div.addEventListener(\"click\",function(){if(window.AndroidBridge){AndroidBridge.jvWebViewDidCallFromJS(JSON.stringify({\"task\":\"refresh_webview\"}));}});};setTimeout(render,1000);</script>" + htmlTail;
        getJvWebView().loadDataWithBaseURL(null, emptyWebDiv, "text/html", "utf-8", null);
    }

    public void showOnlineEmptyWebView() {
        // A blank page used with the native error overlay, which provides the reload tap instead
        // of a script.
        String emptyWebDiv = htmlHead + htmlTail;
        getJvWebView().loadDataWithBaseURL(null, emptyWebDiv, "text/html", "utf-8", null);
    }

    @Override
    public void jvWebViewDidScroll(int scrollX, int scrollY, int originScrollX, int originScrollY) {
        super.jvWebViewDidScroll(scrollX, scrollY, originScrollX, originScrollY);

        // Scroll events go to the UI plugin and then to the primary plugin, with no veto between
        // them.
        if (uiPlugin != null) {
            uiPlugin.jvWebViewDidScroll(scrollX, scrollY, originScrollX, originScrollY);
        }
        if (taskPluginManager.getPrimaryPlugin() != null) {
            taskPluginManager.getPrimaryPlugin().jvWebViewDidScroll(scrollX, scrollY, originScrollX, originScrollY);
        }
    }

    @Override
    public void jvWebViewDidStartLoad(WebView view, String url) {
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // The finapp and finappm schemes are app routes. Loading stops, the native router
            // opens the URL, and no timing or injection happens for it.
            if ("finapp".equals(scheme) || "finappm".equals(scheme)) {
                view.stopLoading();
                JumpRouter.open(getActivity(), url);
                return;
            }
        }
        // Timing is recorded before the superclass hook so the measured page start excludes the
        // injections below.
        performanceMonitor.recordPageStart();
        performanceMonitor.reportStageForUrl(H5PagePerformanceTracker.PageEvent.ONPAGE_START, url, model);
        super.jvWebViewDidStartLoad(view, url);
        // Globals are injected on every page start. The offline flag is first reset to "false" and
        // set to the real value in jvWebViewDidFinishLoad.
        executeJs(importGlobalJS(url));
        executeJs(importLixianbaoFlag(false));
        if (uiPlugin != null) {
            uiPlugin.jvWebViewDidStartLoad(view, url);
        }
        if (taskPluginManager.getPrimaryPlugin() != null) {
            taskPluginManager.getPrimaryPlugin().jvWebViewDidStartLoad(view, url);
        }
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView view, String url) {
        Logger.b(logTag, "jvWebViewDidFinishLoad");
        boolean lixianbaoStatus = false;
        // The intercept flag is read before super.jvWebViewDidFinishLoad runs.
        if (view instanceof JVWebView) {
            lixianbaoStatus = ((JVWebView) view).getWebViewTagIntercept();
        }
        super.jvWebViewDidFinishLoad(view, url);

        if (getActivity() != null) {
            JSONObject deviceInfoJson = SizeUtility.deviceInfo(GlobalApp.getApp());
            if (deviceInfoJson != null) {
                String desc = JVUtility.formatSpaceWithUnderline(deviceInfoJson.optString("desc"));

                String osVersion = "ov_" + deviceInfoJson.optString("osVersion");
                String widthInPixelsCss = "w_p_" + deviceInfoJson.optString("widthInPixels");
                String heightInPixelsCss = "h_p_" + deviceInfoJson.optString("heightInPixels");
                String width = "w_" + deviceInfoJson.optString("width");
                String height = "h_" + deviceInfoJson.optString("height");
                String ppi = "ppi_" + deviceInfoJson.optString("ppi");
                String os = "os_" + deviceInfoJson.optString("os");

                // The device info is joined into one space-separated class string. For example,
                // osVersion 9 and widthInPixels 1080 produce the tokens ov_9 and w_p_1080. It is
                // passed to the page through JSBridgeRegisterAppInfo.
                String className = os + " " + desc + " " + osVersion + " " + widthInPixelsCss + " " + heightInPixelsCss + " " + width + " " + height + " " + ppi;
                try {
                    deviceInfoJson.put("className", className);
                    callJs("JSBridgeRegisterAppInfo(" + (!(deviceInfoJson instanceof JSONObject) ? deviceInfoJson.toString() : NBSJSONObjectInstrumentation.toString(deviceInfoJson)) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (uiPlugin != null) {
                uiPlugin.jvWebViewDidFinishLoad(view, url);
            }

            if (taskPluginManager.getPrimaryPlugin() != null) {
                taskPluginManager.getPrimaryPlugin().jvWebViewDidFinishLoad(view, url);
            }
            // The end stage is reported together with the intercept flag, and the page then
            // receives the same flag as window.lixianbao.
            performanceMonitor.reportStageOffline(H5PagePerformanceTracker.PageEvent.ONPAGE_END, url, model, lixianbaoStatus);
            executeJs(importLixianbaoFlag(lixianbaoStatus));
        }
    }

    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("finapp".equals(scheme) || "finappm".equals(scheme)) {
                view.stopLoading();
                JumpRouter.open(getActivity(), url);
                return true;
            } else if (url.startsWith("tel:")) {
                final String telNo = getPhoneNo(url);
                if (!StringUtils.isEmpty(telNo)) {
                    AlertHelper.newBuilder(getActivity())
                            .setMessage(telNo)
                            .setButtons("取消", "呼叫")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder dialog, int which) {
                                    if (which == 4) {
                                        // Dialing happens only for the action index 4 that the
                                        // dialog reports.
                                        IntentUtils.dial(getActivity(), telNo);
                                    }
                                }
                            })
                            .show();
                }
                return true;
            }
        }


        // Other URLs go to the UI plugin first, then the primary plugin, and then the superclass.
        boolean handled = uiPlugin != null && uiPlugin.jvWebViewShouldOverrideUrlLoading(view, url);
        if (!handled) {
            handled = taskPluginManager.getPrimaryPlugin() != null && taskPluginManager.getPrimaryPlugin().jvWebViewShouldOverrideUrlLoading(view, url);
        }
        return handled || super.jvWebViewShouldOverrideUrlLoading(view, url);
    }

    private String getPhoneNo(String url) {

        try {
            StringBuffer buffer = new StringBuffer();
            // The URL is decoded and then every non-digit is dropped. For example,
            // tel:400%20123-45 decodes to tel:400 123-45 and yields 40012345.
            String phoneNo = URLDecoder.decode(url, "UTF-8");
            for (int i = 0; i < phoneNo.length(); i++) {
                char c = phoneNo.charAt(i);
                if (c >= '0' && c <= '9') {
                    buffer.append(c);
                }
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String importLixianbaoFlag(boolean lixianBao) {
        // %s formats the boolean as text, so the page sees the string "true" or "false", not a
        // boolean value.
        return String.format("window.lixianbao=\"%s\";", lixianBao);
    }

    /**
     * 用于在javascript端注入js常量，比如M_RES_URL
     */
    private String importGlobalJS(String useHtmlPrefix) {
        String r = "";
        // The resource base URL comes from the hot loader when its flag is 1, and from the built
        // URL otherwise.
        if (LuConfig.HOT_LOADER_FLAG == 1) {
            r = String.format("window.M_RES_URL=\"%s\";", LuConfig.getHotLoaderURL());
        } else {
            r = String.format("window.M_RES_URL=\"%s\";", UrlBuilder.mresUrl);
        }
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.putOpt("OS_PLATFORM", "Android");
            appInfo.putOpt("OS_VERSION", String.valueOf(Build.VERSION.SDK_INT));
            appInfo.putOpt("APP_VERSION", DeviceUtils2.getAppVersion());
            appInfo.putOpt("DEVICE_BRAND", Build.BRAND != null ? Build.BRAND : "");
            appInfo.putOpt("DEVICE_MODEL", Build.MODEL != null ? Build.MODEL : "");
            appInfo.putOpt("NETWORK_TYPE", DensityUtil.getNetworkTypeName());
        } catch (JSONException e) {
            // If building the app info fails, window.luAppInfo is left out entirely rather than
            // injected half-filled.
            appInfo = null;
        }

        if (appInfo != null) {
            r = r + "window.luAppInfo=" + (!(appInfo instanceof JSONObject) ? appInfo.toString() : NBSJSONObjectInstrumentation.toString(appInfo)) + ";";
        }

        String gInfo = AppStateCache.getInstance().getGlobalConfig().getContent();
        if (StringUtils.isNotEmpty(gInfo)) { //global配置信息
            // The cached global config is inserted as a raw JS expression, so its content must be
            // valid JSON or script.
            r +=  "window.luGlobalInfo=" + AppStateCache.getInstance().getGlobalConfig().getContent() +";";
        }

        // Timing data is injected only into pages whose URL contains this page's id, so pages
        // reached later by navigation do not get it.
        if (!TextUtils.isEmpty(useHtmlPrefix) && useHtmlPrefix.contains(performanceMonitor.getPageId())) {
            r += "window.h5Performance=" + performanceMonitor.toJson() + ";";
            r += H5PagePerformanceTracker.getTimingScript();
        }

        return r;
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView webview, String url, int errorCode, String description) {
        Logger.b(logTag, "jvWebViewDidFailLoadWithError");
        performanceMonitor.reportStageWithError(H5PagePerformanceTracker.PageEvent.ONPAGE_FAIL, url, model, "errorCode = " + errorCode + "  description = " + description);

        // A webViewLoadType of "1" gets the blank page plus the native error overlay. Any other
        // value gets the script-rendered reload prompt.
        if (!model.webViewLoadType.equals("1")) {
            showEmptyWebView();
        } else {
            showOnlineEmptyWebView();
            errorView.setVisibility(View.VISIBLE);
        }

        if (uiPlugin != null) {
            uiPlugin.jvWebViewDidFailLoadWithError(webview, url, errorCode, description);
        }

        if (taskPluginManager.getPrimaryPlugin() != null) {
            taskPluginManager.getPrimaryPlugin().jvWebViewDidFailLoadWithError(webview, url, errorCode, description);
        }
    }

    @Override
    public void requestDidFailed(String url, int code, String message, JVRequestModel requestModel) {
        boolean blocked = uiPlugin != null && uiPlugin.requestDidFailed(url, code, message, requestModel);
        // Unlike requestDidFinished, a veto from the UI plugin stands here, and the primary plugin
        // is asked only when the UI plugin did not block.
        if (!blocked && taskPluginManager.getPrimaryPlugin() != null) {
            blocked = taskPluginManager.getPrimaryPlugin().requestDidFailed(url, code, message, requestModel);
        }
        if (!blocked) {
            // Unvetoed failures show the shared HTTP status handling, which follows the request's
            // tip setting, before the superclass runs.
            HttpErrorHandler.handleHttpStatus(getActivity(), code, message, requestModel.isShowTip());
            super.requestDidFailed(url, code, message, requestModel);
        }
    }

    @Override
    public void requestAllFinished(String url, Object response, int code, String message, JVRequestModel requestModel) {
        boolean blocked = uiPlugin != null && uiPlugin.requestAllFinished(url, response, code, message, requestModel);
        if (!blocked && taskPluginManager.getPrimaryPlugin() != null) {
            blocked = taskPluginManager.getPrimaryPlugin().requestAllFinished(url, response, code, message, requestModel);
        }
        if (!blocked) {
            super.requestAllFinished(url, response, code, message, requestModel);
            // Loading is hidden after the superclass finishes. When a plugin vetoes, this class
            // leaves the indicator to the plugin.
            hideLoading(requestModel);
        }
    }

    @Override
    public void requestStart(JVRequestModel requestModel) {
        boolean blocked = uiPlugin != null && uiPlugin.requestStart(requestModel);
        if (!blocked && taskPluginManager.getPrimaryPlugin() != null) {
            blocked = taskPluginManager.getPrimaryPlugin().requestStart(requestModel);
        }
        if (!blocked) {
            super.requestStart(requestModel);
            // Mirrors requestAllFinished: the loading indicator starts only for requests that no
            // plugin claimed.
            showLoading(requestModel);
        }
    }

    @Override
    public synchronized GarriraHttpRequest httpRequest() {
        // Synchronized, so concurrent first calls create a single manager. It keeps the activity
        // that was current on the first call.
        if (httpRequestManager == null) {
            httpRequestManager = new GarriraHttpRequest<>(getActivity(), this);
        }

        return httpRequestManager;
    }

    @Override
    protected void subControllerJsCallBack(JSONObject task) {
        // This is the last fallback for page tasks. Only updateNaviBgColor is matched
        // case-insensitively, and the other task names must match exactly.
        String taskStr = task == null ? null : task.optString("task");
        if (StringUtils.isNotEmpty(taskStr)) {
            if ("updateNaviBgColor".equalsIgnoreCase(taskStr)) {
                if (titleView != null) {
                    String colorStr = task.optString("color");
                    if (StringUtils.isNotEmpty(colorStr)) {
                        int color = JVUtility.color(colorStr);
                        titleView.setBackgroundColor(color);
                        // Side containers are recoloured only when they already have a solid
                        // colour background, so image or selector backgrounds stay as they are.
                        if (titleView.getLeftContainer() != null && titleView.getLeftContainer().getBackground() instanceof ColorDrawable) {
                            titleView.getLeftContainer().setBackgroundColor(color);
                        }
                        if (titleView.getRightContainer() != null && titleView.getRightContainer().getBackground() instanceof ColorDrawable) {
                            titleView.getRightContainer().setBackgroundColor(color);
                        }
                    }
                }
            } else if ("fullScreenShow".equals(taskStr)) {
                // An old guide is dropped when its dismiss returns true. When dismiss returns
                // false, the reference is simply replaced by the new guide.
                if (fullScreenController != null && fullScreenController.dismiss()) {
                    fullScreenController = null;
                }
                fullScreenController = new FundGuiderView(this, container, task);
            } else if ("transfer_pw_input".equals(taskStr)) {
                RouteFacade.showPasswordInputDialog(getView(), getActivity(), "输入交易密码", "", "", "请输入交易密码", "确定", "", new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder dialog, int which) {
                        if (which == 4) {
                            // The page function doTransfer receives the dialog's data as a
                            // double-quoted string, and only for action index 4.
                            callJs("doTransfer(\"" + dialog.getData() + "\")");
                        }
                    }
                }, false, "");
            } else if ("push_product_detail".equals(taskStr)) {
                Bundle args = new Bundle();
                // The whole task JSON is passed as InvestItem. An isPopRoot of "1" also marks the
                // detail page to return to the account tag.
                args.putString("InvestItem", !(task instanceof JSONObject) ? task.toString() : NBSJSONObjectInstrumentation.toString(task));
                String isPopRoot = task.optString("isPopRoot");
                if (isPopRoot != null && isPopRoot.equals("1")) {
                    args.putString("push_to", BackModel.naviAccountTag);
                }
                RouteFacade.goInvestDetailFragment(getActivity(), args);
            }
        }
    }

    public boolean webViewGoBack() {
        boolean handled = false;

        JVWebView webView = getJvWebView();

        // Returns true only when the web view had history to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    @Override
    public JVWebView.PageModule getModuleDicByContext(String path, String moduleName) {
        JVWebView.PageModule module = null;

        // Returns null when the activity is missing or finishing. Otherwise it always returns a
        // module that has at least the save root path.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String staticRoot = UrlBuilder.getHybridResourcePath(getActivity(), "");
            ArrayList<JVWebView.Module> moduleArray = GlobalApp.glModuleArray;
            module = new JVWebView.PageModule();
            JVWebView.Module targetModule = null;
            String url = null;

            // Without a module list, a list fetch is started and only the root path is returned,
            // so the page falls back to that path.
            if (moduleArray == null) { //降级
                HybridUpdateManager.getInstance().fetchModuleList(getActivity());
                module.saveRootPath = staticRoot;
            } else {
                if (moduleArray != null && moduleArray.size() > 0) {
                    for (int i = 0; i < moduleArray.size(); i++) {
                        JVWebView.Module tmpModule = moduleArray.get(i);
                        // The first module whose name matches wins. For example, name fund with
                        // ver 3 and an empty static URL gives the CDN URL for the path, then a
                        // slash, then fund_3.json.
                        if (tmpModule.name.equals(moduleName)) {
                            targetModule = tmpModule;
                            String targetName = targetModule.name + "_" + targetModule.ver + ".json";
                            String staticUrl = StringUtils.isEmpty(GlobalApp.glMRestStaticUrl) ? (UrlBuilder.buildCdnUrl(path) + "/") : GlobalApp.glMRestStaticUrl;
                            url = staticUrl + targetName;
                            break;
                        }
                    }
                }
                if (StringUtils.isNotEmpty(url)) {
                    module.url = url;
                    module.saveRootPath = staticRoot;
                    module.moduleDic = targetModule;
                } else { //降级
                    module.saveRootPath = staticRoot;
                }
            }
        }

        return module;
    }

    /**
     * 模块准备下载
     */
    @Override
    public void moduleWillDownload(String url, final String saveRootPath, final String moduleName, final JVWebView.Module moduleDic) {
        // A loading dialog stays up until the download callback runs. The file name is the last
        // path segment of the URL.
        LoadingHelper.getInstance().show(getActivity(), "数据更新，请耐心等待", false);
        String fileNames[] = url.split("/");
        String fileName = fileNames[fileNames.length - 1];
        // The temporary file goes into a directory named saveRootPath followed by tmp, and it is
        // deleted after handling whether or not the download succeeded.
        PdfDownloadUtil.downloadPdf(getActivity(), url, new File(saveRootPath + "tmp", fileName), new PdfDownloadUtil.DownloadCallback() {
            @Override
            public void onResult(File file, HttpError error) {
                LoadingHelper.getInstance().dismiss(getActivity());
                boolean isUnzipSuccess = false;
                if (error == null) { //下载成功
                    // The archive is unzipped only when every entry stays inside the root. The
                    // module metadata is then saved as JSON under module_ plus the module name.
                    if ((file != null && file.exists() && zipEntriesStayInside(file, saveRootPath) && FileUtility.unzipFiles(file, saveRootPath))) {
                        isUnzipSuccess = true;
                        JsonAdapter<JVWebView.Module> gsonObject = new Moshi.Builder().build().adapter(JVWebView.Module.class);
                        try {
                            String jsonStr = gsonObject.toJson(moduleDic);
                            SharedPrefsHelper.getInstance().saveString("module_" + moduleName, jsonStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After a download without error, the page reloads even when the unzip was
                    // rejected. updateModuleDownloadState then reports whether the unzip
                    // succeeded.
                    getJvWebView().reload();
                } else { //失败处理
                    getJvWebView().giveUpDownload();
                }
                getJvWebView().updateModuleDownloadState(isUnzipSuccess);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        });
    }

    private static boolean zipEntriesStayInside(File zip, String rootPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // Entry paths are resolved against the canonical root, and an empty root becomes the
            // current directory.
            File baseDir = new File(StringUtils.isEmpty(rootPath) ? "." : rootPath).getCanonicalFile();
            String basePath = baseDir.getPath();
            // The trailing separator stops a sibling such as root2 from passing as being inside
            // root. An entry like ../x resolves to the parent and fails the check.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(basePath) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable archive counts as unsafe, so it is not unzipped.
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void cleanModuleInfo() {
        // Module reload is requested, and the reload prompt page replaces the current content.
        HybridUpdateManager.getInstance().reloadModules(getActivity());
        showEmptyWebView();
    }

    private String getNativeVersion() {
        String nativeVersion = "2.7.9";
        String realNativeVersion = DeviceUtils2.getAppVersion();
        realNativeVersion = StringUtils.isEmpty(realNativeVersion) ? nativeVersion : realNativeVersion;
        String[] vers = realNativeVersion.split("\\.");
        // The app version is used only when it has exactly three dot-separated parts. For example,
        // 5.10.2 is kept, while 5.10 falls back to the built-in default.
        return vers.length == 3 ? realNativeVersion : nativeVersion;
    }


    private String __deviceDesc() {
        String os = String.valueOf(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String nativeVersion = getNativeVersion();
        if (StringUtils.isEmpty(model)) {
            model = "unknow";
        }
        if (StringUtils.isEmpty(brand)) {
            brand = "unknow";
        }
        // Produces brand-model-Android-sdk-version, for example brand-model-Android-28-5.10.2,
        // with "unknow" standing in for an empty brand or model.
        String desc = brand + "-" + model + "-Android-" + os + "-" + nativeVersion;
        return desc;
    }

    @Override
    public void onBackToTarget(BackModel model) {
        Logger.b("onKeyBack", "------------------------Lufaxroot onBackToTarget");
        boolean handled = uiPlugin != null && uiPlugin.onBackToTarget(model);
        if (!handled && taskPluginManager.getPrimaryPlugin() != null) {
            handled = taskPluginManager.getPrimaryPlugin().onBackToTarget(model);
        }
        // When no plugin claims the return, the page refreshes only if the back model's
        // refreshModel is 1.
        if (!handled && model != null && model.getRefreshModel() == 1) {
            refreshInfoContent();
        }
    }

    public String getWebUrl() {
        return model != null ? model.webUrl : null;
    }

    protected void setUserAgent() {
        String appPackageName = getActivity().getPackageName();
        try {
            String version = DeviceUtils2.getAppVersion();
            WebSettings webSettings = getJvWebView().getSettings();
            String userAgent = webSettings.getUserAgentString();
            String identify = "finapp/" + version;
            // The contains check means " finapp/<version>" is appended once, even when the view is
            // created again.
            if (!userAgent.contains(identify)) {
                // 还没被设置
                String before = webSettings.getUserAgentString();
                webSettings.setUserAgentString(before + " " + identify);
                String after = webSettings.getUserAgentString();
                Logger.b("game", "user agent before set:" + before);
                Logger.b("game", "user agent after set:" + after);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through reflection: jvWebViewDidCallFromJSImplement calls "task" plus the
     * camel-cased task name with a JSONObject. Renaming this method, or the one below, breaks the
     * matching page task.
     */
    public void taskShowGarriraPickerView(JSONObject jsonObj) {
        if (pickerView != null) {
            pickerView.showPicker(getView());
        }
    }

    public void taskHideGarriraPickerView(JSONObject jsonObj) {
        if (pickerView != null) {
            pickerView.hidePickerView();
        }
    }

    protected void initSDK() {
        // Share SDK setup runs in every onCreate, before the plugins are registered. onDestroy
        // stops it again.
        ShareSDK.initSDK(getActivity(), "YOUR_SHARESDK_APP_KEY");
        //微信分享
        HashMap<String, Object> hashMap = new HashMap<>();
        // The platform entry is registered for the Wechat friends platform with the fields this
        // map supplies.
        hashMap.put("Id", "1");
        hashMap.put("SortId", "1");
        hashMap.put("AppId", "YOUR_WECHAT_APP_ID");
        hashMap.put("BypassApproval", "false");
        hashMap.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);
    }

    public String getTitleName() {
        return model.naviBarTitle;
    }

    public TitleView getTitleView() {
        return titleView;
    }

    @Override
    public void onViewAppear() {
        if (uiPlugin != null) {
            // The UI plugin is notified, then the primary plugin, with no veto between them.
            uiPlugin.onViewAppear();
        }
        if (taskPluginManager.getPrimaryPlugin() != null) {
            taskPluginManager.getPrimaryPlugin().onViewAppear();
        }
    }

    @Override
    public boolean onKeyBack(boolean isClickBackIcon) {
        JVWebView webView = getJvWebView();
        // The Back source samples at once, but only when no blank-screen check has run yet.
        blankScreenCheck(webView, BlankScreenDetector.ScreenSource.Back);
        boolean handled = false;
        Logger.b("onKeyBack", "------------------------Lufaxroot onKeyBack");
        // Back presses are handled in this order: close the guide, send the version-2 callback,
        // run the legacy callback, ask the UI plugin, ask the primary plugin, ask each plugin in
        // turn, and finally use the back-stack manager.
        if (fullScreenController != null && fullScreenController.dismiss()) {
            fullScreenController = null;
            handled = true;
        } else if (backCallbackModel != null && StringUtils.isNotEmpty(backCallbackModel.type)) {
            callbackToJS(backCallbackModel);
            handled = true;
        } else if (StringUtils.isNotEmpty(backCallback)) {
            callJs(backCallback);
            handled = true;
        } else {
            handled = uiPlugin != null && uiPlugin.onKeyBack(isClickBackIcon);
            if (!handled && taskPluginManager.getPrimaryPlugin() != null) {
                handled = taskPluginManager.getPrimaryPlugin().onKeyBack(isClickBackIcon);
            }
            if (!handled) {
                // The first plugin that returns true stops the loop.
                for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
                    handled = taskPlugin.onKeyBack(isClickBackIcon);
                    if (handled) {
                        break;
                    }
                }
            }
            if (!handled && getBackModel() != null) {
                handled = BackStackManager.handleBack(getActivity(), getBackModel());
            }
        }
        return handled;
    }

    @Override
    public boolean onNetChanged(int oldStatus, int newStatus) {
        // Same order as onKeyBack's plugin steps, but a network change that no plugin claims
        // returns false with no fallback.
        boolean handled = uiPlugin != null && uiPlugin.onNetChanged(oldStatus, newStatus);
        if (!handled && taskPluginManager.getPrimaryPlugin() != null) {
            handled = taskPluginManager.getPrimaryPlugin().onNetChanged(oldStatus, newStatus);
        }
        if (!handled) {
            for (H5TaskPlugin taskPlugin : taskPluginManager.getAllPlugins()) {
                handled = taskPlugin.onNetChanged(oldStatus, newStatus);
                if (handled) {
                    break;
                }
            }
        }
        return handled;
    }

    public void pushController(Fragment fragment, String backTag) {
        if (fragment != null) {
            // From the home screen, the fragment opens in a new root activity. Otherwise it is
            // pushed onto this fragment's own stack. A null fragment is ignored.
            if (RouteFacade.isPushControllerInHome(getActivity(), fragment)) {
                FragmentOption option = new FragmentOption(fragment, backTag);
                JumpRouter.with(getActivity()).option(option).to(RootControllerActivity.class);
            } else {
                FragmentOption option = new FragmentOption(fragment, backTag);
                JumpRouter.with(this).push(option);
            }
        }
    }

    @Override
    public void engineDidParseView(Object object) {
        // Only picker views parsed by the engine are kept, and they start hidden until the page
        // asks to show them.
        if (ArcherPickerView.class.isAssignableFrom(object.getClass())) {
            pickerView = (ArcherPickerView) object;
            pickerView.hidePickerView();
        }
    }

    @Override
    public void archerPickerConfirm(ArrayList selected, Object object) {
        ArcherPickerView view = (ArcherPickerView) object;
        if (view.model.callback != null) {
            // The selection list's toString forms the argument. For example, indexes 0 and 2 give
            // callback([0, 2]), which is a JS array literal for numeric items.
            final String js = new StringBuilder().append(view.model.callback).append("(").append(selected.toString()).append(")").toString();
            callJs(js);
        }
    }

    @Override
    public void archerPickerCancel(ArrayList selected, Object object) {
        ArcherPickerView view = (ArcherPickerView) object;
        if (view.model.cancelCallback != null) {
            // The cancel callback gets the current selection in the same list form.
            final String js = new StringBuilder().append(view.model.cancelCallback).append("(").append(selected.toString()).append(")").toString();
            callJs(js);
        }
    }

    @Override
    public PullToRefreshBase getPullToRefreshBase() {
        return super.getPullToRefreshBase();
    }

    public View getTopFloatButton() {
        return topButton;
    }

    /*
        JSBridge: AndroidBridge.jvWebViewDidCallFromJS(JSONObject.toString())，也可传入JSON数组
     */
    @Override
    @JavascriptInterface
    public void jvWebViewDidCallFromJS(final String object) {
        if (getActivity() != null) {
            // JavascriptInterface calls arrive off the UI thread, so handling moves to it. Calls
            // are dropped when the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Text in square brackets is treated as an array of tasks, handled in
                        // order. An exception stops the remaining items and is only logged.
                        if (object.startsWith("[") && object.endsWith("]")) {
                            JSONArray array = NBSJSONArrayInstrumentation.init(object);
                            JSONObject o;
                            for (int i = 0; i < array.length(); i++) {
                                o = array.getJSONObject(i);
                                jvWebViewDidCallFromJSImplement(o);
                            }
                        } else {
                            JSONObject json = NBSJSONObjectInstrumentation.init(object);
                            jvWebViewDidCallFromJSImplement(json);
                        }
                    } catch (Exception e) {
                        Logger.a("GarriraRootViewController", "Call from JS failed.", e);
                    }
                }
            });
        }
    }

    private void jvWebViewDidCallFromJSImplement(JSONObject o) {
        // Tasks are ignored while the fragment is being removed.
        if (isRemoving()) {
            return;
        }
        if (o == null) {
            return;
        }
        StringBuilder stackBuild = new StringBuilder(32);

        String moduleName = o.optString("module");
        String control = o.optString("task");

        if (StringUtils.isNotEmpty(moduleName)) {
            // A module without a registered plugin is looked up in the global registry and
            // registered on first use.
            H5TaskPlugin registeredPlugin = taskPluginManager.getPluginByModule(moduleName);
            if (registeredPlugin == null) {
                Class<? extends H5TaskPlugin> plugin = H5PluginRegistry.getPluginClass(moduleName);
                if (plugin != null) {
                    registerH5TaskPlugin(plugin);
                }
            }
        }

        boolean taskFlag = false;

        // Module dispatch needs a module name longer than one character.
        if (StringUtils.isNotEmpty(moduleName) && moduleName.length() > 1) {
            if (!taskFlag) {
                taskFlag = taskPluginManager.dispatch(getActivity(), moduleName, control, o);
                H5TaskPlugin plugin = taskPluginManager.getPluginByModule(moduleName);
                if (plugin != null) {
                    stackBuild.append(plugin.getClass().getSimpleName()).append(',');
                }
            }
        }

        if (!taskFlag) {
            H5TaskPlugin defaultPlugin = taskPluginManager.getDefaultPlugin();
            if (defaultPlugin != null) {
                taskFlag = taskPluginManager.dispatch(getActivity(), "__default__", control, o);
                stackBuild.append(defaultPlugin.getClass().getSimpleName()).append(',');
            }
        }

        if (!taskFlag) {
            // The reflective step calls a public method named "task" plus the camel-cased task
            // name that takes a JSONObject, like the picker methods above.
            taskFlag = ReflectUtility.invokeMethod(this, new Class[] {JSONObject.class}, "task" + JVUtility.camelCase(control), new Object[] {o});
            stackBuild.append("ReflectInvoke").append(',');
        }

        if (!taskFlag) {
            taskFlag = taskPluginManager.dispatch(getActivity(), "Common", control, o);
            stackBuild.append(CommonH5TaskPlugin.class.getSimpleName()).append(',');

            if (!taskFlag) {
                taskFlag = taskPluginManager.dispatch(getActivity(), "Util", control, o);
                stackBuild.append(UtilH5TaskPlugin.class.getSimpleName()).append(',');
            }
        }

        if (!taskFlag) {
            taskFlag = RouteFacade.taskParse(getActivity(), control, o);
            stackBuild.append("ComponentSender").append(',');
        }

        if (!taskFlag) {
            // On failure the trailing comma becomes ']' and every handler tried is logged. For
            // example, the list reads
            // ReflectInvoke,CommonH5TaskPlugin,UtilH5TaskPlugin,ComponentSender].
            stackBuild.setCharAt(stackBuild.length() - 1, ']');
            Logger.c("h5_task", "H5 task \"%s\", with model \"%s\", not handled in \"%s\"", control, moduleName, stackBuild);
        } else if (StringUtils.isNotEmpty(stackBuild)) {
            // On success only the last handler name is kept. For example,
            // ReflectInvoke,CommonH5TaskPlugin, becomes CommonH5TaskPlugin.
            stackBuild.deleteCharAt(stackBuild.length() - 1);
            int lastIndex = stackBuild.lastIndexOf(",");
            if (lastIndex >= 0) {
                stackBuild = stackBuild.delete(0, lastIndex + 1);
            }
            Logger.a("h5_task", "H5 task \"%s\", with model \"%s\", handled by \"%s\"", control, moduleName, stackBuild);
        }

        if (!taskFlag) {
            // The subclass hook runs only after every other handler has declined.
            subControllerJsCallBack(o);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the UI plugin, then the primary plugin. The superclass gets it only
        // when neither claims it.
        boolean handled = uiPlugin != null && uiPlugin.onActivityResult(requestCode, resultCode, data);
        if (!handled && taskPluginManager.getPrimaryPlugin() != null) {
            handled = taskPluginManager.getPrimaryPlugin().onActivityResult(requestCode, resultCode, data);
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int error, ResponseContext context) {
        // A custom context with error 1 is settled by whether the reset-password view is showing.
        // All other cases return false.
        if (context.isCustom() && error == 1) {
            return RouteFacade.isResetPwdView();
        }
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int error, ResponseContext context, boolean handled) {
        // DO NOTHING
    }

    public TaskManager getH5TaskPluginManager() {
        return taskPluginManager;
    }

    public H5UiPlugin getH5UiPlugin() {
        return uiPlugin;
    }

    public void setBackCallback(String backCallback) {
        this.backCallback = backCallback;
    }

    public void setBackCallbackV2(H5CallbackModel backCallbackModel) {
        this.backCallbackModel = backCallbackModel;
    }

    public GarriraRootVCModel getModel() {
        return model;
    }

    public CommonH5TaskPlugin getCommonH5TaskPlugin() {
        return commonTaskPlugin;
    }

    @Override
    public void callbackToJS(final H5CallbackModel jsModel) {
        // The callback is ignored when the activity is missing or finishing, and it runs on the UI
        // thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (jsModel != null) {
                            JSONObject extra = jsModel.extra;
                            if (extra != null) {
                                // Version-2 payloads change the task JSON in place. Later
                                // callbacks that use the same task JSON start from the fields
                                // written here.
                                if (H5Tracker.isVersion2(extra)) {
                                    if (jsModel.type != null) {
                                        extra.put("callbackId", jsModel.type);
                                    }
                                    if (jsModel.data == null) {
                                        jsModel.data = "";
                                    }
                                    JSONObject d = null;
                                    try {
                                        // Data is parsed as a JSON object, and empty data becomes
                                        // {}. For example, type cb1, data {"a":1} and callbackId
                                        // 500 give result {"a":1,"httpCode":"500"} with callbackId
                                        // cb1.
                                        if (jsModel.data != null && jsModel.data.trim().length() > 0) {
                                            d = NBSJSONObjectInstrumentation.init(jsModel.data);
                                        } else {
                                            d = new JSONObject();
                                        }
                                        if (StringUtils.isNotEmpty(jsModel.callbackId)){
                                            d.put("httpCode", jsModel.callbackId);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (d != null) {
                                        extra.put("result", d);
                                    } else {
                                        // Data that is not a JSON object, such as a plain error
                                        // message, is stored as a raw string result.
                                        extra.put("result", jsModel.data);
                                    }

                                    String json = !(extra instanceof JSONObject) ? extra.toString() : NBSJSONObjectInstrumentation.toString(extra);
                                    // The JSON text is Base64 encoded before it is placed between
                                    // the single quotes, so quotes inside the payload cannot end
                                    // the JS string.
                                    final String c = "window.Bridge.appCallback('" + Base64Codec.encode(json.getBytes(), 2) + "')";
                                    callJs(c);
                                    H5Tracker.trackProductIds(!(extra instanceof JSONObject) ? extra.toString() : NBSJSONObjectInstrumentation.toString(extra), getWebUrl());
                                } else if (jsModel.type != null) {
                                    // Non-version-2 callbacks insert the data unencoded between
                                    // single quotes, so the data must not contain a single quote.
                                    String c = "window." + jsModel.type + "('" + jsModel.data + "')";
                                    callJs(c);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public WebResourceResponse jvWebViewshouldInterceptRequest(WebView view, String url) {
        return  InterceptDelegate.getResponse(url);
    }
}
