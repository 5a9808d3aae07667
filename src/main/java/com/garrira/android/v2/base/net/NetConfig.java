package com.garrira.android.v2.base.net;

/**
 * Network settings of the test settings page.
 */
public class NetConfig {

    /** Proxy the test settings page offers when none was saved: this machine. */
    public static String defaultProxyIp = "127.0.0.1";
}
