/*
 * Maps a broker code onto one of two fixed codes, ignoring case, and returns that constant's own
 * spelling. It returns null when the code is empty, null or matches neither.
 */
package com.garrira.android.stock.util;

import android.text.TextUtils;

public class BrokerCodes {

    public static String matchBrokerCode(String brokerCode) {
        return findIgnoreCase(brokerCode, "JINZHENG", "ZHONGXIN");
    }
    
    private static String findIgnoreCase(String code, String... codes) {
        if (!TextUtils.isEmpty(code)) {
            int len = codes == null ? 0 : codes.length;
            for (int i = 0; i < len; i++) {
                if (code.equalsIgnoreCase(codes[i])) {
                    return codes[i];
                }
            }
        }
        return null;
    }
}
