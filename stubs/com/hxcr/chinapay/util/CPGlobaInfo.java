package com.hxcr.chinapay.util;

/** Stand-in for the ChinaPay payment SDK's global state (outside SDK): init clears the last result. */
public class CPGlobaInfo {

    public static void init() {
        Utils.setPayResult("");
    }
}
