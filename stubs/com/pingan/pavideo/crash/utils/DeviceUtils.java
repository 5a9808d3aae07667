package com.pingan.pavideo.crash.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the video SDK's device helper (the video SDK can't be had): the device id it
 * registers the phone under, here the Android id.
 */
public class DeviceUtils {

    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
