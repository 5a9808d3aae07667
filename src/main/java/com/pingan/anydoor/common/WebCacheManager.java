/*
 * Holds one H5 offline cache and registers a cache plugin for each cacheable plugin description.
 * init must run first with a non-null context. registerPlugins then builds the plugins,
 * initializes the cache, and starts an update check for zip-enabled plugins. If init has not
 * created the cache, the plugins are dropped and nothing is initialized.
 */
package com.pingan.anydoor.common;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfcache.HFCache;
import com.garnonia.hyperion.core.hfcache.model.HFCachePlugin;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * H5缓存管理类.
 */
public final class WebCacheManager {
    /**
     * Created once by init and kept afterwards. getCache returns null before that.
     */
    private HFCache cache = null;
    private static final String TAG = "ADWebCacheManager";
    private static final String CACHEABLE_Y = "Y";
    private static final String CACHEABLE_YN = "YN";
    private static final String CACHEABLE_YZIP = "YZIP";
    private static final String ENCRYPT_KEY = "encript_key";

    private static final class InstanceHolder {
        public static final WebCacheManager INSTANCE = new WebCacheManager();
    }

    public static WebCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void init(Context context, String appName) {
        // Repeat calls keep the first cache, so a later appName or context is ignored.
        if (cache == null) {
            if (context != null) {
                cache = new HFCache(appName, context);
            }
        }
    }

    public final void registerPlugins(List<PluginInfo> pluginInfos) {
        if (pluginInfos != null) {
            String url = ADConfigManager.getInstance().getConfigUrl("URL_OFFLINE_CACHE");
            HFLogger.d(TAG, " Web cache url = " + url);
            ArrayList<String> zipPluginUids = new ArrayList<String>();
            for (int i = 0; i < pluginInfos.size(); i++) {
                PluginInfo pluginInfo = pluginInfos.get(i);
                if (pluginInfo != null) {
                    // The values Y, YN and YZIP are accepted in any case. Any other value,
                    // including null, skips the plugin.
                    if (CACHEABLE_Y.equalsIgnoreCase(pluginInfo.h5Cacheable)
                            || CACHEABLE_YN.equalsIgnoreCase(pluginInfo.h5Cacheable)
                            || CACHEABLE_YZIP.equalsIgnoreCase(pluginInfo.h5Cacheable)) {
                        // Only YZIP plugins go into the list passed to the update check.
                        if (CACHEABLE_YZIP.equalsIgnoreCase(pluginInfo.h5Cacheable)) {
                            zipPluginUids.add(pluginInfo.pluginUid);
                        }

                        HFCachePlugin plugin;
                        // When an offline-cache URL is configured, the plugin gets it as its
                        // update server; otherwise it is built without one. Both paths use the
                        // configured encryption key and the plugin's base URL, and only YZIP
                        // enables zip download.
                        if (!TextUtils.isEmpty(url)) {
                            HFCachePlugin.Builder builder = new HFCachePlugin.Builder(pluginInfo.pluginUid,
                                    ADConfigManager.getInstance().getConfig(ENCRYPT_KEY),
                                    pluginInfo.h5BaseUrl).updateServer(url);
                            if (CACHEABLE_YZIP.equalsIgnoreCase(pluginInfo.h5Cacheable)) {
                                plugin = builder.isZipDownloadEnable(true).build();
                            } else {
                                plugin = builder.isZipDownloadEnable(false).build();
                            }
                            HFLogger.d(TAG, " build with url");
                        } else {
                            HFCachePlugin.Builder builder = new HFCachePlugin.Builder(pluginInfo.pluginUid,
                                    ADConfigManager.getInstance().getConfig(ENCRYPT_KEY),
                                    pluginInfo.h5BaseUrl);
                            if (CACHEABLE_YZIP.equalsIgnoreCase(pluginInfo.h5Cacheable)) {
                                plugin = builder.isZipDownloadEnable(true).build();
                            } else {
                                plugin = builder.isZipDownloadEnable(false).build();
                            }
                            HFLogger.d(TAG, " build without url");
                        }

                        addPlugin(plugin);

                    }
                }


            }
            // Plugins are added during the loop, then the cache is initialized. The update check
            // runs last, and only when at least one YZIP plugin was found.
            if (cache != null) {
                cache.initCache();
                if (zipPluginUids.size() > 0) {
                    cache.checkUpdate(zipPluginUids, true, true);
                }
            }

        }
    }


    private void addPlugin(HFCachePlugin plugin) {
        if (cache != null) {
            if (plugin != null) {
                cache.addHFCachePlugin(plugin);
            }
        }
    }

    public final HFCache getCache() {
        return cache;
    }
}
