/*
 * Mutable holder of cleanup and upload limits and of a NetStrategy map keyed by network type code;
 * ConfigManager reads its public fields directly.
 */
package com.garrira.android.v2.app.common.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class StrategyConfig {

    public Map<Integer,NetStrategy> strategies = new HashMap<Integer,NetStrategy>();

    /**
     * 数据库上限(单位KB)
     */
    public int maxDbSize = 2 * 1024;

    /**
     * 清理时相对上限缩减的百分比
     */
    public int retryUpCount = 30;

    /**
     *     每次批量读取的最大条数*/
    public int cleanPercent = 100;

    public int uploadDelay = 3000;

}
