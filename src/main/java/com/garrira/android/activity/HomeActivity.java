/*
 * Hosts the four-tab home screen. initFragments maps each NaviTab code to a fragment, hands the
 * map to a TabNavigator that swaps fragments into the container, and wires a BottomBar whose items
 * report clicks to that navigator. onTabChanged then keeps the bar selection in step. Jump
 * requests arrive as a parcelable under "KEY_JUMP", in the saved state on create and in the stored
 * intent's extras on each post-resume, and either switch tab, exit the app or route an inner jump.
 * The resumed flag, set in onPostResume and cleared in onPause, gates updateAnyDoor; update
 * checks, network sync, the back-press exit window and device tracking hang off the other
 * lifecycle callbacks.
 */
package com.garrira.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.UserSession;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.BroadcastManager;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.entity.AppUpdateResponse.AppUpdateInfo;
import com.garrira.android.myaccount.ui.MyAccountFragment;
import com.garrira.android.navi.BottomBar;
import com.garrira.android.navi.NaviItem;
import com.garrira.android.navi.TabClickListener;
import com.garrira.android.navi.TabNavigator;
import com.garrira.android.push.PushController;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.update.UpdateDialog;
import com.garrira.android.util.AppExitHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.anydoor.AnyDoorHelper;
import com.garrira.android.util.crash.CrashReporter;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StatusBars;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.util.tracking.Analytics;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.util.tracking.LocationService;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.discovery.ui.fragment.DiscoveryFragment;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.util.UpdateManager2;
import com.garrira.android.v2.app.other.home.HomeNoticeManager;
import com.garrira.android.v2.app.other.ui.fragment.HomeFragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.storage.SecurityUtil;
import com.garrira.android.v2.base.listener.HomeTabListener;
import com.garrira.android.v2.base.net.NetworkSync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.anydoor.PAAnydoor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import garrira.android.startup.StartupState;

public class HomeActivity extends GarriraBaseActivityV2 implements TabNavigator.TabChangeListener,
        HybridUpdateManager.UpdateCallback, EventReporter.ResultCallback {

    /**
     * Written by onTabChanged with the index of the tab just shown.
     */
    private int currentTab;
    private TabNavigator tabAdapter;
    private BottomBar bottomBar;
    private Handler handler;
    /**
     * Created and started only when onResult reports success; onResume and onStop touch it only
     * while anyDoorEnabled is true, so they never reach it while it is still null.
     */
    private LocationService anyDoorHelper;
    /**
     * Set when the launch intent carries extra_key_launch_click; the first window focus clears it
     * after scheduling the login redirect, so that redirect is posted once per activity instance.
     */
    private boolean launchClickFlag = false;
    /**
     * True from onPostResume until onPause; updateAnyDoor returns immediately while it is false.
     */
    private boolean resumed = false;
    private boolean anyDoorEnabled = false;
    /**
     * Keys are NaviTab codes; the same map instance is passed to TabNavigator, which does the
     * fragment switching.
     */
    private Map<Integer, HomeTabListener> fragmentMap = new HashMap<Integer, HomeTabListener>();

    /**
     * nanoTime of the last back press that showed the exit hint, the start of the window in which
     * a second press exits.
     */
    private long lastBackPressTime = 0;

    /**
     * Converts a numeric tab code to its NaviTab through NaviTab.fromCode.
     */
    public static NaviTab getJumpEnum(int flag) {
        return NaviTab.fromCode(flag);
    }

    /**
     * Launches from GarriraApplication.topActivity, then logs the requested tab.
     */
    public static void goHome(NaviTab tab) {
        HomeJumpBuilder.create(GarriraApplication.topActivity)
                .setTab(tab)
                .launch();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tabEnum", tab);
        EventTracker.logEvent("homeActivity", "goHome", map);
    }

    /**
     * Shown from onCreate only when SecurityUtil.checkSign fails. Both tapping the address and
     * pressing the single button call System.exit(0), so the dialog offers no way back into the
     * app.
     */
    private void showDownloadDialog() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请去官网（");
        // start and end bracket exactly the appended address, so only that text carries the
        // ClickableSpan; with SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge later stays
        // outside it.
        int start = ssb.length();
        String url = "https://www.app-site.example";
        ssb.append(url);
        int end = ssb.length();
        ssb.append(")下载正版app！");
        final Activity activity = this;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSEventTraceEngine.onClickEventEnter(widget, this);
                // The browser intent is dispatched before System.exit ends the process.
                IntentUtils.openUrl(activity, "https://www.app-site.example");
                System.exit(0);
                NBSEventTraceEngine.onClickEventExit();
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertHelper.newBuilder(this)
                .setMessage(ssb)
                .setButtons((CharSequence) "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder b, int whichButton) {
                        System.exit(0);
                    }
                })
                .setLinkEnabled(true)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("time", "HomeActivity onCreate... start");

        BroadcastManager.getInstance(this).toggleNetReceiver(true);
        // Bound to the main looper, so the delayed anyDoor retry and the login redirect run on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Stored so that onPostResume also applies a jump carried by the intent that started the
        // activity.
        mNewIntent = getIntent();

        StartupState.getInstance().init(StartupState.getInstance().enabled ? null : this);

        if (StartupState.getInstance().enabled) {
            EventReporter.reportDeviceInfo(this);
        }

        setContentView(R.layout.bottom_navi_activity);

        getWindow().setBackgroundDrawable(null);

        bottomBar = (BottomBar) findViewById(R.id.bottombar);

        Intent intent = getIntent();
        // getExtras can be null, so the launch-click flag is read only when there is a bundle.
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            if (bundle.getBoolean("extra_key_launch_click", false)) {
                launchClickFlag = true;
            }
        }

        // Home notices are enabled only for launches that carried the launch-click extra.
        HomeNoticeManager.getInstance().setEnabled(launchClickFlag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBars.setTranslucentStatusBar(getWindow());
        }

        // Must run before handleJumpModel and before any anyDoor callback, because both read
        // tabAdapter.
        initFragments();

        // check user state for any door when initialize activity
        AnyDoorHelper.checkUserState(this, new AnyDoorHelper.OnReadyListener() {
            @Override
            public void onReady() {
                AnyDoorHelper.initAnydoor(HomeActivity.this);
                updateAnyDoor();
            }
        });

        CrashReporter.initAgent(this);

        BroadcastManager.getInstance(this).registerNetListener(this, true);

        NetworkSync.sync();

        Logger.log("time", "HomeActivity onCreate... end");

        // Only the saved-state bundle is used here; on a fresh start it is null and nothing
        // happens, and the intent's jump is applied later in onPostResume.
        handleJumpModel(savedInstanceState);

        if (!SecurityUtil.checkSign(this)) {
            showDownloadDialog();
        }

        trackBaseInfo();
    }

    /**
     * Gives the bar's last measured height, which is 0 before the first layout pass and also when
     * the bar is missing.
     */
    public int getBottomBarHeight() {
        if (bottomBar != null) {
            return bottomBar.getMeasuredHeight();
        }

        return 0;
    }

    /**
     * Runs only when the base class did not consume the key and no fragment is on the back stack.
     * Example: a press 5 s after the previous hint gives toSeconds 5 >= 3, so the hint shows and
     * the time is stored; a press 2.9 s later truncates to 2, so the app exits.
     */
    @Override
    public boolean onKeyBack(boolean finish) {
        boolean hasProcessedByParent = super.onKeyBack(finish);

        if (!hasProcessedByParent) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() == 0) {
                long currentBackPressTime = System.nanoTime();
                long interval = currentBackPressTime - lastBackPressTime;
                if (TimeUnit.NANOSECONDS.toSeconds(interval) >= 3) {
                    Toasts.showExitHint();
                    lastBackPressTime = currentBackPressTime;
                } else {
                    AppExitHelper.exitApp(this, false);
                }

                hasProcessedByParent = true;
            }
        }

        return hasProcessedByParent;
    }

    /**
     * HomeFragment alone receives the launch intent's extras as its arguments; the other three
     * tabs start with none.
     */
    private void initFragments() {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(getIntent().getExtras());

        fragmentMap.put(NaviTab.NAVI_MAIN.getCode(), homeFragment);
        fragmentMap.put(NaviTab.NAVI_INVEST.getCode(), new FinanceHomeFragment());
        fragmentMap.put(NaviTab.NAVI_DISCOVERY.getCode(), new DiscoveryFragment());
        fragmentMap.put(NaviTab.NAVI_ACCOUNT.getCode(), new MyAccountFragment());

        tabAdapter = new TabNavigator(this, fragmentMap, R.id.tab_fragment_container, this);

        initBottomBar(tabAdapter);
    }

    @Override
    public BaseFragment2 getCurrentFragment() {
        Fragment currentFragment = FragmentExchanger.getTopFragment(getSupportFragmentManager());
        if (currentFragment instanceof BaseFragment2) {
            return (BaseFragment2) currentFragment;
        }

        return super.getCurrentFragment();
    }

    private void initBottomBar(TabClickListener tabClickListener) {
        // The two arrays are indexed in parallel. Item i gets index i, its normal and pressed
        // text, and the same click listener, the TabNavigator; the bar then starts on item 0.
        int[] selectedResIds = {R.string.bottom_home_press, R.string.bottom_finance_press, R.string.bottom_member_press, R.string.bottom_account_press};
        int[] normalResIds = {R.string.bottom_home_normal, R.string.bottom_finance_normal, R.string.bottom_member_normal, R.string.bottom_account_normal};
        ArrayList<NaviItem> itemList = new ArrayList<NaviItem>(selectedResIds.length);
        for (int i = 0, size = selectedResIds.length; i < size; i++) {
            NaviItem naviItem = new NaviItem();
            naviItem.setIndex(i);
            naviItem.setNormalText(normalResIds[i]);
            naviItem.setSelectedText(selectedResIds[i]);
            naviItem.setTabClickListener(tabClickListener);
            itemList.add(naviItem);
        }
        bottomBar.setItemsIconResource(itemList);
        bottomBar.selectTab(0);
    }

    @Override
    public void onTabChanged(int oldTab, int newTab) {
        // Called by TabNavigator after a switch; anyDoor visibility is refreshed before the bar
        // highlights newTab.
        currentTab = newTab;

        updateAnyDoor();

        bottomBar.selectTab(newTab);

    }

    /**
     * Decides anyDoor visibility from the tab and the helper's static state. If no response has
     * arrived and no request is running, it re-checks after 500 ms; that check's onReady calls
     * this method again, so retries repeat while the activity is resumed on tab 0. Once a response
     * exists, the widget is shown and centred for a logged-in user flagged isFinanceUser, or for a
     * logged-out user when AnyDoorHelper.isLoggedIn is set; every other case hides it.
     */
    private void updateAnyDoor() {
        if (!resumed) {
            return;
        }
        //only config anyDoor visible in main tab
        if (tabAdapter.getCurrentTab() != 0) {
            PAAnydoor.getInstance().setAnyDoorVisible(false);
            return;
        }

        if (!AnyDoorHelper.isResponseReceived) {
            if (!AnyDoorHelper.isRequesting) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnyDoorHelper.checkUserState(HomeActivity.this, new AnyDoorHelper.OnReadyListener() {
                            @Override
                            public void onReady() {
                                AnyDoorHelper.initAnydoor(HomeActivity.this);
                                updateAnyDoor();
                            }
                        });
                    }
                }, 500L);
            }
        } else {
            if ((GarriraApplication.user.isLoggedIn() && AnyDoorHelper.isFinanceUser) ||
                    (!GarriraApplication.user.isLoggedIn() && AnyDoorHelper.isLoggedIn)
                    ) {
                PAAnydoor.getInstance().setAnyDoorVisible(true);
                PAAnydoor.getInstance().switchToCenterScreen();
            } else {
                PAAnydoor.getInstance().setAnyDoorVisible(false);
            }
        }


    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so an anyDoor callback that arrives during or after the
        // pause cannot change visibility.
        this.resumed = false;

        super.onPause();

        Analytics.onPause(this);
    }

    /**
     * A null tab in the model means NOT_CHANGE. EXIT_APP exits without routing. Otherwise the tab
     * is shown first, and innerJump is routed only when no switch was needed or showTab returned
     * true.
     */
    private void handleJumpModel(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        HomeJumpModel jumpModel = bundle.getParcelable("KEY_JUMP");
        if (jumpModel == null) {
            return;
        }

        boolean failed = false;
        int tabIndex = NaviTab.NOT_CHANGE.getCode();
        if (jumpModel.tab != null) {
            tabIndex = jumpModel.tab.getCode();
        }

        if (tabIndex == NaviTab.EXIT_APP.getCode()) {
            AppExitHelper.exitApp(this, false);
        } else {
            if (tabIndex != NaviTab.NOT_CHANGE.getCode()) {
                if (!tabAdapter.showTab(tabIndex, jumpModel)) {
                    failed = true;
                }
            }

            // Example: tab NAVI_INVEST with a non-empty innerJump routes only if showTab succeeds;
            // a null tab with an innerJump routes directly.
            if (!failed && StringUtils.isNotEmpty((CharSequence) jumpModel.innerJump)) {
                JumpRouter.route(this, jumpModel.innerJump);
            }
        }
    }

    @Override
    protected void onPostResume() {
        Logger.log("time", "HomeActivity onResume... start");

        // Set first, so the updateAnyDoor call below and any callback triggered by handleJumpModel
        // see the activity as resumed.
        this.resumed = true;

        if (mNewIntent != null) {
            handleJumpModel(mNewIntent.getExtras());
        }

        Analytics.onResume(this);
        this.stopped = false;

        // Update info kept from an earlier result, such as one that arrived while stopped, is
        // shown now; showUpdateDialog clears it, so it is shown only once.
        if (HybridUpdateManager.getInstance().getUpdateInfo() != null) {
            showUpdateDialog(HybridUpdateManager.getInstance().getUpdateInfo());
        }

        // A new check runs on every resume, and its answer comes back through onUpdateResult.
        HybridUpdateManager.getInstance().checkAppUpdate(this, this);

        if (AnyDoorHelper.isInitialized) {
            PAAnydoor.getInstance().onActivityResume();
        }
        updateAnyDoor();
        super.onPostResume();

        Logger.log("time", "HomeActivity onResume... end");
    }

    @Override
    protected boolean handleNewIntent(Intent intent, Bundle extras) {
        return super.handleNewIntent(intent, extras);
    }

    /**
     * Set in onStop and cleared in onPostResume; onUpdateResult shows no dialog while it is true.
     */
    private boolean stopped = false;

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;

        // The location service exists only after onResult succeeded, hence the guard.
        if (anyDoorEnabled) {
            anyDoorHelper.stop();
        }
    }

    @Override
    public boolean onNetChanged(int previousNet, int currentNet) {
        // When previousNet is 0, no sync runs; any other change resyncs before the base class
        // handles it.
        if (previousNet != 0) {
            NetworkSync.sync();
        }

        return super.onNetChanged(previousNet, currentNet);
    }

    /**
     * Unregisters the network listener and receiver switched on in onCreate, and resets
     * isInitialized so the next home instance starts from an uninitialised anyDoor state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance(this).registerNetListener(this, false);
        BroadcastManager.getInstance(this).toggleNetReceiver(false);
        if (AnyDoorHelper.isInitialized) {
            PAAnydoor.getInstance().onActivityDestroy();
            AnyDoorHelper.isInitialized = false;
        }
    }

    @Override
    public void onUpdateResult(AppUpdateInfo updateInfo) {
        // Both managers are updated even while stopped, so the stored info is shown at the next
        // onPostResume instead of being lost.
        HybridUpdateManager.getInstance().setUpdateInfo(updateInfo);
        UpdateManager2.getInstance().setUpdateInfo(updateInfo);
        if (!stopped) {
            if (updateInfo != null) {
                showUpdateDialog(updateInfo);
            }
        }
    }

    /**
     * Clears the stored info first, so repeated resumes do not show it again. An updateType of 0
     * shows nothing; any other value starts the update dialog and sets a corner mark on the bottom
     * bar.
     */
    private void showUpdateDialog(AppUpdateInfo updateInfo) {
        HybridUpdateManager.getInstance().setUpdateInfo((AppUpdateInfo) null);
        if ((updateInfo != null) && (updateInfo.updateType != 0)) {
            UpdateDialog updateDialog = new UpdateDialog(HomeActivity.this, updateInfo);
            updateDialog.startUpdate();
            bottomBar.setCorner(1);
        }

    }

    /**
     * EventReporter callback: on success, device info is reported again and the location service
     * is created and started, enabling the onResume and onStop handling.
     */
    @Override
    public void onResult(boolean success) {
        if (success) {
            EventReporter.reportDeviceInfo(this);
            anyDoorEnabled = true;
            anyDoorHelper = new LocationService(GlobalApp.getApp());
            anyDoorHelper.start();
        }
    }

    /**
     * tryJumpDefault runs on every focus gain. The login redirect runs only on the first gain
     * after a launch click, posted 100 ms later so it runs after this callback returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            JumpManager.getInstance().tryJumpDefault();

            if (launchClickFlag) {
                launchClickFlag = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginNavigator.redirectToLoginIfNeeded(HomeActivity.this);
                    }
                }, 100);
            }
        }

        captureStatusBarHeight();

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Measures once and caches the result: when the cached height is 0, the top of the window's
     * visible frame is taken as the status bar height, e.g. frame.top 72 stores 72.
     */
    private void captureStatusBarHeight() {
        if (AppStateCache.getInstance().getStatusBarHeight() == 0) {
            Logger.log("get status bar via window!");
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;

            AppStateCache.getInstance().put(AppStateCache.AppKey.statusBarHeight, Integer.valueOf(statusBarHeight));
        }
    }

    /**
     * Runs before onPostResume; the location service is restarted only if onResult enabled it, and
     * stored pictures are deleted on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (anyDoorEnabled) {
            anyDoorHelper.start();
        }
        ImageUtils.deletePictures();
    }

    /**
     * Gathers device, app, network and push-switch details into one baseInfo event; any exception
     * while collecting them is swallowed, so tracking can never abort onCreate.
     */
    private void trackBaseInfo() {

        try {
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("deviceid", AppStateCache.getInstance().getDeviceUniqueKey());
            infoMap.put("uuid", DensityUtil.getDeviceUuid(GlobalApp.getApp()));
            infoMap.put("os", Build.VERSION.RELEASE);
            infoMap.put("brand", android.os.Build.BRAND);
            infoMap.put("model", android.os.Build.MODEL);
            infoMap.put("name", UserSession.getTrackingSource(false));
            infoMap.put("webview", DeviceUtils2.getWebViewVersion(GlobalApp.getApp()));
            infoMap.put("appVersion", DeviceUtils2.getAppVersion());
            infoMap.put("provider", DensityUtil.getProvider(GlobalApp.getApp()));
            infoMap.put("net", BroadcastManager.getInstance((Context) GlobalApp.getApp()).getNetType());
            infoMap.put("pushSwitch", PushController.getInstance().getPushSwitch());

            EventTracker.trackEvent("userTrack", "baseInfo", infoMap);
        } catch (Exception e) {
        }
    }
}
