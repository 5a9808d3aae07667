/*
 * Key-value helpers that store every config value as a string in the garrira_config file of
 * PrefsManagerV2, with typed readers that parse on read. saveAllConfig flattens a whole config
 * response into separate keys, so other code can read single fields by name.
 */
package com.garrira.android.config;

import android.text.TextUtils;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Key-value access to the app configuration kept in the "garrira_config" file.
 */
public class ConfigStorage
{
    private static final String CONFIG_FILE = "garrira_config";

    public static void putString(String key, String value)
    {
        PrefsManagerV2.getInstance().setStringInFile(CONFIG_FILE, key, value);
    }

    public static void putBoolean(String key, boolean value)
    {
        // Booleans are stored as the text "true" or "false" and are parsed back by getBoolean.
        PrefsManagerV2.getInstance().setStringInFile(CONFIG_FILE, key, String.valueOf(value));
    }

    public static boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue)
    {
        String value = getString(key, "");
        Logger.e("getconfiguration", "getBoolean key = " + key + "     value=" + value);
        if (!TextUtils.isEmpty(value))
        {
            // Boolean.valueOf gives true only for "true", ignoring case, so any other non-empty
            // text yields false instead of defaultValue. Only an empty value returns the default.
            return Boolean.valueOf(value);
        }
        return defaultValue;
    }

    public static String getString(String key)
    {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue)
    {
        // The value is read twice, once for the log line and once for the return.
        Logger.e("getconfiguration",
                "getString key = " + key + "     value=" + PrefsManagerV2.getInstance().getStringInFileOrDefault(CONFIG_FILE, key, defaultValue));
        return PrefsManagerV2.getInstance().getStringInFileOrDefault(CONFIG_FILE, key, defaultValue);
    }

    public static String getValue(String key)
    {
        return getString(key);
    }


    public static int getInt(String key, int defaultValue)
    {
        String value = getString(key, "");
        Logger.e("getconfiguration", "getInt key = " + key + "     value=" + value);
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                // A value that is not a valid int, such as "1.5", leaves defaultValue unchanged.
                defaultValue = Integer.valueOf(value);
            }
            catch (Exception ignore)
            {
            }
        }
        return defaultValue;
    }

    public static void saveAllConfig(String json)
    {
        if (TextUtils.isEmpty(json))
        {
            return;
        }
        try
        {
            // The raw response is kept whole under "allConfig" before flattening.
            ConfigStorage.putString("allConfig", json);

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next().toString();
                // Values that are not strings are stored as their JSON text; for example, a nested
                // object becomes its serialized form.
                ConfigStorage.putString(key, jsonObject.opt(key).toString());
            }

            // Keys inside "result" are written after the top-level keys into the same namespace,
            // so a result key overwrites a top-level key of the same name. A missing "result"
            // throws after the top-level keys are already saved.
            JSONObject result = jsonObject.getJSONObject("result");
            iterator = result.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next().toString();
                ConfigStorage.putString(key, result.opt(key).toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("getconfiguration", json);
        }
    }
}
