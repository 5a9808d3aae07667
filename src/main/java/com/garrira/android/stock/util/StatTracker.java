/*
 * Wraps EventTracker for stock-module analytics. Each method packs the category, the title and
 * optional extras into a string-keyed map and makes one EventTracker call. Most methods pass the
 * literal names category and title as the leading arguments and keep the actual values only in the
 * map. trackAddressPoint instead passes the caller's category and title values directly.
 */
package com.garrira.android.stock.util;

import android.text.TextUtils;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 股票模块事件统计工具
 */
public class StatTracker {
    /**
     * 只带 category 的事件
     */
    public static void track(String category) {
        // Sends the category alone, with no parameter map.
        EventTracker.trackSimpleEvent(category);
    }

    /**
     * 带 title 的事件
     */
    public static void trackTitled(String category, String title) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, params);
    }

    /**
     * 带 result 的事件
     */
    public static void trackResult(String category, String title, String result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        // An empty or null result is left out of the map rather than stored.
        if (!TextUtils.isEmpty(result)) {
            params.put("result", result);
        }
        EventTracker.trackEvent("category", "title", "result", null, params);
    }

    /**
     * 带 address 的事件
     */
    public static void trackResultWithUrl(String category, String title, String address, String urlPoint) {
        // This only delegates, so both methods report the same event shape.
        trackAddress(category, title, address, urlPoint);
    }

    public static void trackAddress(String category, String title, String address, String urlPoint) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }
        if (!TextUtils.isEmpty(urlPoint)) {
            params.put("url_point", urlPoint);
        }
        // The third argument here is the literal id, even though the map holds address and
        // url_point.
        EventTracker.trackEvent("category", "title", "id", null, params);
    }

    /**
     * 带 flag 的事件
     */
    public static void trackFlag(String category, String title, int flag) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        // The flag is stored as its decimal string, so 3 becomes "3".
        params.put("flag", String.valueOf(flag));
        EventTracker.trackEvent("category", "title", "flag", null, params);
    }

    /**
     * 带 flag, stock 相关属性的事件
     */
    public static void trackStock(String category, String title, int flag, String stockCode, String stockMarket) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        params.put("flag", String.valueOf(flag));
        // Stock code and market are put into the map even when they are null, which HashMap
        // accepts.
        params.put("stock_code", stockCode);
        params.put("stock_market", stockMarket);
        EventTracker.trackEvent("category", "title", "flag", null, params);
    }
    
    public static void trackChannel(String category, String title, int flag, String channel, String brokerCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        // A flag of -1 means no flag: for example, trackChannel(c, t, -1, ch, b) sends only
        // category, title, channel and broker_code.
        if (flag != -1) {
        	params.put("flag", String.valueOf(flag));
        }
        params.put("channel", channel);
        params.put("broker_code", brokerCode);
        EventTracker.trackEvent("category", "title", "flag", null, params);
    }

    public static void trackAddressPoint(String category, String title, String address, String urlPoint) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("title", title);
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }
        if (!TextUtils.isEmpty(urlPoint)) {
            params.put("url_point", urlPoint);
        }
        // trackAddress builds the same map, but here the caller's category and title are passed in
        // place of the literal key names.
        EventTracker.trackEvent(category, title, null, null, params);
    }
}
