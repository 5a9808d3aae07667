/*
 * Runs the app's launch screen: it drops duplicate launcher launches, waits for application
 * initialisation, loads startup data on a background thread and then routes to a full-screen ad,
 * the help page or HomeActivity before finishing. onCreate either starts loadStartupData at once
 * or registers for a local broadcast whose message 1 starts it. The worker thread loads home
 * caches, initialises components and calls initAppServices, then posts to uiHandler no earlier
 * than 500 ms after startTime. launchFromClick and startTime, set in onCreate, are read later by
 * the handler and the worker thread.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.config.AppConfigLoader;
import com.garrira.android.fullscreanad.FullScreanAdManager;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.push.PushController;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.AppUpgradeChecker;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.PatchUtil;
import com.garrira.android.util.ServerTimeUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.DeviceInfo;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.monitor.TimeMonitor;
import com.garrira.android.v2.app.api.DeviceIdApi;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.util.ChannelInfo;
import com.garrira.android.v2.app.finance.config.FinanceListHostConfigLoader;
import com.garrira.android.v2.app.finance.config.ProductSettingLoader;
import com.garrira.android.v2.app.other.home.HomeCacheManager;
import com.garrira.android.v2.app.other.home.ThreeTreeCacheManager;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import garrira.android.time.ServerTimeSource;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends GarriraBaseActivityV2 implements BroadcastManager.LocalListener {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * True only for an intent with ACTION_MAIN and CATEGORY_LAUNCHER; it gates both the
     * duplicate-launch check and the full-screen ad path.
     */
    private boolean launchFromClick = false;
    /**
     * Wall-clock time in milliseconds recorded in onCreate; loadStartupData measures the 500 ms
     * minimum stay from it.
     */
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "isTaskRoot=" + isTaskRoot() + ",topActivity=" + GlobalApp.topActivity);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                launchFromClick = true;      // 由点击桌面图标启动
            }
        }

        // A launcher launch that is not the task root, once the app has launched, means other
        // activities already sit below in this task, so this extra copy finishes at once and skips
        // the rest of startup; isAppLaunched is set by uiHandler.
        if (launchFromClick && !isTaskRoot() && GlobalApp.isAppLaunched) {
            finish();
            Logger.info(TAG, "WelcomeActivity finish!");
            return;
        }

        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", 0L);
        Logger.debug("time", "WelcomeActivity onCreate....start");
        // 去掉Activity切换动画效果
        overridePendingTransition(R.anim.null_anim, 0);
        Logger.info(TAG, "launchFromClick = " + launchFromClick);

        // When initialisation is still running, loading waits for the local broadcast handled in
        // onLocalBroadcast, and the listener is released again in onDestroy.
        if (GarriraApplication.isInitComplete()) {
            loadStartupData();
        } else {
            // 注册监听程序初始化完毕的事件
            BroadcastManager.getInstance(this).registerLocalListener(this, true);
        }

        startTime = System.currentTimeMillis();

        // 检测消息通知开关配置数据
        // 无需等待程序初始化完毕
        PushController.getInstance().checkNotificationSwitchForLegacy();
    }

    /**
     * 启动数据加载完成后跳转到全屏广告、引导页或首页
     */
    Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // the main thread, so this runs on the UI thread even though loadStartupData sends from a
        // worker thread.
        @Override
        public void handleMessage(Message msg) {
            // Setting this before routing is what makes later launcher taps hit the early finish
            // in onCreate.
            GlobalApp.isAppLaunched = true;
            // The ad is shown only for launcher launches and only when the ad manager reports it
            // both enabled and ready; otherwise the version check decides between the help page
            // and home.
            if (launchFromClick && FullScreanAdManager.getInstance().isAdEnabled() && FullScreanAdManager.getInstance().isAdReady()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_launch_click", true);

                HomeJumpBuilder.create(WelcomeActivity.this)
                        .setTab(NaviTab.NOT_CHANGE)
                        .setBundle(bundle)
                        .setUrl("garrira://fullscreanad")
                        .go();

                finish();
            } else {
                String currentVersion = SharedPrefsHelper.getInstance().getStringOrDefault("current_app_version", "");

                // The stored version is compared with the running one and overwritten before the
                // help page starts, so the help page appears once per version change: an empty
                // stored value gives app_status new_install, any other differing value gives
                // update.
                if (!currentVersion.equals(DeviceUtils2.getAppVersion())) {
                    SharedPrefsHelper.getInstance().saveString("current_app_version", DeviceUtils2.getAppVersion());
                    Intent intent = new Intent(WelcomeActivity.this, UserHelpActivity.class);

                    if (StringUtils.isEmpty(currentVersion)) {
                        intent.putExtra("app_status", "new_install");
                    } else {
                        intent.putExtra("app_status", "update");
                    }

                    IntentUtils.start2(WelcomeActivity.this, intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_launch_click", launchFromClick);
                    // An unchanged version goes straight to HomeActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, passing on whether this was a launcher launch.
                    JumpRouter.with(WelcomeActivity.this)
                            .withBundle(bundle).start(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    EventTracker.trackAction("welcome", "startHomeActivity", null);
                }

                // Both non-ad branches finish, so the welcome screen does not stay under the next
                // screen.
                finish();
            }
        }

    };

    /**
     * Runs on the worker thread started by loadStartupData; the response callbacks registered here
     * are not waited for before uiHandler routes onward.
     */
    private void initAppServices() {
        //同步服务器时间
        ServerTimeSource.getInstance().sync();

        String mobileSerial;
        // 从持久化存储中读取
        if (StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("mobileSerial"))) {
            mobileSerial = DensityUtil.getDeviceSerial(GarriraApplication.getApp());
            SharedPrefsHelper.getInstance().saveString("mobileSerial", mobileSerial);
        } else {
            mobileSerial = SharedPrefsHelper.getInstance().getString2("mobileSerial");
        }
        Logger.debug(TAG, "mobileSerial = " + mobileSerial);

        GarriraApplication.user.setIdentity(mobileSerial);
        AppStateCache.getInstance().put(AppStateCache.AppKey.localIPAddress, DeviceInfo.getLocalIp());

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileToken", mobileSerial);
        params.put("deviceType", "2");
        // The description becomes {"market":"<channel>","appVersion":"<version>"} with the two
        // values inserted as given.
        params.put("deviceDescription",
                String.format("{\"market\":\"%s\",\"appVersion\":\"%s\"}", ChannelInfo.getChannel(), DeviceUtils2.getAppVersion()));

        CommonApi.submitForm(params, new ResponseCallback() {
            @Override
            public void callback(String uri, String data, NetResponse response) {
                if (response.getErrorCode() == -101) {
                }
            }
        });

        String deviceId = DeviceIdUtil.getStoredDeviceId();
        // A device id is requested only while none is stored, so a failed request is tried again
        // on the next launch.
        if (deviceId == null || "".equals(deviceId)) {
            // 请求换取 deviceId,会在响应中把 deviceId 持久化存储
            ApiClient.requestAt(UrlBuilder.apiBase, DeviceIdApi.class).enqueue(new ResponseCallback() {
                @Override
                public void callback(String uri, String data, NetResponse response) {
                    // A null body or error code -101 leaves the stored id untouched.
                    if (data == null || response.getErrorCode() == -101) {
                        return;
                    }
                    Logger.debug(TAG, "uuid = " + data);
                    try {
                        JSONObject job = NBSJSONObjectInstrumentation.init(data);
                        String deviceUuid = job.getString("deviceId");
                        // Rechecking under the lock on the helper singleton means that of two
                        // responses handled here, the second finds the first one's id and leaves
                        // it in place.
                        synchronized (SharedPrefsHelper.getInstance()) {
                            // double-check 防止并发
                            String v = DeviceIdUtil.getStoredDeviceId();
                            if (v == null || "".equals(v)) {
                                // device_uuid 持久化存储
                                DeviceIdUtil.storeDeviceId(deviceUuid);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks deviceId is only printed, leaving no id
                        // stored.
                        e.printStackTrace();
                    }
                }
            });
        }

        // 加载参数配置
        AppConfigLoader.loadAppConfig(WelcomeActivity.this, null);
        AppConfigLoader.updateAddressData(WelcomeActivity.this, null);

        AppUpgradeChecker.checkUpgrade(null, null, false, false);

        // 检测补丁更新
        PatchUtil.checkPatchUpdate(this);

        // 统计应用启动
        EventTracker.trackEvent("K1009", "start", (Map<String, String>) null);

        // load product setting
        ProductSettingLoader.loadSettings();

        FinanceListHostConfigLoader.load();

        // fetch fullscreanad config
        FullScreanAdManager.getInstance().fetchAdConfig();

        // fetch server time
        ServerTimeUtil.fetchServerTime();

    }


    @Override
    protected String getScreenName() {
        // Yields "WelcomeActivity", the class name without its package.
        return getClass().getSimpleName();
    }

    @Override
    protected void initViews() {
        // The splash image is the window background; no content view is set for this screen.
        getWindow().setBackgroundDrawableResource(R.drawable.welcome_scale);
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called with false, the counterpart of the true registration made in onCreate.
        BroadcastManager.getInstance(this).registerLocalListener(this, false);
    }

    @Override
    public boolean onKeyBack(boolean isKeyDown) {
        // Returns true without deferring to the base class, so back is consumed while the welcome
        // screen waits to route.
        return true;
    }

    @Override
    public boolean onLocalBroadcast(int msg, Bundle data) {
        boolean handled = true;

        // Message 1 starts loading; any other message is reported as unhandled by returning false.
        switch (msg) {
            case 1:
                loadStartupData();
                break;

            default:
                handled = false;
        }

        return handled;
    }

    /**
     * 后台加载启动数据，至少停留500ms后再跳转
     */
    public void loadStartupData() {

        // Each call starts a new thread off the UI thread; routing comes back through uiHandler.
        new Thread() {
            @Override
            public void run() {
                TimeMonitor.step("tag_start_up", "welcome#resume");

                // Both cache loads store whatever model their listener receives back into the same
                // manager; the updated flag is not checked.
                HomeCacheManager.getInstance().loadHomeData(new HomeCacheManager.ResultListener() {
                    @Override
                    public void onResult(boolean updated, HomeJsonDataModel jsonDataModel) {
                        HomeCacheManager.getInstance().setHomeData(jsonDataModel);
                    }
                });

                ThreeTreeCacheManager.getInstance().loadThreeTree(new ThreeTreeCacheManager.ResultListener() {
                    @Override
                    public void onResult(boolean updated, HomeThreeTreeDataModel threeTreeDataModel) {
                        ThreeTreeCacheManager.getInstance().setTreeData(threeTreeDataModel);
                    }
                });

                ComponentInitializer.init(GarriraApplication.getApp());

                initAppServices();

                TimeMonitor.stop("tag_start_up", "welcome#resume");

                // Example: with startTime 1000 and cur 1300, the message is posted after 500 -
                // 1300 + 1000 = 200 ms, so routing happens at 1500; at cur 1600 it is sent at
                // once.
                long cur = System.currentTimeMillis();
                if (cur - startTime >= 500) {
                    uiHandler.sendEmptyMessage(0);
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.sendEmptyMessage(0);
                        }
                    }, (500 - cur + startTime));
                }
            }
        }.start();
    }
}
