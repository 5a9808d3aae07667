package com.pingan.core.happy.db;

import com.pingan.core.happy.PAConfig;
import com.pingan.core.happy.entity.ModuleInfo;

import java.io.File;

/** The installed modules: one folder each under the "module_root" setting. */
public class ModuleDao {

    /** The module of that name, or null when its folder is not there. */
    public ModuleInfo getModule(String name) {
        String root = PAConfig.getConfig("module_root");
        if (root == null) {
            return null;
        }
        File folder = new File(root, name);
        return folder.isDirectory() ? new ModuleInfo(name, folder.getPath()) : null;
    }
}
