/*
 * Decides whether a remote module should be downloaded and tracks which modules are being updated.
 * A process-wide map keyed by domain plus module name holds the in-flight updates, and add and
 * remove maintain it. canAdd and canStart combine field validation, a version comparison with the
 * installed copy from LocalModuleManager, and that map. The class also persists modules queued for
 * retry and gates work on the current network type.
 */
package com.garrira.android.lixianbao.update;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.database.ModuleRepository;
import com.garrira.android.cat.NetworkTypeDetector;
import com.garrira.android.lixianbao.local.LocalModuleManager;
import com.garrira.android.lixianbao.local.Module;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jv.util.FileUtility;

public class UpdateModuleManager {

    /**
     * Holds at most one in-flight update per domain/module pair, whatever its version.
     */
    private ConcurrentHashMap<String, Module> mUpdateModuleMap = new ConcurrentHashMap<String, Module>();

    private static class UpdateModuleManagerHolder {
        private static final UpdateModuleManager INSTANCE = new UpdateModuleManager();
    }

    public static final UpdateModuleManager get() {
        return UpdateModuleManagerHolder.INSTANCE;
    }

    private UpdateModuleManager() {
    }

    public void init() {

    }

    /**
     * A type of 0 allows any network. Type 1 needs networkType 1, and type 2 accepts networkType 1
     * or 4. Any other nonzero type, or a mismatch, returns false.
     */
    public boolean netCheck(int type) {
        boolean result = true;
        if (0 != type) {
            int networkType = new NetworkTypeDetector(GlobalApp.getApp()).getNetworkType2();
            if (type == 1 && 1 == networkType) {
                result = true;
            } else if ((type == 2
                    && (1 == networkType || 4 == networkType))) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * A module with no local copy counts as version -1, so any remote version of 0 or higher needs
     * an update. Equal or lower remote versions do not.
     */
    private boolean isNeedUpdate(final Module remote) {
        boolean result = false;
        do {
            if (null == remote) {
                result = false;
                break;
            }

            int localVersion = -1;
            Module localModule = LocalModuleManager.get().getLocalMoudle(remote);
            if (null != localModule) {
                localVersion = localModule.version;
            }

            if (remote.version > localVersion) {
                result = true;
                break;
            }
        } while (false);
        return result;
    }

    private boolean isUpdating(final Module module) {
        return mUpdateModuleMap.containsKey(module.getUniqueModuleName());
    }

    public boolean canAdd(final Module module) {
        return module.isCorrect() && isNeedUpdate(module) && !get().isUpdating(module);
    }

    /**
     * Applies the same conditions as canAdd, with the retry limit of 10 written out. The module
     * must also be absent from the map, so call this before add.
     */
    public boolean canStart(final Module module) {
        return module.retry_num < 10 && module.isCorrect()
                && isNeedUpdate(module) && !get().isUpdating(module);
    }

    /**
     * Returns false and keeps the existing entry when the key is already present.
     */
    public boolean add(final Module module) {
        final String uniqueName = module.getUniqueModuleName();
        boolean result = false;
        if (!mUpdateModuleMap.containsKey(uniqueName)) {
            mUpdateModuleMap.put(uniqueName, module);
            result = true;
        }
        return result;
    }

    /**
     * Returns true whenever the key is absent afterwards, including when it was never added.
     */
    public boolean remove(final Module module) {
        final String uniqueName = module.getUniqueModuleName();
        if (mUpdateModuleMap.containsKey(uniqueName)) {
            mUpdateModuleMap.remove(uniqueName);
        }
        return !mUpdateModuleMap.containsKey(uniqueName);
    }

    public boolean updateNeedRetryMoudle(final Module module) {
        if (null != module) {
            return ModuleRepository.getInstance().upsertModule(module);
        }
        return false;
    }

    /**
     * Queues a remote module for download by writing it with status UPDATE and retry_num 0.
     * Returns false for null, when a record with the same names and version exists, or when a
     * finished record has an equal or higher version. A lower finished version has its database
     * row and its zip removed before the upsert.
     */
    public boolean createNeedRetryMoudle(Module remoteModule) {
        boolean result = false;
        do {
            if (null == remoteModule) {
                result = false;
                break;
            }

            List<Module> list = ModuleRepository.getInstance().queryByNameAndVersion(remoteModule.domain_name, remoteModule.module_name, remoteModule.version);
            if (null != list && !list.isEmpty()) {
                result = false;
                break;
            }

            list = ModuleRepository.getInstance().queryFinishedByName(remoteModule.domain_name, remoteModule.module_name);
            if (null != list && !list.isEmpty()) {
                Module localModule = list.get(0);
                // Only the first finished record is compared. Local version 2 against remote
                // version 3 removes version 2's row and d_m_2.zip.
                if (localModule.version < remoteModule.version) {
                    //这个删除是移除数据库记录
                    removeNeedRetryMoudle(localModule);
                    //这个删除是移除Zip文件记录
                    FileUtility.removeOneDir(localModule.getZipPath());
                } else if (localModule.version == remoteModule.version) {
                    result = false;
                    break;
                } else if (localModule.version > remoteModule.version) {
                    result = false;
                    break;
                }
            }

            LiXianBaoLog.log("createNeedRetryMoudle:" + remoteModule.getUnique());
            //REMOTE的状态直接置为待更新
            remoteModule.status = Module.MODULE_STATUS_UPDATE;
            remoteModule.retry_num = 0;
            result = ModuleRepository.getInstance().upsertModule(remoteModule);
        } while (false);
        return result;
    }

    public void removeNeedRetryMoudle(final Module module) {
        ModuleRepository.getInstance().deleteModule(module);
    }
}
