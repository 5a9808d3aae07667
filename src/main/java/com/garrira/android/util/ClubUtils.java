package com.garrira.android.util;

import android.app.Activity;

import com.garrira.android.v2.app.club.callback.ClubCallback;

/**
 * The club's entry check: the app-upgrade check that the club pages need.
 */
public class ClubUtils {

    public static void checkClub(Activity activity, ClubCallback callback, boolean showDialog, boolean forceUpgrade) {
        AppUpgradeChecker.checkUpgrade(activity, callback, showDialog, forceUpgrade);
    }
}
