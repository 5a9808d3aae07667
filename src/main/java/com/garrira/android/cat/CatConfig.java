/*
 * Holds process-wide switches for reporting network calls and reads the main switch from stored
 * configuration. init clears the proxy settings and reloads catSwitch, and refresh does the same.
 * The reporter checks catSwitch and isWhitelisted before it queues anything.
 */
package com.garrira.android.cat;

import com.garrira.android.config.ConfigStorage;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.Proxy;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class CatConfig {

    public static boolean catSwitch = false;
    public static boolean debugLog = false;
    public static boolean trace = false;
    static boolean proxyEnabled = false;
    static Proxy proxy = null;

    public static void init() {
        proxyEnabled = false;
        proxy = null;
        catSwitch = readCatSwitch();
    }

    static boolean isWhitelisted(String url) {
        // binarySearch gives a correct answer only when the whitelist array is sorted in ascending
        // order.
        return Arrays.binarySearch(CatUrlWhitelist.urls, url) >= 0;
    }

    public static void refresh() {
        init();
    }

    private static boolean readCatSwitch()
    {
        try
        {
            // Parses the stored "flowSwitch" string as JSON.
            JSONObject json = NBSJSONObjectInstrumentation.init(ConfigStorage.getString("flowSwitch"));

            if(json != null)
                return json.optBoolean("catSwitch");
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }
}
