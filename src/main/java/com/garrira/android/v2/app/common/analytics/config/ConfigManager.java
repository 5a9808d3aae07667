/*
 * Serves upload and cleanup settings from one StrategyConfig built when the class loads. Timeout
 * and retry interval are looked up on each call by the device's current network type, while the
 * size, count, percent and delay values come straight from the config's fields.
 */
package com.garrira.android.v2.app.common.analytics.config;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;

public class ConfigManager {

    private StrategyConfig config;

    private static ConfigManager instance = new ConfigManager();

    private ConfigManager() {
        config = createDefaultConfig();
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 这里创建默认数据
     */
    public StrategyConfig createDefaultConfig() {
        // Besides returning it, this replaces the held config, so a later call discards any
        // changes made to the previous one.
        config = new StrategyConfig();

        NetStrategy wiFiStrategy = new NetStrategy();
        wiFiStrategy.setTimeout(30 * 1000);

        NetStrategy mobileStrategy = new NetStrategy();
        mobileStrategy.setTimeout(30 * 1000);

        NetStrategy noneStrategy = new NetStrategy();
        noneStrategy.setTimeout(30 * 1000);

        // 以网络类型为键
        config.strategies.put(2, wiFiStrategy);
        // All three entries carry the same timeout and the default retry interval, so results
        // match across these network types until one is changed.
        config.strategies.put(3, mobileStrategy);
        config.strategies.put(8, noneStrategy);
        return config;
    }

    public int getTimeout() {
        return currentStrategy().getTimeout();
    }

    public int getRetryInterval() {
        return currentStrategy().getRetryInterval();
    }

    public int getMaxDbSize() {
        return config.maxDbSize;
    }

    public int getRetryUpCount() {
        return config.retryUpCount;
    }

    public int getCleanPercent() {
        return config.cleanPercent;
    }

    public int getUploadDelay() {
        return config.uploadDelay;
    }

    private NetStrategy currentStrategy() {
        int netType = DeviceUtils2.getNetworkType(GlobalApp.getApp());
        NetStrategy strategy = config.strategies.get(netType);
        // A network type with no entry uses the shared default NetStrategy, whose values equal
        // those entries.
        if (strategy == null) {
            strategy = NetStrategy.getInstance();
        }
        return strategy;
    }
}
