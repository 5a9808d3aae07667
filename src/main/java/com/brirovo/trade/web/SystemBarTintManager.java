package com.brirovo.trade.web;

import android.app.Activity;

/** Status-bar tint of the trade pages: the served systembartint library's manager. */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
