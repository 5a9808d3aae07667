package com.tendcloud.tenddata.rym;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The analytics agent's device probe: network type and carrier from the system services. */
final class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** The active network's type, or -1 when there is none. */
    int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    String getCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
}
