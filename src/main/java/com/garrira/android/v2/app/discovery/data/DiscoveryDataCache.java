/*
 * Reads and writes a discovery data model as JSON in a named cache file on a background thread,
 * and holds one model in memory for the process. loadFromFile and saveToFile each start a new
 * LoadTask thread. A read parses the file text and posts the outcome to a DataCallback on the main
 * thread, while a write saves the model's raw JSON and reports nothing back.
 */
package com.garrira.android.v2.app.discovery.data;

import android.os.Handler;
import android.os.Looper;

import com.garrira.android.util.FileCacheManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;

public class DiscoveryDataCache {

    /**
     * Volatile so that the double-checked test in getInstance sees a fully built object from any
     * thread without taking the lock once it is set.
     */
    private static volatile DiscoveryDataCache instance;

    /**
     * In-memory copy held apart from the file tasks, which keep their own model; a file load lands
     * here only if the caller passes it to setDataModel.
     */
    private DiscoveryJsonDataModel dataModel;

    public static DiscoveryDataCache getInstance() {
        if (instance == null) {
            synchronized (DiscoveryDataCache.class) {
                if (instance == null) {
                    instance = new DiscoveryDataCache();
                }
            }
        }
        return instance;
    }

    /**
     * One-shot worker: fromFile true reads fileName and calls back, false writes dataModel to
     * fileName. A Thread can start only once, so each operation builds a new task.
     */
    public static class LoadTask extends Thread {

        private boolean fromFile;

        private String fileName;

        private DataCallback callback;

        private Handler handler;

        private DiscoveryJsonDataModel dataModel;

        public LoadTask(boolean fromFile, String fileName, DiscoveryJsonDataModel dataModel,
                        DataCallback callback) {
            this.fromFile = fromFile;
            this.fileName = fileName;
            this.callback = callback;
            this.dataModel = dataModel;
            // Bound to the main looper, so callbacks run on the UI thread whichever thread built
            // the task.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            if (fromFile) {
                boolean result = false;
                try {
                    String json = FileCacheManager.getInstance().readFile(fileName);
                    if (StringUtils.isNotEmpty(json)) {
                        dataModel = (DiscoveryJsonDataModel) new DiscoveryJsonDataModel().getDataModel(json);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (handler != null) {
                        // A null parse result counts as failure even when result is true; on
                        // failure the callback gets whatever dataModel held, which is null for a
                        // task started by loadFromFile.
                        if (dataModel == null || !result) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(false, dataModel);
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(true, dataModel);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                try {
                    // Any exception while reading the raw string or writing is printed and
                    // dropped, and this path has no callback to report it.
                    String jsonStr = dataModel.getRawJsonString();
                    // Same file name that loadFromFile reads.
                    FileCacheManager.getInstance().writeJsonFile(fileName, jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public interface DataCallback {
        public void onResult(boolean sucess, DiscoveryJsonDataModel dataModel);
    }

    /**
     * 在子线程去读取文件
     */
    public void loadFromFile(String fileName, DataCallback callback) {
        (new LoadTask(true, fileName, null, callback)).start();

    }

    /**
     * 在子线程去写入文件
     */
    public void saveToFile(String fileName, DiscoveryJsonDataModel model) {
        (new LoadTask(false, fileName, model, null)).start();
    }

    /**
     * Reads a fixed default file name through the same background path as loadFromFile.
     */
    public void loadDefault(DataCallback callback) {
        loadFromFile("new_discovery_page_info.dat", callback);
    }

    public DiscoveryJsonDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(DiscoveryJsonDataModel model) {
        this.dataModel = model;
    }
}
