/*
 * Keeps two server-fed lists in memory and in serialized files under the app's files directory:
 * the plugin ad list and the tucao list. On first use the singleton starts a background thread
 * that reads the saved ad list back into adInfos. checkAndRequestPluginAd reads the last request
 * time and a success flag from the "anyDoor_preferences" store and sends the ad request only once
 * enough time has passed. A successful response is parsed with HFJson into PluginAdJsonContent,
 * and its body data replaces the in-memory list and the saved file. The response handler then
 * writes the time and the flag that the next check reads.
 */
package com.pingan.anydoor.module.pluginad;

import android.content.Context;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.SerializeUtils;
import com.pingan.anydoor.module.pluginad.model.PluginAdInfo;
import com.pingan.anydoor.module.pluginad.model.PluginAdJsonContent;
import com.pingan.anydoor.module.pluginad.model.TuchaoInfo;
import com.pingan.anydoor.module.pluginad.model.TuchaoInfoJsonContent;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public final class PluginAdManager {

    /**
     * SingletonHolder is loaded on the first call of PluginAdManager.getInstance(), not before.
     */
    private static final class SingletonHolder {
        /**
         * Built on the first getInstance call, so the cache load in the constructor starts then
         * and not at class load.
         */
        private static final PluginAdManager INSTANCE = new PluginAdManager();
    }

    private static final String TAG = "PluginAdManager";
    /**
     * Both lists are saved under the app's files directory; only the ad file is read back, by the
     * constructor.
     */
    private static final String TUCAO_FILE_NAME = "TUCAO_OBJ_FILE";
    private static final String AD_FILE_NAME = "AD_OBJ_FILE";

    private List<TuchaoInfo> tucaoInfos;
    /**
     * Package-private and replaced as a whole, either by the constructor's cache load or by
     * parseAndCacheAdInfos; it stays null until one of them succeeds.
     */
    List<PluginAdInfo> adInfos;
    /**
     * Both fields are reset and reloaded from preferences on every checkAndRequestPluginAd call.
     */
    private long tucaoRequestTime;
    private boolean tucaoRequestSucceeded;

    private PluginAdManager() {
        // Load cached ad infos
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load runs off the caller's thread; when it returns null, for example because
                // no file has been saved yet, the current list is left untouched.
                List<PluginAdInfo> pluginAdInfos =
                        (List<PluginAdInfo>) SerializeUtils.load(PAAnydoor.getInstance()
                                .getContext().getFilesDir() + File.separator + AD_FILE_NAME);
                if (pluginAdInfos != null) {
                    PluginAdManager.this.adInfos = pluginAdInfos;
                    HFLogger.d(TAG, "CACHE AD=" + PluginAdManager.this.adInfos.size());
                }
            }
        }).start();
    }

    private void parseAndCacheTucaoInfos(String json) {
        try {
            // If HFJson.parse throws, or getBody() returns null, the exception is logged before
            // the assignment, so the earlier list and file are kept.
            tucaoInfos = HFJson.parse(json, TuchaoInfoJsonContent.class).getBody().getData();
            SerializeUtils
                    .save(
                            (Serializable) tucaoInfos,
                            PAAnydoor.getInstance().getContext().getFilesDir() + File.separator
                                    + TUCAO_FILE_NAME);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }
    }

    void parseAndCacheAdInfos(String json) {
        try {
            // Same as the tucao path: the field is assigned first and then written to
            // AD_FILE_NAME, so a failed parse changes neither.
            adInfos = HFJson.parse(json, PluginAdJsonContent.class).getBody().getData();
            SerializeUtils.save((Serializable) adInfos, PAAnydoor.getInstance().getContext()
                    .getFilesDir() + File.separator + AD_FILE_NAME);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }
    }

    @SuppressWarnings("unused")
	public static final PluginAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @SuppressWarnings("unused")
	private void requestTucaoInfos() {
        final AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        final String url =
                ADConfigManager.getInstance()
                        .getConfigUrl("URL_PLUGIN_TUCAO");
        HFRequestParam params =
                AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
        params.addParams("dataVersion", anydoorInfo.dataVersion);
        HFLogger.i(TAG, "request tucao url=" + url + "?" + params.toString());
        // Only onSuccess stores anything; a failure writes no time or flag.
        HttpClient2.getInstance().request(url, params, new HttpCallback() {

            @Override
            public void onSuccess(String content) {
                HFLogger.i(TAG, "request tucao success content=" + content);
                parseAndCacheTucaoInfos(content);
                // These two keys are the ones checkAndRequestPluginAd reads to decide whether a
                // tucao request is due.
                PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(),
                		"requestPluginTuCaoTime", System.currentTimeMillis());
                PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),
                		"requestPluginTuCaoSuccessTime", true);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                HFLogger.i(TAG, "request tucao fail");
            }
        });
    }

    /**
     * Sends the ad request only when it is due: more than 600000 ms (10 minutes) after a recorded
     * success, or more than 60000 ms (1 minute) when no success is flagged.
     */
    private void requestPluginAdIfDue() {
    	long currentTime = System.currentTimeMillis();
		long adRequestTime = 0;
		Context context = PAAnydoor.getInstance().getContext();
		// With no context the time stays 0, so the gap is the whole current epoch time and the
		// request counts as due.
		if (context != null) {
			adRequestTime = context
					.getSharedPreferences("anyDoor_preferences",
							Context.MODE_PRIVATE)
					.getLong("requestPluginAdTime", 0);
		}
	
		boolean adRequestSucceeded = false;
		context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			adRequestSucceeded = context
					.getSharedPreferences("anyDoor_preferences",
							Context.MODE_PRIVATE)
					.getBoolean("requestPluginAdSuccessTime", false);
		}
		
		// abs keeps the gap positive if the clock moved backwards. Example: a success 300000 ms
		// ago gives a gap of 300000, which is not above 600000, so only the log line runs. With no
		// success flag and a time 90000 ms ago, 90000 is above 60000, so the request is sent.
		long gapTime = Math.abs(currentTime - adRequestTime);
		if ((adRequestSucceeded && gapTime > 600000L)
				|| (!adRequestSucceeded && gapTime > 60000L)) {
			// 真正发起请求
			final AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
		    final String url =
		            ADConfigManager.getInstance()
		                    .getConfigUrl("URL_PLUGIN_AD");
		    HFRequestParam params =
		            AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
		    params.addParams("dataVersion", anydoorInfo.dataVersion);
		    HFLogger.i(TAG, "request pluginad url=" + url + "?" + params.toString());
		    // The callback holds this manager so that it can call parseAndCacheAdInfos on success.
		    HttpClient2.getInstance().request(url, params, new PluginAdRequestCallback(this));
		} else {
			HFLogger.d(TAG, "request pluginad time = " + gapTime);
		}
    }
    
    @SuppressWarnings("unused")
	private void requestPluginAdInfos() {
        final AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        final String url =
                ADConfigManager.getInstance()
                        .getConfigUrl("URL_PLUGIN_AD");
        HFRequestParam params =
                AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
        params.addParams("dataVersion", anydoorInfo.dataVersion);
        HFLogger.i(TAG, "request pluginad url=" + url + "?" + params.toString());
        HttpClient2.getInstance().request(url, params, new PluginAdRequestCallback(this));
    }

    /**
     * Returns the live list, not a copy; it is null until a tucao response has been parsed.
     */
    public final List<TuchaoInfo> getTucaoInfos() {
        return tucaoInfos;
    }

    /**
     * Returns the live list; it may still be null while the constructor's background load is
     * running.
     */
    public final List<PluginAdInfo> getAdInfos() {
        return adInfos;
    }

    public final void checkAndRequestPluginAd() {
    	long currentTime = System.currentTimeMillis();
		tucaoRequestTime = 0;
		Context context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			tucaoRequestTime = context
					.getSharedPreferences("anyDoor_preferences",
							Context.MODE_PRIVATE).getLong("requestPluginTuCaoTime", 0);
		}
	
		tucaoRequestSucceeded = false;
		context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			tucaoRequestSucceeded = context
					.getSharedPreferences("anyDoor_preferences",
							Context.MODE_PRIVATE).getBoolean("requestPluginTuCaoSuccessTime", false);
		}
		
		// Uses the same 10-minute and 1-minute thresholds as the ad check, with the tucao keys.
		long gapTime = Math.abs(currentTime - tucaoRequestTime);
		// Tucao infos are not requested here; only the gap is logged while not yet due
		if (!((tucaoRequestSucceeded && gapTime > 600000L)
				|| (!tucaoRequestSucceeded && gapTime > 60000L))) {
			HFLogger.d(TAG, "request tucao time = " + gapTime);
		}
		
		// 对广告信息进行请求
		requestPluginAdIfDue();
    }
    
}
