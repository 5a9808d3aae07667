/*
 * Keeps the full-screen ad configuration as its raw JSON in DefaultStorage and rebuilds a
 * FullScreanAdConfigModel from that text on each read. saveModel writes the model's raw JSON.
 * getCachedModel, getGlobalSwitch and getAdBeans all parse the stored text anew, and return null
 * when nothing is stored or parsing fails.
 */
package com.garrira.android.fullscreanad.cache;

import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fullscreanad.FullScreanAdConfigModel;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import java.util.List;

/**
 * 全屏广告配置缓存
 */
public class FullScreanAdCache {

    private static final String tag = FullScreanAdCache.class.getSimpleName();

    private static FullScreanAdCache instance;

    /**
     * Lazily created single instance; it holds no config state of its own, since every value lives
     * in storage.
     */
    public static FullScreanAdCache getInstance() {
        if (instance == null) {
            instance = new FullScreanAdCache();
        }

        return instance;
    }

    // 广告更新配置存储
    public static  String cacheName = "fullscrean_config";
    /**
     * cacheName and cacheKey together address the stored entry; changing either makes both reads
     * and writes use a different entry.
     */
    public static String cacheKey = "ad_config";

    /**
     * Empty or missing text returns null without parsing; a parse exception is logged and also
     * yields null.
     */
    public FullScreanAdConfigModel getCachedModel() {
        String jsonString = loadRawJson();
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                return (FullScreanAdConfigModel) new FullScreanAdConfigModel().getDataModel(jsonString);
            } catch (Exception e) {
                Logger.error(tag, "Failed to load cache model.", e);
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON again rather than calling getCachedModel, with the same null result
     * on empty text or a parse failure.
     */
    public String getGlobalSwitch () {
        String globalswitch = null;
        String jsonString = loadRawJson();
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                FullScreanAdConfigModel dataModel = (FullScreanAdConfigModel) new FullScreanAdConfigModel().getDataModel(jsonString);
                globalswitch = dataModel != null ? dataModel.globalswitch : null;
            } catch (Exception e) {
                Logger.error(tag, "Failed to load cache model.", e);
            }
        }


        return globalswitch;
    }

    /**
     * get all bean
     * @return  List<FullScreanAdConfigModel.FullScreanAdBean>
     */
    public List<FullScreanAdConfigModel.FullScreanAdBean> getAdBeans () {
        List<FullScreanAdConfigModel.FullScreanAdBean> beans = null;

        FullScreanAdConfigModel dataModel = getCachedModel();
        beans = dataModel != null ? dataModel.bean : null;

        return beans;
    }

    /**
     * A null model is ignored, which leaves the previously cached JSON in place.
     */
    public void saveModel(FullScreanAdConfigModel model) {
        if (model != null) {
            saveRawJson(model.getRawJsonString());
        }
    }

    /**
     * Save raw json string of the ad config.
     */
    private void saveRawJson(String rawJson) {
        DefaultStorage.getInstance2().saveValue(cacheName, cacheKey, rawJson);
    }

    /**
     * Load raw json string of the ad config.
     */
    private String loadRawJson() {
        return DefaultStorage.getInstance2().getStringInFile(cacheName, cacheKey);
    }
}
