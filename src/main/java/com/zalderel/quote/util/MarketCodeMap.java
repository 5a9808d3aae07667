/*
 * Holds a static map from three seven-digit codes to shorter codes; codeMap stays empty until an
 * instance is constructed, which getInstance does on first call.
 */
package com.zalderel.quote.util;

import java.util.HashMap;
import java.util.Map;

public class MarketCodeMap {
    private static MarketCodeMap instance = null;
    public static Map<String, String> codeMap = new HashMap<>();

    public MarketCodeMap() {
        codeMap.put("1000001", "61");
        codeMap.put("2399001", "63");
        codeMap.put("2399006", "631");
    }

    public static MarketCodeMap getInstance() {
        if (instance == null) {
            synchronized (MarketCodeMap.class) {
                instance = new MarketCodeMap();
            }
        }
        return instance;
    }

}
