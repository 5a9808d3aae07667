/*
 * Copies selected configuration fields into storage and moves legacy preference values into the
 * config file. saveAppConfig writes fields from the Gson model through ConfigStorage.
 * saveConfigResponse reads values from the GarriraMappJson map into GlobalApp and PrefsManagerV2.
 * migrateLegacyConfig moves the old entries named by the two key maps. AppConfigLoader calls the
 * migration at the start of each load, and calls the save methods after a non-empty response.
 */
package com.garrira.android.config;

import android.text.TextUtils;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Persists app configuration from AppConfigModel and GarriraMappJson
 * into PrefsManagerV2.
 */
public class ConfigPersister
{
    /**
     * Legacy string keys mapped to the key they get in the config file; every entry here keeps the
     * same name.
     */
    public static HashMap<String, String> configKeyMap = new HashMap<String, String>()
    {{
        put("calculatorURL", "calculatorURL");
        put("unionLoginUrl", "unionLoginUrl");
        put("isUploadJq", "isUploadJq");
        put("investAgentSwitch", "investAgentSwitch");
        put("commonwebWhiteList", "commonwebWhiteList");
        put("garriraCoinText", "garriraCoinText");
        put("jifenName", "jifenName");
        put("trackLevel", "trackLevel");
    }};

    /**
     * Legacy boolean keys mapped to their config-file keys: unionLoginSwitch becomes
     * unionLoginSwitchNew, and the other two keep their names.
     */
    public static HashMap<String, String> switchKeyMap = new HashMap<String, String>()
    {{
        put("unionLoginSwitch", "unionLoginSwitchNew");
        put("myPoints", "myPoints");
        put("insuranceAPISwitch", "insuranceAPISwitch");
    }};

    public static void saveAppConfig(AppConfigModel appConfig)
    {
        // Without a result object nothing is written, so previously stored values stay as they
        // are.
        if (null == appConfig || null == appConfig.result)
        {
            return;
        }

        if (null != appConfig.result.extraInfo)
        {
            ConfigStorage.putString("weChatId", appConfig.result.extraInfo.weChatId);
            ConfigStorage.putString("weChatName", appConfig.result.extraInfo.weChatName);
            // A stored "error" is replaced by "0" instead of the server value. Any other stored
            // value, including none, is overwritten by the server's isNeedDeviceInfo.
            if (!"error".equals(ConfigStorage.getString("isNeedDeviceInfo")))
            {
                ConfigStorage.putString("isNeedDeviceInfo", appConfig.result.extraInfo.isNeedDeviceInfo);
            }
            else
            {
                ConfigStorage.putString("isNeedDeviceInfo", "0");
            }
        }

        if (null != appConfig.result.restfulSwitch)
        {
            ConfigStorage.putBoolean("myPoints", appConfig.result.restfulSwitch.myPoints);
        }

        if (null != appConfig.result && null != appConfig.result.flowSwitch)
        {
            ConfigStorage.putBoolean("insuranceAPISwitch", appConfig.result.flowSwitch.insuranceAPISwitch);
        }

        if (null != appConfig.result && null != appConfig.result.flowSwitch)
        {
            ConfigStorage.putBoolean("downloadSwitch", appConfig.result.flowSwitch.downloadSwitch);
        }
    }

    public static void saveConfigResponse(String allConfigContent, GarriraMappJson configMap)
    {
        GlobalApp.mGameInfo.resolveResponse(allConfigContent);

        try
        {
            NBSJSONObjectInstrumentation.init(allConfigContent);

            // lumiAllCityPeriod sets the address cache lifetime that updateAddressData checks. A
            // non-numeric value throws here, and the catch then skips the label and tracking
            // writes below; a null configMap also ends in the catch.
            if (!TextUtils.isEmpty(configMap.getString("lumiAllCityPeriod")))
            {
                GlobalApp.mAddressCacheOutTime = Long.parseLong(configMap.getString("lumiAllCityPeriod"));
            }

            PrefsManagerV2.getInstance().setString("invest_coupon", configMap.getString("garriraCoinText"));
            PrefsManagerV2.getInstance().setString("jifen_name", configMap.getString("jifenName"));

            EventTracker.trackEvent(configMap.getString("trackLevel"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void migrateLegacyConfig()
    {
        // Runs only until a successful config load stores "configUpdate" as true. Each legacy key
        // found is copied into the config file and then removed, so a repeated run finds nothing
        // left to move.
        if (!ConfigStorage.getBoolean("configUpdate", false))
        {
            Set<Entry<String, String>> entrysSetForKey = configKeyMap.entrySet();
            for (Entry<String, String> entry : entrysSetForKey)
            {
                if (PrefsManagerV2.getInstance().contains(entry.getKey()))
                {
                    String data = PrefsManagerV2.getInstance().getString(entry.getKey());
                    ConfigStorage.putString(entry.getValue(), data);
                    PrefsManagerV2.getInstance().removeKeys(new String[]{entry.getKey()});
                }
            }

            Set<Entry<String, String>> entrysSetForSwitch = switchKeyMap.entrySet();
            for (Entry<String, String> entry : entrysSetForSwitch)
            {
                if (PrefsManagerV2.getInstance().contains(entry.getKey()))
                {
                    boolean data = PrefsManagerV2.getInstance().getBoolean(entry.getKey());
                    ConfigStorage.putBoolean(entry.getValue(), data);

                    PrefsManagerV2.getInstance().removeKeys(new String[]{entry.getKey()});
                }
            }
        }
    }
}
