/*
 * Holds two flags set through setters; getInstance is synchronized, so concurrent first calls
 * still create only one instance.
 */
package com.pingan.eauthsdk.util;

/**
 * Shared settings of the face-check SDK.
 */
public class EAuthConfig {
    /**
     * Created on the first getInstance call.
     */
    private static EAuthConfig instance;
    /**
     * Both flags stay false until their setters run.
     */
    private boolean is_flag;
    private boolean is_real;

    public static synchronized EAuthConfig getInstance() {
        if (instance == null) {
            instance = new EAuthConfig();
        }
        return instance;
    }

    public void setIs_flag(boolean is_flag) {
        this.is_flag = is_flag;
    }

    public void setIs_real(boolean is_real) {
        this.is_real = is_real;
    }
}
