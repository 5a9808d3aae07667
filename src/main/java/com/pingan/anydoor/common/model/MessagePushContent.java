/*
 * Plain holder for one update notice, read and written only through its getters and setters.
 * Nothing is checked or converted, so every field stays null until it is set.
 */
package com.pingan.anydoor.common.model;

/**
 * The update notice the push server hands out: the new app version, where to get it, whether the
 * update is needed, and the notice's texts.
 */
public class MessagePushContent {

    private String appVersion;

    private String downloadAddress;

    /**
     * Kept as text rather than a boolean; its values are not interpreted here.
     */
    private String needUpdateVersion;

    /**
     * A short link and short description that sit beside the full downloadAddress and
     * versionDescription; each field of a pair is stored independently of the other.
     */
    private String simpleURL;

    private String simpleVersionDesc;

    private String versionDescription;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public String getNeedUpdateVersion() {
        return needUpdateVersion;
    }

    public void setNeedUpdateVersion(String needUpdateVersion) {
        this.needUpdateVersion = needUpdateVersion;
    }

    public String getSimpleURL() {
        return simpleURL;
    }

    public void setSimpleURL(String simpleURL) {
        this.simpleURL = simpleURL;
    }

    public String getSimpleVersionDesc() {
        return simpleVersionDesc;
    }

    public void setSimpleVersionDesc(String simpleVersionDesc) {
        this.simpleVersionDesc = simpleVersionDesc;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }
}
