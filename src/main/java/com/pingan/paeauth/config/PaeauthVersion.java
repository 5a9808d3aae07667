package com.pingan.paeauth.config;

/**
 * Version of the liveness detection library.
 */
public class PaeauthVersion {
    private static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
