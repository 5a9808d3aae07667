/*
 * Loads product category settings from CommonApi, keeps the latest copy in local storage keyed by
 * version, and registers one ProductRegistry entry per filtered item. A successful response either
 * caches the fresh settings or, when the version is unchanged, swaps in the cached copy, then
 * passes the result to applySettings. Both failure paths fall back to the cached settings.
 * afterResponse logs a K1009 failure event and reschedules loadSettings after a delay while the
 * static retryCount lasts, so fetchSuccess and retryCount are shared by every attempt.
 */
package com.garrira.android.v2.app.finance.config;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.app.api.entity.other.FinanceProductSettingModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSettingLoader {
    private static final String logTag = ProductSettingLoader.class.getSimpleName();
    /**
     * Set on a successful response and read in afterResponse; this class only sets it to true, so
     * after one success no failure events or retries follow.
     */
    public static volatile boolean fetchSuccess = false;
    /**
     * Retries left; tryNum = 3 - retryCount + 1 goes from 1 on the first attempt to 4 on the last
     * retry.
     */
    private static int retryCount = 3;

    private ProductSettingLoader() {
    }

    public static void loadSettings() {
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json).loadProductSetting(UrlBuilder.buildParams(""), new ResponseCallback<FinanceProductSettingModel>(new LoadingOptions().setEnabled(false)) {
            @Override
            public void onMappFailure(FinanceProductSettingModel response, ResponseInfo info) {
                onSettingsFailed(response, info);
            }

            @Override
            public void onMappSuccess(FinanceProductSettingModel response, ResponseInfo info) {
                onSettingsLoaded(response, info);
            }

            public void onSettingsLoaded(FinanceProductSettingModel model, ResponseInfo info) {
                fetchSuccess = true;
                reportAttempt(true, 3 - retryCount + 1);
                FinanceProductSettingModel.ProductCategorySettingsEntity entity = model.getProductCategorySettings();
                // The version string must parse as an int; Integer.parseInt throws
                // NumberFormatException otherwise.
                int version = Integer.parseInt(entity.getVersion());

                // A new version overwrites the cache and the fresh entity is applied. An unchanged
                // version prefers the stored JSON, and an empty cache leaves the fresh entity in
                // use.
                if (isVersionChanged(version)) {
                    cacheSettings(version, entity.getRawJsonString());
                } else {
                    String settingsJson = getCachedSettings();
                    if (StringUtils.isNotEmpty(settingsJson)) {
                        try {
                            entity = (FinanceProductSettingModel.ProductCategorySettingsEntity) entity.getDataModel(settingsJson);
                        } catch (Exception e) {
                            Logger.error(logTag, "Failed to load cache model.", e);
                            // Returning here skips applySettings, so an unreadable cache with an
                            // unchanged version leaves the registry as it was.
                            return;
                        }
                    }
                }

                applySettings(entity);
            }

            public void onSettingsFailed(FinanceProductSettingModel model, ResponseInfo info) {
                loadFromCache();
            }

            @Override
            public void onFailure(NetResponse e) {
                loadFromCache();
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                if (!fetchSuccess) {
                    reportAttempt(false, 3 - retryCount + 1);
                }
                // retry after 5 seconds while attempts remain
                if (retryCount > 0 && !fetchSuccess) {
                    retryCount--;
                    GlobalApp.getApp().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSettings();
                        }
                    }, 5000l);
                }
            }
        });
    }

    /**
     * Sends a K1009 event labelled success or fail with the attempt number; any exception while
     * tracking is swallowed so reporting cannot break the response flow.
     */
    private static void reportAttempt(boolean succeesful, int tryNum) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tryNum", "" + tryNum);
            if (succeesful) {
                EventTracker.trackEvent("K1009", "success", params);
            } else {
                EventTracker.trackEvent("K1009", "fail", params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used on both failure paths: it parses the stored JSON into a new entity and applies it.
     * Nothing happens when the cache is empty, and a parse error is only logged.
     */
    private static void loadFromCache() {
        String settingsJson = getCachedSettings();
        if (StringUtils.isNotEmpty(settingsJson)) {
            try {
                applySettings((FinanceProductSettingModel.ProductCategorySettingsEntity) (new FinanceProductSettingModel.ProductCategorySettingsEntity()).getDataModel(settingsJson));
            } catch (Exception e) {
                Logger.error(logTag, "Failed to load cache model.", e);
            }

        }
    }

    /**
     * Compares against the versionCode last written by cacheSettings.
     */
    private static boolean isVersionChanged(int version) {
        return version != DefaultStorage.getInstance2().getIntInFile("finance_config", "versionCode");
    }

    /**
     * Stores the raw JSON and its version in the finance_config file, where isVersionChanged and
     * getCachedSettings read them back.
     */
    private static void cacheSettings(int version, String json) {
        DefaultStorage.getInstance2().setStringInFile("finance_config", "settingData", json);
        DefaultStorage.getInstance2().setIntInFile("finance_config", "versionCode", version);
    }

    private static String getCachedSettings() {
        return DefaultStorage.getInstance2().getStringInFile("finance_config", "settingData");
    }

    private static void applySettings(final FinanceProductSettingModel.ProductCategorySettingsEntity entity) {
        int version = Integer.parseInt(entity.getVersion());
        // Applies only newer settings: with the registry at 5, an entity at version 5 is skipped
        // and one at 6 registers its items.
        if (version > ProductRegistry.version) {
            List<FinanceProductSettingModel.ProductCategorySettingsEntity.AddEntity> list = entity.getAdd();
            for (int i = 0; i < list.size(); i++) {
                final FinanceProductSettingModel.ProductCategorySettingsEntity.AddEntity add = list.get(i);
                // Entries without a filter register nothing.
                if (add.getFilter() != null) {
                    FinanceProductSettingModel.ProductCategorySettingsEntity.AddEntity.FilterEntity filter = add.getFilter();
                    final FinanceProductSettingModel.ProductCategorySettingsEntity.AddEntity.FilterEntity finalFilter = filter;
                    // Registers under the filter's productCategory key. Subtitle and description
                    // take the entry's product and account detail URLs; title and url come from
                    // the rules, or are null when rules are absent. Closing is enabled only when
                    // the account detail URL is non-empty, and animation only when needLogin
                    // equals "1".
                    ProductRegistry.newProduct()
                            .setKey(filter.getProductCategory())
                            .setMatcher(new LaunchConfig.TagMatcher() {
                                @Override
                                public boolean matches(String key, LaunchConfig.PageTag tag) {
                                    // Every non-empty filter field must match, so an all-empty
                                    // filter matches anything: productCategory is checked against
                                    // key, productId against the tag source, productType against
                                    // the tag category and subProductCategory against the tag
                                    // type; with a null tag only the key check applies.
                                    boolean result = true;
                                    if (StringUtils.isNotEmpty(finalFilter.getProductCategory())) {
                                        result = result && StringUtils.isEqual(
                                                key,
                                                finalFilter.getProductCategory()
                                        );
                                    }
                                    if (StringUtils.isNotEmpty(finalFilter.getProductId()) && tag != null) {
                                        result = result && StringUtils.isEqual(
                                                tag.getSource(),
                                                finalFilter.getProductId()
                                        );
                                    }
                                    if (StringUtils.isNotEmpty(finalFilter.getProductType()) && tag != null) {
                                        result = result && StringUtils.isEqual(
                                                tag.getCategory(),
                                                finalFilter.getProductType()
                                        );
                                    }
                                    if (StringUtils.isNotEmpty(finalFilter.getSubProductCategory()) && tag != null) {
                                        result = result && StringUtils.isEqual(
                                                tag.getType(),
                                                finalFilter.getSubProductCategory()
                                        );
                                    }
                                    return result;
                                }
                            })
                            .setLabel("")
                            .setSubTitle(add.getProductDetailUrl())
                            .setDescription(add.getAccountInvestDetailUrl())
                            .setEnableClose(StringUtils.isNotEmpty(add.getAccountInvestDetailUrl()))
                            .setCacheable(true)
                            .setTabRoot(true)
                            .setEnableAnimation("1".equals(add.getNeedLogin()))
                            .setTitle(add.getRules() == null ? null : add.getRules().getAccountInvestDetailMode())
                            .setUrl(add.getRules() == null ? null : add.getRules().getProductDetailMode())
                            .register();
                }
            }
            // Raised only after every entry has registered, so a repeated call with the same
            // version returns without registering duplicates.
            ProductRegistry.version = version;
        }
    }
}
