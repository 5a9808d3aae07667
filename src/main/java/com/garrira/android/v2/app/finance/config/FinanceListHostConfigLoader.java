/*
 * Fetches the finance list host configuration from CommonApi, caches it in local storage when its
 * id changes, and retries failed fetches after a delay. The anonymous ResponseCallback sends
 * success to onConfigLoaded and both failure paths to Callback2.onFailed. afterResponse then logs
 * a failure event and may schedule another loadWithRetry. The static retryCount and the GlobalApp
 * success flag are shared by every call, so the retry budget and success state carry across calls.
 */
package com.garrira.android.v2.app.finance.config;

import com.google.gson.Gson;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.app.api.entity.finance.financelist.FinanceListConfigHostModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.HashMap;
import java.util.Map;

public class FinanceListHostConfigLoader {
    /**
     * Retries left for the class; starting at 3, it allows at most four attempts in total.
     */
    private static int retryCount = 3;
    /**
     * Fixed copy of the starting budget used for the attempt number: 3 - 3 + 1 = 1 on the first
     * try, 3 - 2 + 1 = 2 after one retry.
     */
    private static int totalRetries = retryCount;

    public static void load() {
        loadWithRetry(true, null);
    }

    /**
     * With retry false, a failed attempt is reported but not rescheduled; rescheduled attempts
     * reuse the same callback, so onComplete fires once per attempt.
     */
    public static void loadWithRetry(final boolean retry, final Callback2 callback) {
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json).loadProductListConfig(UrlBuilder.buildParams("{}"), new ResponseCallback<FinanceListConfigHostModel>(new LoadingOptions().setEnabled(false)) {
            @Override
            public void onMappFailure(FinanceListConfigHostModel response, ResponseInfo info) {
                onConfigFailed(response, info);
            }

            @Override
            public void onMappSuccess(FinanceListConfigHostModel response, ResponseInfo info) {
                onConfigLoaded(response, info);
            }

            public void onConfigLoaded(FinanceListConfigHostModel model, ResponseInfo info) {
                GlobalApp.isFinanceListHostConfigFetchSuccess = true;
                EventTracker.trackEvent("/api/m-list/service/productProperty", true,  buildTryNumParams(totalRetries - retryCount + 1));
                // Caching is skipped when the id equals the stored dbId, which defaults to 0, so a
                // model with id 0 is not cached while nothing is stored yet.
                if(model != null && isDbIdStale(model.id)) {
                    cacheConfig(model.id, model.getRawJsonString());
                }
                if(callback != null) {
                    callback.onSuccess(model, info);
                }
            }

            public void onConfigFailed(FinanceListConfigHostModel model, ResponseInfo info) {
                if(callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(NetResponse e) {
                if(callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void afterResponse() {
                // The success flag is only ever set to true in this class, so after one success,
                // later attempts neither log failure nor retry.
                if(!GlobalApp.isFinanceListHostConfigFetchSuccess) {
                    EventTracker.trackEvent("/api/m-list/service/productProperty", false,  buildTryNumParams(totalRetries - retryCount + 1));
                }
                // retry after 5 seconds while attempts remain
                if(retry && retryCount > 0 && !GlobalApp.isFinanceListHostConfigFetchSuccess) {
                    retryCount --;
                    GlobalApp.getApp().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadWithRetry(true, callback);
                        }
                    }, 5000l);
                }
                if(callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Holds the attempt number as a string; the catch path yields null event parameters.
     */
    private static Map<String, Object> buildTryNumParams(int tryNum) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tryNum", "" + tryNum);
            return params;
        } catch (Exception e) {
        }
        return null;
    }

    private static boolean isDbIdStale(long newDbId) {
        long oldDbId = DefaultStorage.getInstance2().getLongInFileOrDefault("finance_list_host_config", "dbId", 0L);
        return newDbId != oldDbId;
    }

    /**
     * Returns null when the stored string is empty or absent; otherwise Gson parses the JSON
     * written by cacheConfig.
     */
    public static FinanceListConfigHostModel getCachedConfig() {
        FinanceListConfigHostModel result = null;
        String json = DefaultStorage.getInstance2().getStringInFile("finance_list_host_config", "hosts");
        if(StringUtils.isNotEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, FinanceListConfigHostModel.class);
        }
        return result;
    }

    private static void cacheConfig(long dbId, String json) {
        DefaultStorage.getInstance2().setStringInFile("finance_list_host_config", "hosts", json);
        DefaultStorage.getInstance2().setLongInFile("finance_list_host_config", "dbId", dbId);
    }

    /**
     * onFailed covers both the mapped and the network failure paths, onSuccess runs after any
     * caching, and onComplete runs after every attempt.
     */
    public static interface Callback2 {
        public void onFailed();
        public void onSuccess(FinanceListConfigHostModel model, ResponseCallback.ResponseInfo info);
        public void onComplete();
    }
}
