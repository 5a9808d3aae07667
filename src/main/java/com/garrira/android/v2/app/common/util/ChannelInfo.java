/*
 * Reads text values from the application's manifest meta-data: the first successful read fetches
 * the bundle through the PackageManager of GlobalApp.getApp() and keeps it in a static field, and
 * later reads look names up in that bundle.
 */
package com.garrira.android.v2.app.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;

/**
 * Distribution channel of this build, read once from the manifest's meta-data (CHANNEL,
 * ADVERTISER_ID, SOURCE_ID); a missing entry reads as "".
 */
public class ChannelInfo {

    private static Bundle metaData;

    private static String read(String name) {
        if (metaData == null) {
            try {
                Context context = GlobalApp.getApp();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // An app with no meta-data still keeps an empty bundle, so later reads don't ask
                // the package manager again.
                metaData = info.metaData == null ? new Bundle() : info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // metaData stays null here, so the next read tries the lookup again.
                return "";
            }
        }
        Object value = metaData.get(name);
        // Any value type is turned into text, e.g. an integer meta-data value 7 reads as "7".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getChannel() {
        return read("CHANNEL");
    }

    public static String getAdvertiserId() {
        return read("ADVERTISER_ID");
    }

    public static String getSourceId() {
        return read("SOURCE_ID");
    }
}
