/*
 * String constants for share channel identifiers and for the key names under which a share
 * message's type, URL, content, thumbnail, title, image URL and callbacks are read.
 */
package com.garnonia.hyperion.core.hfshare;

/**
 * Share相关使用的常量定义.
 */
public class ShareConstants {
    /**
     * 微信分享.
     */
    public static final String CHANNEL_WX = "share_channel_weixin";
    /**
     * QQ分享.
     */
    public static final String CHANNEL_QQ = "share_channel_qq";
    /**
     * 新浪微博分享.
     */
    public static final String CHANNEL_SINA = "share_channel_sina_weibo";
    /**
     * 口袋微聊.
     */
    public static final String CHANNEL_PA_WETALK = "share_channel_pa_wetalk";

    /**
     * These are key names, not values; each one must match the key used by whatever builds the
     * message.
     */
    public static final String SHARE_MSG_TYPE = "messageType";

    public static final String SHARE_MSG_URL = "url";

    public static final String SHARE_MSG_DESCRIPTION = "content";

    public static final String SHARE_MSG_IMAGE_BASE64 = "shareThumbImage";

    public static final String SHARE_MSG_TITLE = "title";

    public static final String SHARE_MSG_IMGURL = "imageUrl";

    public static final String SHARE_MSG_SUCCESS_CALLBACK = "successCallback";

    public static final String SHARE_MSG_ERROR_CALLBACK = "errorCallback";
}
