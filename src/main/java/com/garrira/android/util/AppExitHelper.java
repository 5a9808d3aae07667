/*
 * Ends the app process. It records the exit time, tracks a quit event and finishes the given
 * activity, then releases the event tracker, tears down components and calls System.exit.
 * realExitApp also has a deferred mode: it sets a flag and checks it again after a delay, and
 * cancelExitApp can clear the flag to keep the process alive.
 */
package com.garrira.android.util;

import android.app.Activity;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.account.UserSession;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;

/**
 * Application 退出工具要
 */

public class AppExitHelper {
    private static final String TAG = AppExitHelper.class.getSimpleName();
    /**
     * Shared between cancelExitApp and the delayed check in realExitApp; volatile so a write on
     * one thread is seen by the other.
     */
    private static volatile boolean needExit = false;

    public static void exitApp(Activity activity) {
        exitApp(activity, true);
    }

    /*
         * 退出应用程序
         */
    public static void exitApp(Activity activity, boolean bForce) {
        // Saved first so the timestamp is persisted before the process is killed.
        SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis());

        EventTracker.trackEvent("quit", UserSession.getLoginType());

        if (null != activity)
        {
            if (!activity.isFinishing())
                activity.finish();
        }

        realExitApp(true);
    }

    /**
     * When bForce is false the exit is postponed. The runnable is handed to GlobalApp with a 40000
     * argument and exits only if needExit is still true when it runs, so a cancelExitApp call in
     * between keeps the process running.
     */
    private static void realExitApp(boolean bForce) {
        Logger.debug(TAG, "realExitApp bForce:" + bForce);

        if (bForce) {
            exitProcess();
        } else {
            needExit = true;
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "realExitApp runOnUiThread bNeedExit:" + needExit);

                    if (needExit)
                        exitProcess();
                }
            }, 40000);
        }
    }

    private static void exitProcess() {
        Logger.debug(TAG, "realExitApp");

        EventTracker.release();

        ComponentInitializer.destroy();

        // Runs last, after the tracker and components are released, since nothing after it
        // executes.
        System.exit(0);
    }

    public static void cancelExitApp() {
        needExit = false;

        Logger.debug(TAG, "canelExitApp bNeedExit:" + needExit);
    }
}
