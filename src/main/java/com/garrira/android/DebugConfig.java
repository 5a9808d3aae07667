/*
 * Holds global debug switches and, at startup, may override them from a developer file on external
 * storage. init calls loadDevConfig, which accepts /dev.jar only when its signature equals the
 * app's own and the difference between its dev.json creation time and the last recorded server
 * time is 0. It then sets the ssl, crash log and Chrome debugging flags from that file. Only after
 * such a load does init pull HTTPS, hot loader and host overrides from stored preferences, and it
 * enables WebView remote debugging when the flag asks for it.
 */
package com.garrira.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.v2.base.component.loading.SignatureUtil;
import com.garrira.android.v2.base.net.NetworkSync;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.config.LuConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.json.JSONObject;

public class DebugConfig {
    /**
     * Defaults used when no developer file is accepted; devOverride and devConfigLoaded become
     * true together on an accepted load.
     */
    public static boolean devOverride = false;
    public static boolean sslEnabled = true;
    public static boolean httpsEnabled = true;
    public static boolean unusedFlagD = false;
    public static boolean unusedFlagE = false;
    public static String unusedText = "";
    public static String unusedTextG = "";
    public static boolean crashLogEnabled = false;

    public static boolean chromeDebugEnabled = false;
    public static boolean devConfigLoaded = false;

    public static void loadDevConfig(Context ctx) {
        File f = new File(Environment.getExternalStorageDirectory() + "/dev.jar");
        if (!f.exists()) {
            return;
        }
        try {
            // Both signatures must be equal, so a jar signed with any other key is ignored; equals
            // is called on the app signature, so a null there lands in the generic catch.
            if (SignatureUtil.getAppSignature(ctx).equals(SignatureUtil.getApkSignature(f.getAbsolutePath()))) {
                f = f.getAbsoluteFile();
                String tag = "Config";

                JarFile jar = new JarFile(f);
                ZipEntry entry = jar.getEntry("dev.json");
                if (entry != null) {
                    InputStream is = jar.getInputStream(entry);
                    String buff = IoUtils.readString(is);
                    JSONObject config = NBSJSONObjectInstrumentation.init(buff);
                    // getLong throws when createdTime is absent, which skips the override; the
                    // catch below prints the exception.
                    long createdTime = config.getLong("createdTime");
                    long dayDiff = daysSinceServerTime(createdTime);
                    // The file is applied only when daysSinceServerTime returns exactly 0; any
                    // other result leaves the defaults in place.
                    if (dayDiff == 0) {
                        devOverride = true;
                        devConfigLoaded = true;
                        // Missing keys keep the same defaults the fields start with.
                        sslEnabled = config.optBoolean("ssl", true);
                        crashLogEnabled = config.optBoolean("crashLog", false);
                        chromeDebugEnabled = config.optBoolean("chromeDebug", false);
                        Logger.info(tag, buff);
                    }
                }
                jar.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long daysSinceServerTime(long time) {
        Calendar createTime = Calendar.getInstance();
        createTime.setTimeInMillis(time);

        Calendar serverTime = Calendar.getInstance();
        // With no stored LAST_SERVER_TIME the reference calendar is set to epoch zero.
        serverTime.setTimeInMillis(PrefsManagerV2.getInstance().getLongOrDefault("LAST_SERVER_TIME", 0L));

        // Returns whatever DateUtils.diff reports for the two calendars; loadDevConfig accepts
        // only a result of 0.
        return DateUtils.diff(createTime, serverTime, 1);
    }

    public static void init() {
        loadDevConfig(GlobalApp.getApp());
        // Preference overrides are read only when a developer file was accepted; otherwise the
        // static values stay as they were. HTTPS defaults to true when useHttps was never stored.
        if (devConfigLoaded) {
//          http/https切换开关
            httpsEnabled = SharedPrefsHelper.getInstance().getBooleanOrDefault("useHttps", true);
            LuConfig.HOT_LOADER_FLAG = PrefsManagerV2.getInstance().getInt("HOT_LOADER_FLAG");
            LuConfig.HOT_LOADER_HOST = PrefsManagerV2.getInstance().getString("HOT_LOADER_HOST");
            LuConfig.HOT_LOADER_FILTER = PrefsManagerV2.getInstance().getString("HOT_LOADER_FILTER");

            NetworkSync.garriraHost = SharedPrefsHelper.getInstance().getString("garrira_host");
            NetworkSync.garriraH5Host = SharedPrefsHelper.getInstance().getString("garrira_h5_host");
        }

//        chrome浏览器调试H5
        if (chromeDebugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled exists only from KitKat on, hence the version check.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
