package com.pingan.anydoor.module.app.model;

import java.util.List;

/** Body of the app list answer: the apps and whether the panel shows them ("Y"). */
public class Appdata {

    public String cfgIsShow;
    public List<AppInfo> data;

    public String getCfgIsShow() {
        return cfgIsShow;
    }

    public void setCfgIsShow(String cfgIsShow) {
        this.cfgIsShow = cfgIsShow;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public void setData(List<AppInfo> data) {
        this.data = data;
    }
}
