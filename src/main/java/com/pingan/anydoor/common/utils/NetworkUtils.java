package com.pingan.anydoor.common.utils;

import android.content.Context;

/**
 * Network type as CommonTools gives it: "WIFI", "2G", "3G", "4G" or "INVALID".
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static String getNetworkType(Context context) {
        return CommonTools.getNetworkType3(context);
    }
}
