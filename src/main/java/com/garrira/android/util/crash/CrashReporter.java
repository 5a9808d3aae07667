package com.garrira.android.util.crash;

import android.app.Activity;

import com.garrira.android.util.CrashHandler;

/**
 * Makes sure that crashes are written to the crash log (CrashHandler) once a screen is up.
 */
public class CrashReporter {

    public static void initAgent(Activity activity) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance().init(activity.getApplicationContext());
        }
    }
}
