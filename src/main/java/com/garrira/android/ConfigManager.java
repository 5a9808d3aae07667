/*
 * Keeps one shared copy of the app configuration fetched from the server and hands it to callers
 * by key. A caller registers through addCallback: if the cached config already has that key, the
 * callback runs at once; otherwise it is queued under the key and loadConfig starts a fetch. When
 * the response arrives, a parsed result that reports success replaces both the cached object and
 * the raw JSON. notifyCallbacks then drains every queued callback, whether or not the fetch
 * succeeded.
 */
package com.garrira.android;

import android.content.Context;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.AnalyticsReporter;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfigManager {
	
	private static final String TAG = ConfigManager.class.getSimpleName();

	private volatile static ConfigManager instance;
	
	/**
	 * Queued callbacks per key. The map is synchronized, but iteration and get-then-put still need
	 * a block on the map itself. Its keys are held weakly, so an entry lasts only while its key
	 * string is reachable elsewhere.
	 */
	private final Map<String, List<ConfigCallback>> callbacks = Collections.synchronizedMap(new WeakHashMap<String, List<ConfigCallback>>());
	
	private GarriraMappJson config;
	
	private String configJson;
	
	private ConfigManager() {
	}

	/**
	 * The context argument is not used; double-checked locking on the volatile field creates at
	 * most one instance.
	 */
	public static ConfigManager getInstance(Context context) {
		
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}
	
	private GarriraMappJson getConfig() {
		// Parsed lazily with no data on first use; loadConfig later replaces it only with a parse
		// that reports success.
		if (config == null) {
			config = GarriraMappJson.parse2("AppConfig", null);
		}
		return config;
	}
	
	private String getConfigJson() {
		// Callers get an empty string rather than null before any successful fetch.
		return configJson == null ? "" : configJson;
	}
	
	public void loadConfig() {
		CommonApi.fetchAppConfig(UrlBuilder.buildParams(String.format("{\"source\":\"%s\"}", "3")), new ResponseCallback() {
			@Override
			public void callback(String requestId, String data, NetResponse err) {
				try {
					// The response status is recorded and reported only while an activity is on
					// top: a handled response is stored as ok, otherwise as error. Any exception
					// here is printed, so parsing and notification below still run.
					if (GlobalApp.topActivity != null) {
						boolean handled = HttpErrorHandler.handleResponse(GlobalApp.topActivity, err, false);
						if (!handled) {
							ConfigStorage.putString("isNeedDeviceInfo", "error");
						} else {
							ConfigStorage.putString("isNeedDeviceInfo", "ok");	
						}
						AnalyticsReporter.report("K1005", handled, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.info(TAG, data);
				if (StringUtils.isNotEmpty(data)) {
					GarriraMappJson json = GarriraMappJson.parse2("AppConfig", data);
					if (json.isSuccess()) {
						config = json;
						configJson = data;
					}
				}
				
				// Runs after both success and failure, so waiting callbacks always get an answer,
				// possibly the older or lazily parsed config.
				notifyCallbacks();
			}
		});
	}
	
	private void notifyCallbacks() {
		List<Map.Entry<String, List<ConfigCallback>>> entries;
		// The entries are copied while holding the map lock, as a synchronized map requires for
		// iteration, so callbacks run without the lock and can register new ones.
		synchronized (callbacks) {
			entries = new ArrayList<Map.Entry<String, List<ConfigCallback>>>(callbacks.entrySet());
		}
		for (Map.Entry<String, List<ConfigCallback>> entry : entries) {
			List<ConfigCallback> callbacks = entry.getValue();
			if (callbacks != null) {
				// Removing from the head until the list is empty fires each queued callback once;
				// one added to the same list while draining is also fired in this pass.
				while (callbacks.size() > 0) {
					ConfigCallback callback = callbacks.remove(0);
					if (callback != null) {
						callback.onConfigReady(entry.getKey(), getConfig(), getConfigJson());
					}
				}
			}
		}
	}

	public void addCallback(String key, ConfigCallback callback) {
		addCallback(key, callback, false);
	}

	public void addCallback(String key, ConfigCallback callback, boolean isForceLoad) {
		if (StringUtils.isEmpty(key) || callback == null) {
			throw new IllegalArgumentException("please check arguments");
		}
		// Queue and fetch when forced, when nothing is cached, or when the cached config lacks the
		// key; each queued call starts its own fetch.
		if (isForceLoad || getConfig() == null || !getConfig().hasKey(key)) {
			List<ConfigCallback> list;
			synchronized (callbacks) {
				list = callbacks.get(key);
				if (list == null) {
					list = Collections.synchronizedList(new LinkedList<ConfigCallback>());
					callbacks.put(key, list);
				}
			}
			list.add(callback);
			loadConfig();
		} else {
			// Answered synchronously on the caller's thread from the cached config.
			callback.onConfigReady(key, getConfig(), getConfigJson());
		}
	}
	
	public static abstract class ConfigCallback {
		public abstract void onConfigReady(String key, GarriraMappJson config, String configJson);
	}
}
