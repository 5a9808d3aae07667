/*
 * Reacts to the app leaving and re-entering the foreground by using shared preferences and a
 * static flag. onBackground marks the departing BackTagHost as not alive. Once no host on the back
 * stack is alive, it tracks a "background" event and stores the current time under "BackHomeTime".
 * onForeground reads that timestamp. After more than five minutes away it logs out, clears the
 * session, may send the user to the main tab and the login guide, and syncs over the network. It
 * then clears the timestamp, tracks "foreground" once per cycle and marks the current host alive.
 */
package com.garrira.android.v2.base.component.loading;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.account.UserSession;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.backtag.BackTagHost;
import com.garrira.android.v2.base.net.NetworkSync;
import service.garrira.location.LocationManager;

import java.lang.ref.WeakReference;

/**
 * 切到前台时触发一些动作。
 */
public class ForegroundMonitor {
    private static final String TAG = ForegroundMonitor.class.getSimpleName();
    /**
     * Starts true so the first onForeground after launch tracks "foreground". It is set back to
     * true only when onBackground finds no alive activity, so moving between activities of the
     * running app tracks nothing.
     */
    private static boolean foregroundPending = true;

    /**
     * Returns true only when the router has a current page and that page reports requiresLogin. A
     * null current page gives false.
     */
    private static boolean isUserLoggedIn() {
        JumpHandler page = JumpRouter.getInstance().getCurrentPage();
        return page != null && page.requiresLogin();
    }

    public static void onForeground(Activity activity) {

        // 0 means no background timestamp is stored. The block below resets it to 0, so a second
        // onForeground without an onBackground in between skips the timeout check.
        long backHomeTime = SharedPrefsHelper.getInstance().getLong2("BackHomeTime", 0L);
        if (backHomeTime != 0) {
            LocationManager.getInstance().requestLocation(false);
            long currentTime = System.currentTimeMillis();
            // Integer division truncates to whole minutes. Example: 5 min 59 s away gives 359999 /
            // 1000 / 60 = 5, which is not greater than 5, so logout needs at least 6 whole
            // minutes.
            long timeSpan = (currentTime - backHomeTime) / 1000 / 60;
            if (timeSpan > 5) {
                UserSession.logout(activity, true);
                GlobalApp.user.clearSession(true);
                new Bundle();
                // Runs after the session is cleared. When the current page does not report
                // requiresLogin, it opens the main navigation tab and then the login guide.
                if (!isUserLoggedIn()) {
                    HomeJumpBuilder
                            .create(activity)
                            .setNaviTab(NaviTab.NAVI_MAIN)
                            .build();
                    RouteFacade.guideUserLogin(activity);
                }
                NetworkSync.sync();
            }
            // Cleared whether or not the timeout fired, so the same timestamp is never used twice.
            SharedPrefsHelper.getInstance().saveLong("BackHomeTime", 0L);
        }

        // track 前台事件
        if (foregroundPending) {
            EventTracker.trackEvent("foreground", null);
            foregroundPending = false;
        }

        // 设置页面存活状态
        if(activity instanceof BackTagHost) {
            ((BackTagHost) activity).setAlive(true);
        }
    }

    public static void onBackground(Activity activity) {

        // 设置页面不存活
        if(activity instanceof BackTagHost) {
            ((BackTagHost) activity).setAlive(false);
        }

        // Checked after this activity is marked not alive, so only other back-stack hosts can keep
        // the app counted as alive.
        boolean appAlive = hasAliveActivity();
        Logger.debug(TAG, "alived ? " + appAlive);
        if (!appAlive) {
            // track 退后台事件
            foregroundPending = true;
            EventTracker.trackEvent("background", null);
            SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis());
        }
    }

    /**
     * Walks the BackStackManager back stack. Null entries and cleared weak references are skipped,
     * and the first host reporting isAlive ends the scan with true.
     */
    private static boolean hasAliveActivity() {
        for(WeakReference<BackTagHost> wrf : BackStackManager.getBackStack()) {
            if(wrf != null && wrf.get() != null && wrf.get().isAlive()) {
                return true;
            }
        }
        return false;
    }
}
