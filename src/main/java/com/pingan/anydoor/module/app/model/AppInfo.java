package com.pingan.anydoor.module.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * One app of the apps panel, as the app list answer (and raw app_cache) gives it, plus the local
 * download and install state.
 */
public class AppInfo implements Serializable, Cloneable {

    public String appId;
    public String appName;
    public String description;
    public String appSize;
    public String picSrc;
    public String bgColor;
    public List<BgImg> bgImgs;
    public String androidPkg;
    public String androidUrl;
    /** "Y" when installed. */
    public String isInstalled;
    public String displayIndex;
    public String frontDisplayIndex;
    public long downloadid = -1;
    public boolean localExists;
    public String errMsg;

    public static class BgImg implements Serializable {
        public String imgUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setDisplayIndex(String displayIndex) {
        this.displayIndex = displayIndex;
    }

    public void setFrontDisplayIndex(String frontDisplayIndex) {
        this.frontDisplayIndex = frontDisplayIndex;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
