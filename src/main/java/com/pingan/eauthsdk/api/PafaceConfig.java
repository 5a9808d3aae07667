/*
 * Holds the process-wide static flag sDebugBitmap, which is false until some code sets it.
 */
package com.pingan.eauthsdk.api;

public class PafaceConfig {
    public static boolean sDebugBitmap = false;
}
