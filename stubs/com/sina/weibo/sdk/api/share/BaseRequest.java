package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.TextObject;

/** Stand-in for the Weibo SDK's request base (outside SDK). */
public abstract class BaseRequest {

    public String transaction;

    /** The text and link this request shares. */
    abstract String sharedText();

    static String textOf(BaseMediaObject media) {
        if (media instanceof TextObject) {
            return ((TextObject) media).text;
        }
        if (media != null) {
            return (media.title == null ? "" : media.title + " ") + (media.actionUrl == null ? "" : media.actionUrl);
        }
        return "";
    }
}
