/*
 * Performs process startup for the application across the main thread and two background threads.
 * onCreate registers a foreground/background observer, applies the debug config and, in the main
 * process only, runs initApp. initApp starts the hybrid resource thread first, does the setup that
 * runs on the main thread, then starts a second thread for initAppAsync. Each background thread
 * sets its own volatile flag when done and calls notifyInitCompleteIfNeed, so the local broadcast
 * goes out once both flags are set. onLowMemory reports the stacks of running threads.
 */
package com.garrira.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.image.ImageDisplayer;
import com.garrira.android.account.AppNameConfig;
import com.garrira.android.account.UserSession;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.AppStateCache.AppKey;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.cat.CatConfig;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.exception.HybridInitException;
import com.garrira.android.fullscreanad.FullScreanAdManager;
import com.garrira.android.game.GameInfo;
import com.garrira.android.lixianbao.LiXianBaoService;
import com.garrira.android.observer.ObserverHubRegistry;
import com.garrira.android.push.PushController;
import com.garrira.android.router.Router;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.AppExitHelper;
import com.garrira.android.util.CertificateTrustManager;
import com.garrira.android.util.CrashHandler;
import com.garrira.android.util.DexLoaderHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.ProcessUtil;
import com.garrira.android.util.UserOpLogger;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.monitor.TimeMonitor;
import com.garrira.android.v2.app.api.entity.other.LuGlobalDataModel;
import com.garrira.android.common.action.ActionDispatcher;
import com.garrira.android.v2.app.club.bridge.ClubFacade;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.util.H5PluginRegistry;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.app.other.debug.DebugOverlay;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetSession;
import com.garrira.android.v2.base.net.NetworkClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.fund.FundModuleInit;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.garrira.android.v2.privateequity.PrivateEquityModuleInitializer;
import com.garrira.android.stock.StockComponent;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import service.garrira.location.LocationManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jv.util.SizeUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class GarriraApplicationDelegate {

    /**
     * Log tag taken from the application class name.
     */
    private static final String TAG = GarriraApplication.class.getSimpleName();

    private GarriraApplication application;
    /**
     * Written by the two startup threads and read through isInitComplete; volatile so a write on
     * one thread is seen by the others.
     */
    private static volatile boolean isAsyncInitAppComplete = false;
    private static volatile boolean isAsyncInitHybirdComplete = false;
    /**
     * True only after both background tasks have ended, including a hybrid init that failed.
     */
    public static synchronized boolean isInitComplete() {
        return isAsyncInitAppComplete && isAsyncInitHybirdComplete;
    }

    /**
     * Remaining retries for initGlobalInfo; with 3, at most one initial request plus three retries
     * are sent.
     */
    private int retryCount = 3;

    public void onCreate(GarriraApplication application) {
        this.application = application;
        // Registered before the early return below, so the observer is installed even in the
        // secondary dex process.
        registerForeground2BackgroundObserver();

        DebugOverlay.reset();

        // A process started only for manual dex loading skips all remaining startup.
        if (BuildConfig.isManualDexSplitOpen && DexLoaderHelper.isSecondDexProcess(application)) {
            return;
        }

        Logger.debug("time", "Application OnCreate... start");

        DebugConfig.init();

        TimeMonitor.start("tag_start_up", "START");
        // Other processes get the debug config and timing start but none of the app setup.
        if (ProcessUtil.isMainProcess()) {
            TimeMonitor.step("tag_start_up", "initApp");
            initApp();
            TimeMonitor.step("tag_start_up", "initApp");
        }
    }

    /**
     * 在initHybird与initApp两个线程任务都完成时，发一条广播通知
     */
    private void notifyInitCompleteIfNeed() {
        // Each background thread calls this after setting its own flag, so the thread that
        // finishes second sees both flags set and sends local broadcast 1 with an empty bundle.
        if (isInitComplete()) {
            Bundle bundle = Bundle.EMPTY;
            BroadcastManager.getInstance(application).sendLocalBroadcast(1, bundle);
        }
    }

    private void registerModule(){
        // Called from initApp on the main thread, before the jump page routes are registered.
        ComponentInitializer.register(new InsuranceComponent());
        ComponentInitializer.register(new StockComponent());
        ComponentInitializer.register(new FundModuleInit());
        ComponentInitializer.register(new PrivateEquityModuleInitializer());
    }

    private void registerFacade(){
        // Each facade becomes an EventBus2 target; ActionDispatcher registers after them.
        EventBus2.getInstance().registerTarget(new FinanceAppFacade());
        EventBus2.getInstance().registerTarget(new ClubFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new MyAccountFacade());
        ActionDispatcher.register();
    }

    private void initApp() {
        // Started first so the hybrid resources load in parallel with the main-thread setup below.
        asyncInitHybird();
        Logger.debug("time", "Application initApp... start");

        BroadcastManager.getInstance(application).setMergeCallback(application);

        BackStackManager.init();
        ImageDisplayer.initialize(application);

        // Network and local broadcast receivers are switched on before NetworkClient is started.
        BroadcastManager.getInstance(application).toggleNetReceiver(true);
        BroadcastManager.getInstance(application).toggleLocalBroadcast(true);

        EventTracker.trackEvent();
        EventTracker.trackEvent("launch", UserSession.getLoginType());
        logWebViewVersion();

        AppContextHelper.init(application);
        UserOpLogger.getInstance();
        FragmentOption.setDefaultAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
        // NetworkClient gets the application context and is started before location, push, modules
        // and routes are set up.
        NetworkClient.init(application.getApplicationContext());
        NetworkClient.start();

        LocationManager.getInstance().requestLocation(true);

        PushController.getInstance().initPush(application.getApplicationContext());

        registerModule();//注册模块
        registerFacade();//注册Facade
        // Page routes of type JUMPAGE are collected with no filter and handed to JumpRouter.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        CatConfig.refresh();
        PdfDownloadUtil.clearCache();
        // Setup that need not block the main thread runs here. The app flag is set only after
        // initAppAsync returns without throwing, so an exception in it leaves isInitComplete
        // false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TimeMonitor.step("tag_start_up", "initAppAsync");
                initAppAsync();
                TimeMonitor.step("tag_start_up", "initAppAsync");

                isAsyncInitAppComplete = true;
                notifyInitCompleteIfNeed();
            }
        }).start();
    }

    private void logWebViewVersion() {
        Map<String, Object> extra = new HashMap<>();
        // Records the system WebView version as an extra on a launch event.
        extra.put("systemWebViewVersion", DeviceUtils2.getWebViewVersion(application));
        EventTracker.trackEvent("launch", "systemWebViewVersion", extra);
    }

    private void initAppAsync() {
        Logger.debug("time", "Application initAppAsync... start");
        // The global info request is issued first; its callbacks arrive later and do not hold up
        // the steps below.
        initGlobalInfo();

        // The same call is made at the start of the hybrid thread.
        CertificateTrustManager.getInstance();

        H5PluginRegistry.registerPlugins();

        GlobalApp.mGameInfo = new GameInfo();

        // The crash parser is attached before CrashHandler is initialized, so it applies only if
        // the default handler at this moment is an ExceptionReporter.
        setGAUncaughtExceptionParser();

        initCrashHandler();

        initScreenSize();

        initInviteFriendParams();

        // The icon font is read from assets on this background thread and kept in
        // GlobalApp.iconFont.
        GlobalApp.iconFont = Typeface.createFromAsset(application.getResources().getAssets(), "iconfont/iconfont2.ttf");
        UpdateHelper.migrateLegacyData();
        //初始化统计
        AnalyticsTracker.initialize(application);
        // On an emulator, an analytics event carrying the device name is sent once per start.
        if(DensityUtil.isEmulator(application)){
            AnalyticsTracker.sendEvent("模拟器监测","是", Build.DEVICE,null);
        }
        SizeUtility.init(application);
        //广告
        FullScreanAdManager.getInstance().refreshAds();
        //注册jsBridge
        JsBridge.register();
        //注册路由
        Router.register(RouteTable.findRoutes(RouteType.ROUTER, null), true);
        Logger.debug("time", "Application initAppAsync... end");
        // Started after routes and the JS bridge are registered; NetSession.prepare runs last.
        LiXianBaoService.start();
        NetSession.prepare();
        Logger.debug("time", "Application initAppAsync... end");
    }

    private void registerForeground2BackgroundObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Counts started minus stopped activities, and foregroundNotified limits the
                // foreground event to one per visible period. Example: A starts (count 1, dispatch
                // 1 with false), B starts (2), A stops (1), B stops (0, dispatch 1 with true and
                // the flag resets).
                private boolean foregroundNotified = false;
                private int activityCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (!foregroundNotified) {
                        foregroundNotified = true;
                        ObserverHubRegistry.getComponentHub().dispatch(1, false);
                    }
                    activityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Sent on every resume, not only when the app enters the foreground.
                    ObserverHubRegistry.getComponentHub().dispatch(2, null);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    // A count below one means no started activity remains, which is dispatched as
                    // going to the background.
                    if (activityCount < 1) {
                        foregroundNotified = false;
                        ObserverHubRegistry.getComponentHub().dispatch(1, true);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    private void initGlobalInfo() {

        LoadingOptions options = new LoadingOptions();
        // The request uses disabled loading options; both outcomes cast the model to
        // LuGlobalDataModel.
        options.setEnabled(false);
        CommonApi.fetchGlobalInfo(UrlBuilder.buildParams(""), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((LuGlobalDataModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((LuGlobalDataModel) model, info);
            }

            public void handleSuccess(LuGlobalDataModel model, ResponseInfo info) {
                if (model != null) {
                    AppNameConfig acfg = new AppNameConfig();
                    // The raw JSON of the response is wrapped in AppNameConfig and cached as
                    // globalInfo; a null model leaves the cache unchanged.
                    acfg.setConfigJson(model.getRawJsonString());
                    AppStateCache.getInstance().put(AppKey.globalInfo, acfg);
                }
            }

            public void handleFailure(LuGlobalDataModel model, ResponseInfo info) {
                // Each failure uses one retry and schedules a new request through runOnUiThread
                // with a 5000 ms argument. Starting from 3, the fourth failure finds the count at
                // zero and is ignored.
                if (retryCount > 0) {
//                  后台延后重试次数
                    retryCount--;
                    GlobalApp.getApp().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initGlobalInfo();
                        }
                    }, 5000l);
                }
            }
        });
    }

    private void asyncInitHybird() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TimeMonitor.step("tag_start_up", "syncInitHybird");
                try {
                    CertificateTrustManager.getInstance();
                    // A HybridInitException exits the app on the UI thread; other exceptions are
                    // not caught here, but the finally block still marks the hybrid task complete.
                    HybridUpdateManager.getInstance().initHybridResources(application);

                } catch (HybridInitException e) {
                    application.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted with a zero delay argument so the exit runs on the UI thread.
                            AppExitHelper.exitApp(null, true);
                        }
                    }, 0l);
                } finally {
                    //用于判断App全局初始化完成状态
                    isAsyncInitHybirdComplete = true;
                    // The flag is set even after a failure, so completion means the hybrid attempt
                    // ended, not that it succeeded.
                    notifyInitCompleteIfNeed();
                }
                TimeMonitor.step("tag_start_up", "syncInitHybird");
            }
        }).start();
    }

    private void initCrashHandler() {
        // Installed after the analytics exception parser has been attached.
        CrashHandler.getInstance().init(application);
        if (DebugConfig.crashLogEnabled) {
        }
    }

    private void initScreenSize() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            Display display = mWindowManager.getDefaultDisplay();
            int heightPixels = 0;
            // getRealMetrics exists from API 17 and reports the full display size; older versions
            // call the hidden getRawHeight method by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);
                heightPixels = dm.heightPixels;
            } else {
                Method method = Display.class.getMethod("getRawHeight");
                heightPixels = (Integer) method.invoke(display);
            }
            // A height of zero falls back to DensityUtil.getScreenHeight, as does any exception
            // below.
            if (heightPixels > 0) {
                AppStateCache.getInstance().put(AppKey.screenHeightWithNaviBar, heightPixels);
            } else {
                AppStateCache.getInstance().put(AppKey.screenHeightWithNaviBar, DensityUtil.getScreenHeight());
            }

            // 24dp is used when the system status_bar_height dimension is not found, which
            // getIdentifier reports as 0.
            int statusBarHeight = DensityUtil.dp2px(24.0f);
            int resourceId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = application.getResources().getDimensionPixelSize(resourceId);
            }
            AppStateCache.getInstance().put(AppKey.statusBarHeight, statusBarHeight);
        } catch (Exception e) {
            // On exception only the fallback screen height is stored; statusBarHeight is not
            // written.
            AppStateCache.getInstance().put(AppKey.screenHeightWithNaviBar, DensityUtil.getScreenHeight());
            e.printStackTrace();
        }
    }

    private void initInviteFriendParams() {
        // Clears cached invitation and share data on every start by storing zero times and an
        // empty string.
        SharedPrefsHelper.getInstance().saveLong("INVITATION_KEY_CACHE_START", 0l);
        SharedPrefsHelper.getInstance().saveString("KEY_SHARE_DATA", "");
        SharedPrefsHelper.getInstance().saveLong("KEY_SHARE_DATA_START_TIME", 0l);
    }

    private void setGAUncaughtExceptionParser() {
        Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Acts only when the current default handler is an ExceptionReporter; otherwise nothing
        // changes.
        if (defaultUEH instanceof ExceptionReporter) {
            ((ExceptionReporter) defaultUEH).setExceptionParser(new AppCrashConfig(3, 5, 1));
        }
    }

    public void onLowMemory() {
        try {
            // activeCount is an estimate for the current thread's group, while the stack map
            // covers all live threads.
            int threadCount = Thread.activeCount();
            Map<String, Object> map = new HashMap<>();
            map.put("t_count", threadCount);

            JSONArray array = new JSONArray();
            java.util.Map<java.lang.Thread, java.lang.StackTraceElement[]> ts = Thread.getAllStackTraces();
            for (java.util.Map.Entry<java.lang.Thread, java.lang.StackTraceElement[]> etr : ts.entrySet()) {
                // 过滤系统级别的线程
                if ("system".equals(etr.getKey().getThreadGroup().getName())){
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("name", etr.getKey().getName());
                JSONArray stacks = new JSONArray();
                for (java.lang.StackTraceElement e : etr.getValue()) {
                    stacks.put(e.toString());
                }
                obj.put("stacks", stacks);
                array.put(obj);
            }
            map.put("t_stacks", array);

            // Sent as oom_analyze with the count and stacks; any Exception while building the
            // report is swallowed.
            EventTracker.trackEvent("oom_analyze", "onLowMemory", map);
        } catch (Exception e) {
            // eat the ex
        }
    }

}
