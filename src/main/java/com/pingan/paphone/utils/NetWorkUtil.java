package com.pingan.paphone.utils;

import android.content.Context;

import com.garrira.android.cat.NetworkTypeDetector;

public class NetWorkUtil {

    /**
     * Network class of this device: WIFI, 2G, 3G, 4G or unknown.
     */
    public static String getNetworkClass(Context context) {
        return new NetworkTypeDetector(context).getNetworkName();
    }
}
