package com.pingan.anydoor.common.utils;

import android.text.TextUtils;

import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

/**
 * Opens a plugin whose URL redirects to the SDK's native plugin ("redirecttosdknativeplugin://pax"):
 * this app has no native plugin module, so the plugin's page opens from its H5 base URL. The last
 * plugin opened this way is kept until reset or logout.
 */
public final class NativePluginOpenUtil {

    private static PluginInfo lastPlugin;

    private NativePluginOpenUtil() {
    }

    public static void openNativePlugin(PluginInfo plugin) {
        if (plugin == null || TextUtils.isEmpty(plugin.getH5BaseUrl())) {
            return;
        }
        PluginInfo page = plugin.clone();
        page.url = plugin.getH5BaseUrl();
        lastPlugin = page;
        PluginManager2.startPluginActivity(PAAnydoor.getInstance().getContext(), page);
    }

    public static void openPlugin(PluginInfo plugin) {
        openNativePlugin(plugin);
    }

    public static void reset() {
        lastPlugin = null;
    }

    public static void clearCache() {
        reset();
    }
}
