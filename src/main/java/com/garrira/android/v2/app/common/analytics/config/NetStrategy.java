/*
 * Timing settings for one network type, defaulting to a timeout of 30000 and a retry interval of
 * 1000; retryInterval has no setter, and getInstance lazily makes one shared default that
 * ConfigManager uses as its fallback.
 */
package com.garrira.android.v2.app.common.analytics.config;

public class NetStrategy {
    private int timeout = 30 * 1000;
    private int retryInterval = 1000;

    private static NetStrategy instance;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public static synchronized NetStrategy getInstance(){
        if(instance ==null){
            instance = new NetStrategy();
        }
        return instance;
    }
}
