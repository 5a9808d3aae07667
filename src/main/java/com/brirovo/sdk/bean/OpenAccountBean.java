/*
 * A plain holder read only through its getters. Every style field starts at -1, so a caller that
 * sets none of them gets the default style throughout, while url and titleBarText stay null until
 * set.
 */
package com.brirovo.sdk.bean;

/**
 * What the account-opening page is opened with: its URL, title and the title-bar style (-1 keeps
 * the default).
 */
public class OpenAccountBean {

    /**
     * The address the page loads, used as given.
     */
    public String url;
    public String titleBarText;
    public int titleTextColor = -1;
    public int titleBarRes = -1;
    public int titleBarLeftRes = -1;
    public int titleBarRightRes = -1;
    public int statusBarColor = -1;
    public int titleBarColor = -1;

    public String getUrl() {
        return url;
    }

    public String getTitleBarText() {
        return titleBarText;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getTitleBarRes() {
        return titleBarRes;
    }

    public int getTitleBarLeftRes() {
        return titleBarLeftRes;
    }

    public int getTitleBarRightRes() {
        return titleBarRightRes;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }
}
