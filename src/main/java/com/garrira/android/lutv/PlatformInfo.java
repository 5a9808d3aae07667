package com.garrira.android.lutv;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The client platform a video call reports: system, device model and screen size.
 */
public class PlatformInfo {

    public static String get(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL
                + "; " + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
