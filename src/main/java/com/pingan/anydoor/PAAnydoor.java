/*
 * Keeps one process-wide instance holding the host activity and context, the host's info, the
 * panel view and its display config, and the host's callback listeners, all exposed through
 * getters. initAnydoorInfo must come first: it stores the activity and info, fills in missing
 * device fields and starts the config, database, switch and message managers. createAnydoorView
 * adds nothing until that has happened. After that, hostAppEnterHomeView and onActivityResume
 * refresh data only while a panel exists, and onActivityDestroy detaches the panel. The view
 * getters read mViewConfig, which createAnydoorView replaces when it is given a config.
 */
package com.pingan.anydoor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnonia.hyperion.core.hfbitmapfun.util.ImageCache;
import com.garnonia.hyperion.core.hfbitmapfun.util.ImageFetcher;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.AnyDoorToggle;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.PushConfigManager;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.pmsg.BlueOperationMsgManager;
import com.pingan.anydoor.nativeui.frame.AnydoorView;

/**
 * Entry of the panel SDK for the host app: initAnydoorInfo starts the SDK (config, switch, initial
 * config, push config, message store), createAnydoorView puts the floating panel on the host's
 * screen, and the view calls below hand on to that panel.
 */
public final class PAAnydoor {

    private static final PAAnydoor INSTANCE = new PAAnydoor();

    /**
     * The application context taken in initAnydoorInfo. Until it is set, isToggle is false and
     * getImageFetcher returns null.
     */
    private Context mContext;
    /**
     * Set by initAnydoorInfo and by each createAnydoorView, and cleared by onActivityDestroy, so
     * it may be null.
     */
    private Activity mActivity;
    private AnydoorInfo mAnydoorInfo;
    /**
     * Set true by the first accepted initAnydoorInfo call and never reset here. createAnydoorView
     * requires it, and it limits initNativeFun to one run.
     */
    private boolean initAnydoorInfo;
    /**
     * Starts as a default config, so the view getters work before any createAnydoorView call.
     */
    private AnyDoorViewConfig mViewConfig = new AnyDoorViewConfig();
    /**
     * The single panel this class adds. It is null before createAnydoorView and after
     * onActivityDestroy, and every view call checks for that.
     */
    private AnydoorView mAnydoorView;
    private ImageFetcher mImageFetcher;
    private int mCurrentScreen = 2;

    /**
     * These host callbacks stay null until set, so anyone reading them through the getters must
     * check for null.
     */
    private OnCallAppFunctionListener onCallAppFunctionListener;
    private H5OpenHostAppListener h5OpenHostAppListener;
    private HostAppOpenH5Listener hostAppOpenH5Listener;
    private H5OpenHostAppWithClosePluginListener h5OpenHostAppWithClosePluginListener;

    /** The host handles URLs of the app-function scheme that a plugin opens. */
    public interface OnCallAppFunctionListener {
        void onCallAppFunction(String url);
    }

    /** The host opens one of its own pages that an H5 page asks for. */
    public interface H5OpenHostAppListener {
        void h5OpenHostApp(String json);
    }

    /** The host tells the H5 page whether its page opened. */
    public interface HostAppOpenH5Listener {
        void hostAppOpenH5(boolean isSuccess, String json);
    }

    /** As H5OpenHostAppListener, the plugin page being closed. */
    public interface H5OpenHostAppWithClosePluginListener {
        void h5OpenHostAppWithClosePlugin(String json);
    }

    private PAAnydoor() {
    }

    public static PAAnydoor getInstance() {
        return INSTANCE;
    }

    public void initAnydoorInfo(Activity activity, AnydoorInfo info) {
        // Null arguments return without touching any state, so an earlier initialisation stays in
        // effect.
        if (activity == null || info == null) {
            return;
        }
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAnydoorInfo = info;
        // Configured first because the sdkVersion default below reads "version" from this config.
        ADConfigManager.getInstance().init(info.environment, info.logState);
        DBManager.getInstance().initDatabase(mContext);
        // The panel's requests send the device and SDK info (isInfoComplete); the host gives only its own.
        info.deviceType = TextUtils.isEmpty(info.deviceType) ? "ANDROID" : info.deviceType;
        // Only null or empty fields are filled, and they are written into the host's own info
        // object. An empty osVersion becomes Build.VERSION.RELEASE, while a given one is kept.
        info.osVersion = TextUtils.isEmpty(info.osVersion) ? Build.VERSION.RELEASE : info.osVersion;
        info.sdkVersion = TextUtils.isEmpty(info.sdkVersion) ? ADConfigManager.getInstance().getConfig("version") : info.sdkVersion;
        // Runs only on the first accepted call, because the flag is set just after.
        if (!initAnydoorInfo) {
            ADH5IfManager.initNativeFun();
        }
        initAnydoorInfo = true;
        // These refreshes run on every accepted call, so calling initAnydoorInfo again renews the
        // switch, configs and messages.
        AnyDoorToggle.getInstance(mContext).refreshSwitch();
        InitialConfig.getInstance().requestInitialConfig();
        PushConfigManager.getInstance().refreshConfigIfNeeded();
        MsgCenterManager.getInstance().init(mContext);
    }

    public boolean isInitAnydoorInfo() {
        return initAnydoorInfo;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public AnydoorInfo getAnydoorInfo() {
        return mAnydoorInfo;
    }

    /** False when the switch server closed the panel for this app or version. */
    public boolean isToggle() {
        // Without a context this returns false without reaching AnyDoorToggle.
        return mContext != null && AnyDoorToggle.getInstance(mContext).isToggle();
    }

    /** No module settings reach the panel in this app: each module keeps the caller's default. */
    public boolean isModuleEnable(String moduleName, boolean defaultValue) {
        return defaultValue;
    }

    /**
     * Follows isModuleEnable, so visibility also equals the caller's default.
     */
    public boolean isModuleViewVisible(String moduleName, boolean defaultValue) {
        return isModuleEnable(moduleName, defaultValue);
    }

    /** Values kept for the panel and its pages, encrypted in preferences. */
    public String getShareData(String key) {
        return PreferencesUtils.getDecryptedString(mContext, key);
    }

    public void setShareData(String key, String value) {
        PreferencesUtils.putEncryptedString(mContext, key, value);
    }

    public ImageFetcher getImageFetcher() {
        if (mImageFetcher == null && mContext != null) {
            // Built lazily and only once, after a context exists; later calls return the same
            // fetcher with its image cache.
            mImageFetcher = new ImageFetcher(mContext, 200, null);
            ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(mContext, "anydoor_images");
            params.setMemCacheSizePercent(0.1f);
            mImageFetcher.addImageCache(params);
        }
        return mImageFetcher;
    }

    public String getPosition() {
        // A config without a position reads as "bottom".
        return mViewConfig.getmPosition() == null ? "bottom" : mViewConfig.getmPosition();
    }

    public int getTopPadding() {
        return mViewConfig.getmTopPadding();
    }

    public int getBottomPadding() {
        return mViewConfig.getmBottomPadding();
    }

    public boolean isFullScreenShade() {
        return mViewConfig.isFullScreenShade();
    }

    public boolean getSingleLine() {
        return mViewConfig.isSingleLine();
    }

    /**
     * Puts the panel over the activity's content, between the host's title bar and bottom bar.
     * Nothing happens before initAnydoorInfo or while the switch is off.
     */
    public void createAnydoorView(Activity activity, AnyDoorViewConfig config) {
        if (activity == null || !initAnydoorInfo || !isToggle()) {
            return;
        }
        // A null config keeps the current settings, whether defaults or from an earlier call.
        if (config != null) {
            mViewConfig = config;
        }
        mActivity = activity;
        // A panel from an earlier call is detached first, so this class never leaves two of its
        // panels attached.
        if (mAnydoorView != null && mAnydoorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAnydoorView.getParent()).removeView(mAnydoorView);
        }
        mAnydoorView = new AnydoorView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = mViewConfig.getmTopPadding();
        lp.bottomMargin = mViewConfig.getmBottomPadding();
        // The content root is a FrameLayout, which is why FrameLayout.LayoutParams are used.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mAnydoorView, lp);
        // Applies the config's saved visible flag to the new view.
        setAnyDoorVisible(mViewConfig.isVisible());
    }

    /** The host shows its home screen: the panel loads what it shows and refreshes it. */
    public void hostAppEnterHomeView() {
        // Without a panel nothing is loaded. Otherwise each manager's initData runs before its
        // update check.
        if (mAnydoorView == null) {
            return;
        }
        PluginManager.getInstance().initData();
        PluginManager.getInstance().checkAndUpdatePluginList();
        AppManager.getInstance().initData();
        AppManager.getInstance().checkUpdate();
        BlueOperationMsgManager.getInstance().initData();
        BlueOperationMsgManager.getInstance().checkAndRequest();
    }

    public AnydoorView getAnydoorView() {
        return mAnydoorView;
    }

    public void setAnyDoorVisible(boolean visible) {
        // Saved in the config even when there is no view, so the next createAnydoorView applies
        // it. A call that passes a new config replaces it.
        mViewConfig.setVisible(visible);
        if (mAnydoorView != null) {
            mAnydoorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void switchToCenterScreen() {
        if (mAnydoorView != null) {
            mAnydoorView.returnToMain();
        }
    }

    public void showMainScreenPluginView(int duration, boolean rotate) {
        if (mAnydoorView != null) {
            mAnydoorView.showMainScreenPluginView(duration, rotate);
        }
    }

    public int getmCurrentScreen() {
        return mCurrentScreen;
    }

    public void setmCurrentScreen(int currentScreen) {
        mCurrentScreen = currentScreen;
    }

    public void onActivityResume() {
        // Runs only while a panel exists; the switch and plugin list are refreshed on each resume.
        if (mAnydoorView != null) {
            AnyDoorToggle.getInstance(mContext).refreshSwitch();
            PluginManager.getInstance().checkAndUpdatePluginList();
            EventBus.getDefault().post(new BusEvent(99, null)); // the panel shows the cached banner (once)
        }
    }

    public void onActivityDestroy() {
        // Detaches and forgets the panel and activity but keeps the context, info and init flag.
        // createAnydoorView can then run again without a new initAnydoorInfo, and a second call
        // here only clears fields.
        if (mAnydoorView != null && mAnydoorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAnydoorView.getParent()).removeView(mAnydoorView);
        }
        mAnydoorView = null;
        mActivity = null;
    }

    public OnCallAppFunctionListener getOnCallAppFunctionListener() {
        return onCallAppFunctionListener;
    }

    public void setOnCallAppFunctionListener(OnCallAppFunctionListener listener) {
        onCallAppFunctionListener = listener;
    }

    public H5OpenHostAppListener getH5OpenHostAppListener() {
        return h5OpenHostAppListener;
    }

    public void setH5OpenHostAppListener(H5OpenHostAppListener listener) {
        h5OpenHostAppListener = listener;
    }

    public HostAppOpenH5Listener getHostAppOpenH5Listener() {
        return hostAppOpenH5Listener;
    }

    public void setHostAppOpenH5Listener(HostAppOpenH5Listener listener) {
        hostAppOpenH5Listener = listener;
    }

    public H5OpenHostAppWithClosePluginListener getH5OpenHostAppWithClosePluginListener() {
        return h5OpenHostAppWithClosePluginListener;
    }

    public void setH5OpenHostAppWithClosePluginListener(H5OpenHostAppWithClosePluginListener listener) {
        h5OpenHostAppWithClosePluginListener = listener;
    }
}
