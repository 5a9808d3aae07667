/*
 * Caches the home page JSON model on disk and holds the latest copy in memory. loadFromDisk and
 * saveToDisk each start a new HomeCacheTask thread. Loading reads and parses the file, passes the
 * model through stripRecommendData, then posts the outcome to the main thread through
 * ResultListener. Saving serializes a pruned copy with toFilteredJson, writes it to
 * DISK_CACHE_PATH and, only when the write succeeds, sets the cache mode to 1, so later loads keep
 * the recommend data. The cache mode lives in DefaultStorage and is mirrored in SharedPrefsHelper
 * until the version key is set and migration has succeeded.
 */
package com.garrira.android.v2.app.other.home;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

public class HomeCacheManager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a partly constructed instance.
     */
    private static volatile HomeCacheManager instance;
    /**
     * In-memory copy set and read by callers through setHomeData and getHomeData; the disk tasks
     * never touch it.
     */
    private HomeJsonDataModel homeData;

    public static final String DISK_CACHE_PATH = "new_home_page_info.dat";
    private static final String HOME_CACHE_MODE_KEY = "HomeCache";

    /**
     * get cache mode
     */
    public int getCacheMode() {
        // Reads from DefaultStorage only once "KEY_FOR_VERSION" is non-zero and
        // UpdateHelper.migrationSucceeded is true, otherwise from SharedPrefsHelper; a missing
        // value yields 0 from either store.
        int mode = 0;

        if (DefaultStorage.getInstance2().getIntValue("KEY_FOR_VERSION") != 0 && UpdateHelper.migrationSucceeded) {
            mode = DefaultStorage.getInstance2().getIntValue(HOME_CACHE_MODE_KEY, 0);
        } else {
            mode = SharedPrefsHelper.getInstance().getInt2(HOME_CACHE_MODE_KEY, 0);
        }
        return mode;
    }

    public void setCacheMode(int mode) {

        // The old store is written under exactly the condition in which getCacheMode still reads
        // it. DefaultStorage is written every time, so the value is already there when reads
        // switch over.
        if (DefaultStorage.getInstance2().getIntValue("KEY_FOR_VERSION") == 0 || !UpdateHelper.migrationSucceeded) {
            SharedPrefsHelper.getInstance().saveInt(HOME_CACHE_MODE_KEY, mode);
        }
        DefaultStorage.getInstance2().setIntValue(HOME_CACHE_MODE_KEY, mode);
    }

    public static HomeCacheManager getInstance() {
        if (instance == null) {
            synchronized (HomeCacheManager.class) {
                if (instance == null) {
                    instance = new HomeCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * mode 0 drops the recommend data, other modes keep it
     **/
    public HomeJsonDataModel stripRecommendData(HomeJsonDataModel homeJsonData) {
        // Mutates the argument in place and returns the same reference; null passes through
        // unchanged. Example: with no successful save yet the mode is 0, so a loaded model loses
        // recommendData; after a save succeeds the mode is 1 and it is kept.
        switch (getCacheMode()) {
            case 0:// strip recommend data
                if (homeJsonData != null) {
                    homeJsonData.recommendData = null;
                }
                break;
            case 1:// store all
                break;
            default:
                break;
        }

        return homeJsonData;
    }

    /**
     * filter for dirty data
     */
    private String toFilteredJson(HomeJsonDataModel homeJsonData) {
        String jsonString = "";

        try {
            // The JSON round trip builds a separate copy, so nulling productInfoGson below leaves
            // the model handed to saveToDisk unchanged.
            Gson gson = new Gson();
            String json = gson.toJson(homeJsonData);
            Gson gsons = new Gson();
            HomeJsonDataModel real = gsons.fromJson(json, HomeJsonDataModel.class);
            if (real != null) {
                if (real.recommendData != null
                        && real.recommendData.recommend != null
                        && real.recommendData.recommend.size() > 0) {
                    int size = real.recommendData.recommend.size();
                    for (int i = 0; i < size; i++) {
                        HomeJsonDataModel.RecommendDataEntity.RecommendEntity recommendEntity = real.recommendData.recommend.get(i);
                        // Example: an "IMAGE" entry keeps productInfoGson whatever its needCache;
                        // a non-image entry with needCache "0" loses it; one with needCache "1"
                        // keeps it.
                        if (!"IMAGE".equals(recommendEntity.contentType)) {
                            if (recommendEntity.productInfoGson != null
                                    && "0".equals(recommendEntity.needCache)) {

                                recommendEntity.productInfoGson = null;
                            }
                        }
                    }
                }
                jsonString = gsons.toJson(real);
            }


        } catch (Exception e) {
            // XXX: generate json file failed.
            e.printStackTrace();
            // Any failure yields "", which the save branch treats as nothing to write, so the
            // cache mode is left as it was.
            jsonString = "";
        }

        return jsonString;
    }


    public interface ResultListener {
        void onResult(boolean success, HomeJsonDataModel entity);
    }

    /**
     * Inner (non-static) so run can call stripRecommendData, toFilteredJson and setCacheMode on
     * the enclosing manager.
     */
    public class HomeCacheTask extends Thread {
        private boolean loadMode;
        private ResultListener listener;
        private String fileName;
        private HomeJsonDataModel model;
        private Handler handler;

        public HomeCacheTask(boolean load, String file, HomeJsonDataModel entity, ResultListener listener) {
            loadMode = load;
            fileName = file;
            this.listener = listener;
            this.model = entity;
            // Bound to the main looper so listener callbacks run on the UI thread while the file
            // work runs on this thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            if (loadMode) {// load from disk
                boolean result = false;
                try {
                    String jsonString = FileCacheManager.getInstance().readFile(fileName);
                    if (StringUtils.isNotEmpty(jsonString)) {
                        Gson gson = new Gson();
                        model = gson.fromJson(jsonString, HomeJsonDataModel.class);
                        result = true;
                        // The return value is not needed because the model is changed in place.
                        HomeCacheManager.this.stripRecommendData(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts exactly one callback per load. Success requires a
                    // parsed non-null model; an empty file or a thrown exception reports false
                    // with a null model, since loadFromDisk passes null.
                    if (handler != null) {
                        if (model != null && result) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onResult(true, model);
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onResult(false, model);
                                    }
                                }
                            });
                        }
                    }
                }

            } else {// save disk
                String jsonString = "";
                try {
                    // The save writes to DISK_CACHE_PATH and does not use fileName. Mode 1 is set
                    // only when the JSON is non-empty and writeJsonFile returns true.
                    jsonString = HomeCacheManager.this.toFilteredJson(model);
                    if (!StringUtils.isEmpty(jsonString) && FileCacheManager.getInstance().writeJsonFile(DISK_CACHE_PATH, jsonString)) {
                        HomeCacheManager.this.setCacheMode(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call starts its own thread, so concurrent loads and saves of the same file are not
     * ordered against each other.
     */
    public void loadFromDisk(String fileName, ResultListener listener) {
        HomeCacheTask cacheTask = new HomeCacheTask(true, fileName, null, listener);
        cacheTask.start();
    }

    public void saveToDisk(String fileName, HomeJsonDataModel model) {
        HomeCacheTask cacheTask = new HomeCacheTask(false, fileName, model, null);
        cacheTask.start();
    }

    /**
     * Reads DISK_CACHE_PATH, the same file the save branch writes.
     */
    public void loadHomeData(ResultListener listener) {
        loadFromDisk(DISK_CACHE_PATH, listener);
    }

    public HomeJsonDataModel getHomeData() {
        return homeData;
    }

    public void setHomeData(HomeJsonDataModel homeData) {
        this.homeData = homeData;
    }
}
