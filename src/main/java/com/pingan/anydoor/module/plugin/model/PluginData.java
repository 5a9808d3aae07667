package com.pingan.anydoor.module.plugin.model;

import java.io.Serializable;
import java.util.List;

/** A group of plugins: the app it belongs to, the list's data version and the plugins. */
public class PluginData implements Serializable {

    public String appId;
    public String dataVersion;
    public List<PluginInfo> data;

    public String getAppId() {
        return appId;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public List<PluginInfo> getData() {
        return data;
    }

    public void setData(List<PluginInfo> data) {
        this.data = data;
    }

    /** The plugin of this group with the given uid, or null. */
    public PluginInfo getPluginInfoById(String pluginUid) {
        if (data == null || pluginUid == null) {
            return null;
        }
        for (PluginInfo info : data) {
            if (info != null && pluginUid.equals(info.getPluginUid())) {
                return info;
            }
        }
        return null;
    }
}
