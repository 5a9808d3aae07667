package com.pingan.anydoor.common.model;

/**
 * What the host app tells the panel about itself and the device when it starts it
 * (PAAnydoor.initAnydoorInfo), sent with the panel's requests.
 */
public class AnydoorInfo {

    public String appId;

    public String appVersion;

    public String devicedId;

    public String appDevicedId;

    public String deviceType;

    public String osVersion;

    public String sdkVersion;

    public String userId;

    public String dataVersion;

    /** "prd", "stg" ... picks the URL table. */
    public String environment;

    /** "open" or "close": the panel's logging. */
    public String logState;

    public String isRemoveCookie;

    /** "close" turns the info bar's blue animation off. */
    public String isOpenBulueAnima;

}
