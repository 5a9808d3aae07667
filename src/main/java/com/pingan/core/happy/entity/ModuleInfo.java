package com.pingan.core.happy.entity;

import com.pingan.core.happy.http.util.FileUtil;

/** A module installed on the device: its name and the folder that holds its files. */
public class ModuleInfo {

    public final String name;
    public final String rootPath;

    public ModuleInfo(String name, String rootPath) {
        this.name = name;
        this.rootPath = rootPath;
    }

    /** The path of a file directly in the module's folder ("" gives the folder with a trailing "/"). */
    public String getAbsolutePath(String fileName) {
        return FileUtil.splitJointPath(rootPath + "/", fileName);
    }

    /** The path of a file given relative to the module's folder. */
    public String getFileAbsolutePath(String relativePath) {
        return getAbsolutePath(relativePath);
    }
}
