package com.pingan.anydoor.common.downloadApp.model;

/**
 * An app a page asks the panel to download and offer for installation: package, download URL,
 * version code, the network it may download on ("WIFI" or empty for any), how often the install
 * prompt may show, the app's name and the plug-in that asked.
 */
public class ApkInfo {

    private String pkgname;

    private String url;

    private String versioncode;

    private String networktype;

    private String displaytimes;

    private String appname;

    private String pluginid;

    public String getPkgname() {
        return pkgname;
    }

    public String getUrl() {
        return url;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public String getNetworktype() {
        return networktype;
    }

    public String getDisplaytimes() {
        return displaytimes;
    }

    public String getAppname() {
        return appname;
    }

    public String getPluginid() {
        return pluginid;
    }

    public void setPluginid(String pluginid) {
        this.pluginid = pluginid;
    }
}
