package com.brirovo.trade.web;

import android.Manifest;
import android.app.Activity;

/** Runtime permissions of the trade pages: phone state, for the device id the pages are given. */
public class PermissionsChecker extends com.brirovo.sdk.PermissionsChecker {

    public PermissionsChecker(Activity activity) {
        super(activity, new String[]{Manifest.permission.READ_PHONE_STATE});
    }
}
