/*
 * Sorts the device's active connection into a small number code and a readable label. The getters
 * look up and cache the connectivity and telephony system services on first use. getNetworkType2
 * maps the active network to a code from 0 to 4, and getNetworkName turns that code into a string.
 */
package com.garrira.android.cat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeDetector {

    private Context context;

    private ConnectivityManager connectivityManager;

    protected ConnectivityManager getConnectivityManager() {
        // Caches the service after the first successful lookup. A failed lookup is swallowed and
        // returns null, which makes getNetworkType2 report 0.
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) { }
        }
        return connectivityManager;
    }

    private TelephonyManager telephonyManager;

    protected TelephonyManager getTelephonyManager() {
        // Uses the same lazy caching as the connectivity getter, and a failed lookup returns null.
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) { }
        }
        return telephonyManager;
    }

    public NetworkTypeDetector(Context context) {
        this.context = context;
    }

    /**
     * @return 0 unknown, 1 WIFI, 2 2G, 3 3G, 4 4G
     */
    public int getNetworkType2() {
        int type = 0;
        ConnectivityManager cManager = getConnectivityManager();
        if (cManager != null) {
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null) {
                // Only mobile and Wi-Fi are mapped. Any other connection type, or no active
                // network, stays 0.
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        TelephonyManager tManager = getTelephonyManager();

                        // Groups the mobile subtype by generation; for example, LTE (13) gives 4.
                        // An unlisted subtype leaves type 0 even though a connection exists.
                        switch (tManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case 7://1xRTT
                            case 11://iDen
                                type = 2;
                                break;
                            case 3://UMTS
                            case 5://CDMA - EvDo rev. 0
                            case 6://CDMA - EvDo rev. A
                            case 8://HSDPA
                            case 9://HSUPA
                            case 10://HSPA
                            case 12://CDMA - EvDo rev. B
                            case 14://eHRPD
                            case 15://HSPA+
                                type = 3;
                                break;
                            case 13://LTE
                                type = 4;
                                break;
                            default:
                                break;
                        }
                    }
                    // This break ends the outer mobile case, so control never falls into the Wi-Fi
                    // branch.
                    break;
                    case ConnectivityManager.TYPE_WIFI: {
                        type = 1;
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        return type;
    }

    public String getNetworkName() {
        String name = "unknown";
        // Code 0, and any code outside 1 to 4, keeps the default "unknown". An LTE link gives code
        // 4, which becomes "4G".
        switch (getNetworkType2()) {
            case 1:
                name = "WIFI";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            case 4:
                name = "4G";
                break;
            default:
                break;
        }
        return name;
    }
}
