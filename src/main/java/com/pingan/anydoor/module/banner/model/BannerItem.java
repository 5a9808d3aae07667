/*
 * Holds the banner's fields as plain strings with getters only; without setters, values come from
 * direct writes to the public fields and stay null until then.
 */
package com.pingan.anydoor.module.banner.model;

/** The banner over the panel: image, link, login type and the period it shows in. */
public class BannerItem {

    public String bannerName;
    public String imgUrl;
    public String imgType;
    public String linkUrl;
    public String loginType;
    /**
     * Times and duration stay raw strings; nothing here parses or checks them, so callers must
     * convert them and handle null.
     */
    public String startTime;
    public String endTime;
    public String displayDuration;

    public String getBannerName() {
        return bannerName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgType() {
        return imgType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDisplayDuration() {
        return displayDuration;
    }
}
