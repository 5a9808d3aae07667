package com.hxcr.chinapay.util;

/**
 * Stand-in for the ChinaPay payment SDK's result store (outside SDK, not served by any registry).
 * Payment is not rebuilt: the result is "" (unpaid) unless a test stores one with setPayResult.
 */
public class Utils {

    private static String packageName;
    private static String payResult = "";

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPayResult() {
        return payResult;
    }

    /** For tests only: the result the payment page would have left. */
    public static void setPayResult(String result) {
        payResult = result == null ? "" : result;
    }
}
