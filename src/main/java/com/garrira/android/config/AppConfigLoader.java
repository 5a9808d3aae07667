/*
 * Fetches the remote app configuration and the province/city/county address list, and stores both.
 * loadAppConfig first moves legacy settings, then registers a ConfigManager callback. A non-empty
 * response is parsed with Gson and passed to ConfigStorage, ConfigPersister and BusRegistrar,
 * while an empty response schedules a delayed retry. saveConfigResponse sets
 * GlobalApp.mAddressCacheOutTime, which updateAddressData later uses to judge whether address.dat
 * and its saved timestamp are stale. parseCityData fills the shared AppStateCache area info from
 * the address response, and LoadCallback tells callers that loading finished.
 */
package com.garrira.android.config;

import android.content.Context;

import com.google.gson.Gson;
import com.garrira.android.ConfigManager;
import com.garrira.android.account.RuleSet.Group;
import com.garrira.android.account.RuleSet.Item;
import com.garrira.android.account.RuleSet.Option;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.util.helper.CifTracker;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.v2.app.api.PublicApi;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.base.component.loading.GlobalClickTracer;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads app configuration and handles address data caching.
 */
public class AppConfigLoader
{
    /**
     * Counts empty config responses across all calls and is never reset here. With the check
     * against 3, the process gets at most two retries in total: counts 1 and 2 retry, and count 3
     * stops.
     */
    private static int retryCount = 0;

    public static void loadAppConfig(final Context context, final LoadCallback listener)
    {
        // Runs before the callback is registered, so values under older preference keys are moved
        // into the config file before new ones are written. It does nothing once "configUpdate"
        // has been stored as true.
        ConfigPersister.migrateLegacyConfig();
        ConfigManager.getInstance(context).addCallback("lumiAllCityPeriod",
                new ConfigManager.ConfigCallback()
                {
                    @Override
                    public void onConfigReady(String name, GarriraMappJson configMap, String allConfigContent)
                    {
                        if (StringUtils.isEmpty(allConfigContent))
                        {
                            retryCount++;
                            if (retryCount < 3)
                            {
                                // Only the first empty response refreshes the click-tracer switch;
                                // the retry below is scheduled either way.
                                if (retryCount == 1)
                                {
                                    GlobalClickTracer.refreshSwitch(null);
                                }
                                // Schedules a new loadAppConfig through GlobalApp with 5000 as the
                                // delay argument. The retry passes a null listener, so a later
                                // success does not invoke the caller's LoadCallback.
                                GlobalApp.getApp().runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        loadAppConfig(context, null);
                                    }
                                }, 5000);
                            }
                        }
                        else
                        {
                            // If Gson yields null, the registration and storage block is skipped.
                            // The raw-response handling, the listener and applyAppConfig below
                            // still run, with appConfig null.
                            AppConfigModel appConfig = new Gson().fromJson(allConfigContent, AppConfigModel.class);
                            if (appConfig != null)
                            {
                                BusRegistrar.registerBusSubscribers();
                                // Stores the raw JSON and flattens its keys before "configUpdate"
                                // is set; that flag makes later launches skip migrateLegacyConfig.
                                ConfigStorage.saveAllConfig(allConfigContent);
                                ConfigStorage.putBoolean("configUpdate", true);
                                GlobalClickTracer.refreshSwitch(null);
                                ConfigPersister.saveAppConfig(appConfig);

                                CifTracker.saveVisitTime();
                                CifTracker.trackUserInfo("", context);
                            }
                            // Runs whether or not Gson produced a model. It reads
                            // lumiAllCityPeriod and the label values from configMap.
                            ConfigPersister.saveConfigResponse(allConfigContent, configMap);

                            if (null != listener)
                            {
                                listener.onComplete();
                            }

                            // Runs after the caller's listener has been notified, and appConfig
                            // may be null here.
                            BusRegistrar.applyAppConfig(appConfig);
                        }
                    }
                });
    }

    /**
     * Downloads the address list only when the saved timestamp is older than
     * GlobalApp.mAddressCacheOutTime or address.dat is missing. When the cache is fresh, nothing
     * is requested and the listener is not called.
     */
    public static void updateAddressData(final Context context, final LoadCallback listener)
    {
        long addressUpdateTime = SharedPrefsHelper.getInstance().getLong2("address_update_time", 0);
        if (FileCacheManager.isExpired(addressUpdateTime, GlobalApp.mAddressCacheOutTime)
                || !FileCacheManager.getInstance().fileExists("address.dat"))
        {
            ApiClient.request(PublicApi.class).send(UrlBuilder.buildParams(""), new ResponseCallback()
                    {
                        @Override
                        public void callback(String url, String responseBody, NetResponse response)
                        {
                            // The timestamp and file are written only after a successful parse, so
                            // a failed download leaves the cache stale and the next call requests
                            // again.
                            if (parseCityData(responseBody))
                            {
                                SharedPrefsHelper.getInstance().saveLong("address_update_time", System.currentTimeMillis());
                                FileCacheManager.getInstance().writeJsonFile("address.dat", responseBody);
                                if (null != listener)
                                {
                                    listener.onComplete();
                                }
                            }
                        }
                    });
        }
    }

    //解析城市列表信息
    public static boolean parseCityData(String responseBody)
    {
        // Returns true only when result.provinces is a non-empty array, every province not skipped
        // has cities, and every city has counties. Any other shape, or any JSON exception, gives
        // false. Example: one province A with city c1 holding counties x and y gives
        // addOption(c1,[x,y]), then addGroup(A,[c1]), and returns true.
        if (StringUtils.isEmpty(responseBody))
        {
            return false;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(responseBody);
            JSONObject resultJsonObj = jsonObject.optJSONObject("result");
            if (resultJsonObj != null)
            {
                JSONArray provinceArray = resultJsonObj.optJSONArray("provinces");
                if (provinceArray != null && provinceArray.length() != 0)
                {
                    // Stores the text of the whole provinces array as the area info name before
                    // any group is added.
                    AppStateCache.getInstance().getAreaInfo().setName(provinceArray.toString());
                    int length = provinceArray.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject provinceObj = provinceArray.getJSONObject(i);
                        String province = provinceObj.optString("provinceName");
                        // A province whose name begins with this one character is skipped and adds
                        // nothing to the area info.
                        if (province != null && province.startsWith("\u5176"))
                        {
                            continue;
                        }
                        // getString throws when provinceCode is missing, and the catch below turns
                        // that into a false result.
                        String provinceCode = provinceObj.getString("provinceCode");
                        Group groupGroup = new Group(province, provinceCode);
                        List<Option> options = new ArrayList<Option>();
                        JSONArray cityArray = provinceObj.optJSONArray("city");
                        if (cityArray == null || cityArray.length() == 0)
                        {
                            // Returning here leaves the groups and options already added for
                            // earlier provinces in the shared area info.
                            return false;
                        }
                        int length2 = cityArray.length();
                        for (int j = 0; j < length2; j++)
                        {
                            JSONObject cityObj = cityArray.getJSONObject(j);
                            String cityName = cityObj.getString("cityName");
                            String cityCode = cityObj.getString("cityCode");
                            Option cityOptions = new Option(cityName, cityCode);
                            // The city option joins the province's list before its counties are
                            // checked. Each city's counties are registered through addOption, and
                            // addGroup for the province follows only after all its cities.
                            options.add(cityOptions);
                            JSONArray countryArray = cityObj.optJSONArray("country");
                            if (countryArray == null || countryArray.length() == 0)
                            {
                                return false;
                            }
                            if (countryArray != null)
                            {
                                ArrayList<Item> areaItems = new ArrayList<Item>();
                                int length3 = countryArray.length();
                                for (int k = 0; k < length3; k++)
                                {
                                    JSONObject areaObject = countryArray.getJSONObject(k);
                                    // County fields use optString, so a missing name or code
                                    // becomes an empty string instead of failing the parse.
                                    String countryName = areaObject.optString("countryName");
                                    String countryCode = areaObject.optString("countryCode");
                                    areaItems.add(new Item(countryName, countryCode));
                                }
                                AppStateCache.getInstance().getAreaInfo().addOption(cityOptions, areaItems);
                            }
                        }
                        AppStateCache.getInstance().getAreaInfo().addGroup(groupGroup, options);
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public interface LoadCallback
    {
        void onComplete();
    }
}
