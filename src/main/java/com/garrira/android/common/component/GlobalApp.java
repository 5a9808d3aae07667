/*
 * An abstract Application base class stores itself in a static field as early as
 * attachBaseContext, so getApp can hand the running instance to code that has no context, as
 * BroadcastManager does. It also supplies a Handler, a shared object map and a BitFlags instance.
 * Its MergeCallback implementation keeps the connectivity filter unchanged and ignores extra
 * broadcasts, for subclasses to override.
 */
package com.garrira.android.common.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;

import com.garrira.android.account.UserSession;
import com.garrira.android.game.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;

import jv.framework.view.JVWebView;

public abstract class GlobalApp extends Application implements BroadcastManager.MergeCallback {
    public static UserSession user = new UserSession();
    public static long SERVER_TIME = 0;

    public String TAG = "GlobalApp";
    public static boolean isAppLaunched = false;
    public static boolean isFinanceListHostConfigFetchSuccess = false;

    /**
     * Created while the application object is being constructed, so posted work runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();
    public static ArrayList<JVWebView.Module> glModuleArray;
    protected final HashMap<String, Object> mMapObj = new HashMap<String, Object>();

    public static long mAddressCacheOutTime = 0;
    public static String mFaceSignDownload = "http://m.app.example/m/faceSign#download";
    public static String mBatteryLevel = "";

    /**
     * A copy of BitFlags.EMPTY with value 0 owned by this app, so adding bits here never changes
     * EMPTY.
     */
    private final BitFlags mFlag = BitFlags.obtain(0);
    public static GameInfo mGameInfo;

    public static Typeface iconFont;
    public static String glMRestStaticUrl;


    /**
     * 全局Application
     */
    private static GlobalApp mApp;
    public static Activity topActivity;

    public static GlobalApp getApp() {
        return mApp;
    }

    public BitFlags getFlag() {
        return mFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        TAG = getClass().getSimpleName();
        // Foreground tracking starts here; before this, isAppForeground reports true.
        mLifecycleCallbacks = new AppLifecycleCallbacks();
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApp = this;
    }

    public void runOnUiThread(Runnable run, long delay) {
        // Delays of 10 ms or less, including negative ones, are posted without delay.
        if (delay > 10)
            mHandler.postDelayed(run, delay);
        else
            mHandler.post(run);
    }

    public void setCrashHnadler(Thread.UncaughtExceptionHandler handler) {
        // A null handler leaves the current default handler in place.
        if (handler != null) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public HashMap<String, Object> getMapObj() {
        return mMapObj;
    }

    @Override
    public IntentFilter onMergeBroadcaset(IntentFilter nativeFilter) {
        // Returns the filter unchanged, so only connectivity changes arrive unless a subclass adds
        // actions.
        return nativeFilter;
    }

    @Override
    public void onReceiveMergeBroadcast(Context context, Intent intent) {
    }

    private AppLifecycleCallbacks mLifecycleCallbacks;

    public boolean isAppForeground() {
        return mLifecycleCallbacks != null ? mLifecycleCallbacks.isForeground() : true;
    }
}
