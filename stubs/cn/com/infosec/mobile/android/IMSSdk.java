package cn.com.infosec.mobile.android;

import android.content.Context;

/**
 * Stand-in for the Infosec mobile certificate SDK's entry (outside SDK, not served by any
 * registry). Keys and certificates are handled by Bouncy Castle in memory; there is no server.
 */
public class IMSSdk {

    public static Context context;

    public static void initialization(Context ctx, String serverUrl, String appId, String appKey) {
        context = ctx;
    }
}
