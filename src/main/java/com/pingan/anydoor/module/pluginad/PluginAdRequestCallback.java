/*
 * Handles the result of the plugin ad request for PluginAdManager. On success it parses and saves
 * the response, then writes the request time and the success flag to preferences.
 * requestPluginAdIfDue reads these values to space out the next request.
 */
package com.pingan.anydoor.module.pluginad;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.utils.PreferencesUtils;

final class PluginAdRequestCallback implements HttpCallback {
    private PluginAdManager manager;

    PluginAdRequestCallback(PluginAdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {
        HFLogger.i("PluginAdManager", "request pluginad fail");
    }

    @Override
    public void onSuccess(String content) {
        HFLogger.i("PluginAdManager", "request pluginad success content=" + content);
        // Parsing comes first, but the time and flag below are written even if parsing failed and
        // was only logged.
        this.manager.parseAndCacheAdInfos(content);
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(),
        		"requestPluginAdTime", System.currentTimeMillis());
        PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),
        		"requestPluginAdSuccessTime", true);
    }
}
