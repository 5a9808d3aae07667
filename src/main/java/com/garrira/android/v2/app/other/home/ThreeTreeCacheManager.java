/*
 * Caches the home three-tree model as JSON on disk and keeps the latest copy in memory. Each load
 * or save starts a new ThreeTreeCacheTask thread. Loading reads and parses the file and posts the
 * result to the main thread through ResultListener, while saving serializes the model and writes
 * it. Unlike HomeCacheManager, it filters nothing and keeps no cache mode.
 */
package com.garrira.android.v2.app.other.home;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.garrira.android.util.FileCacheManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;

public class ThreeTreeCacheManager {


    /**
     * Volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile ThreeTreeCacheManager instance;
    /**
     * In-memory copy used only through getTreeData and setTreeData; the disk tasks never touch it.
     */
    private HomeThreeTreeDataModel treeData;

    public static ThreeTreeCacheManager getInstance() {
        if (instance == null) {
            synchronized (ThreeTreeCacheManager.class) {
                if (instance == null) {
                    instance = new ThreeTreeCacheManager();
                }
            }
        }
        return instance;
    }

    public HomeThreeTreeDataModel getTreeData() {
        return treeData;
    }

    public void setTreeData(HomeThreeTreeDataModel treeData) {
        this.treeData = treeData;
    }

    public interface ResultListener {
        void onResult(boolean success, HomeThreeTreeDataModel entity);
    }

    /**
     * Static nested, since it uses no state from the manager.
     */
    public static class ThreeTreeCacheTask extends Thread {
        private boolean load;
        private ResultListener listener;
        private String fileName;
        private HomeThreeTreeDataModel model;
        private Handler handler;

        public ThreeTreeCacheTask(boolean load, String file, HomeThreeTreeDataModel entity, ResultListener listener) {
            this.load = load;
            fileName = file;
            this.listener = listener;
            this.model = entity;
            // The main-looper handler makes listener callbacks run on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            if (load) {// load from disk
                boolean result = false;
                try {
                    String jsonString = FileCacheManager.getInstance().readFile(fileName);
                    if (StringUtils.isNotEmpty(jsonString)) {
                        Gson gson = new Gson();
                        model = gson.fromJson(jsonString, HomeThreeTreeDataModel.class);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Exactly one callback is posted per load. An empty file or a parse exception
                    // reports false with a null model, because loadFromDisk passes null.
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
                try {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(model);
                    // The save writes this fixed file name whatever fileName was given, and
                    // ignores the result of writeJsonFile.
                    FileCacheManager.getInstance().writeJsonFile("new_home_page_threetree_info.dat", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadFromDisk(String fileName, ResultListener listener) {
        ThreeTreeCacheTask cacheTask = new ThreeTreeCacheTask(true, fileName, null, listener);
        cacheTask.start();
    }

    public void saveToDisk(String fileName, HomeThreeTreeDataModel model) {
        // A null model or an empty file name starts no thread and writes nothing.
        if(model != null && !StringUtils.isEmpty(fileName)) {
            ThreeTreeCacheTask cacheTask = new ThreeTreeCacheTask(false, fileName, model, null);
            cacheTask.start();
        }
    }

    public void loadThreeTree(ResultListener listener) {
        // Reads the same fixed file the save branch writes.
        loadFromDisk("new_home_page_threetree_info.dat", listener);
    }
}
