package com.pingan.eauthsdk.util;

import android.os.Build;

public class SysUtil {

    /**
     * Android release, brand and model of this device.
     */
    public static String[] getVersion() {
        return new String[]{Build.VERSION.RELEASE, Build.BRAND, Build.MODEL};
    }
}
