/*
 * Keeps one process-wide, thread-safe map of installed modules, keyed by domain name joined to
 * module name. init loads ready records from the repository and admits only those whose
 * verify.json hash matches. addLocalMoudle registers a newly installed module in the map and
 * persists it. Lookups read the map, and getJsonParam turns its contents into the version report
 * sent with update checks.
 */
package com.garrira.android.lixianbao.local;

import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.database.ModuleRepository;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalModuleManager {
    /**
     * The key is getUniqueModuleName(): domain "a" and module "b" give "ab". A later put with the
     * same key replaces the earlier module.
     */
    private ConcurrentHashMap<String, Module> mLocalModuleMap = new ConcurrentHashMap<>();
    /**
     * The holder class creates the singleton on the first get() call, and class initialization
     * makes sure only one instance is built.
     */
    private static class LocalMoudleManagerHolder {
        private static final LocalModuleManager INSTANCE = new LocalModuleManager();
    }
    public static final LocalModuleManager get() {
        return LocalMoudleManagerHolder.INSTANCE;
    }
    private LocalModuleManager() {
    }

    public void init() {//初始化本地的
        List<Module> sucModulesList = ModuleRepository.getInstance().queryReady();//查找本地的
        if (null != sucModulesList) {
            final int size = sucModulesList.size();
            for (int i = 0; i < size; i++) {
                final Module module = sucModulesList.get(i);
                boolean isSucc = module.verifyJsonCheck();
                LiXianBaoLog.log("LocalModuleManager init verifyJsonCheck =  " + "" + isSucc);
                if (isSucc) {
                    String modulename = module.getUniqueModuleName();
                    // Loads verify.json so that verifyFile can check the module's individual files
                    // later.
                    module.updateVerifyJSONObject();
                    mLocalModuleMap.put(modulename, module);
                }
            }
        }
    }

    public Module getLocalMoudle(Module module) {
        if (null == module) {
            return null;
        }

        return getLocalMoudle(module.getUniqueModuleName());
    }

    /**
     * Builds the same key as getUniqueModuleName, so it matches the entries put by init and
     * addLocalMoudle. A null part is appended as "null".
     */
    public Module getLocalMoudle(String domain_name, String module_name) {
        StringBuffer sb = new StringBuffer();
        sb.append(domain_name).append(module_name);
        return getLocalMoudle(sb.toString());
    }

    public Module getLocalMoudle(String module_domain) {
        if (mLocalModuleMap.containsKey(module_domain)) {
            return mLocalModuleMap.get(module_domain);
        }
        return null;
    }

    public String getJsonParam() {
        LocalInfo localInfo = new LocalInfo();
        Set<String> cityKeys = mLocalModuleMap.keySet();
        for (String cityKey : cityKeys) {
            if (mLocalModuleMap.containsKey(cityKey) && null != mLocalModuleMap.get(cityKey)) {
                Module localModule = mLocalModuleMap.get(cityKey);
                localInfo.mLocalModules.add(new LocalModule(localModule));
            }
        }
        return localInfo.toString();
    }

    public boolean addLocalMoudle(Module module) {
        boolean result = false;
        if (null != module) {
            String modulename = module.getUniqueModuleName();
            // Marks the module as local and resets its retry count before it is cached and saved,
            // so the stored record shows the installed state.
            module.status = Module.MODULE_STATUS_LOCAL;
            module.retry_num = 0;
            module.updateVerifyJSONObject();
            mLocalModuleMap.put(modulename, module);
            ModuleRepository.getInstance().saveModule(module);
            result = true;
        }
        return result;
    }

    public ConcurrentHashMap<String, Module> getLocalModuleMap() {
        return mLocalModuleMap;
    }
}
