/*
 * A mutable bean of eight string fields, each null until its setter is called, with one getter and
 * setter pair per field. Nothing checks, trims or converts the values, so a trade page gets
 * exactly what the caller set.
 */
package com.brirovo.trade.entity;

/**
 * The user and device details a trade page asks for (action loadAccountInfo).
 */
public class UserInfoEtity {

    private String userId;
    private String ip;
    private String deviceId;
    /**
     * osVer and appVer are kept as plain text; nothing here parses them as numbers.
     */
    private String osVer;
    private String appName;
    private String appVer;
    private String channelNo;
    private String phone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
