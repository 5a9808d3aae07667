package com.brirovo.sdk;

import android.app.Activity;

/** Status-bar tint of the SDK's pages: the served systembartint library's manager. */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
