/*
 * Holds the process-wide share configuration: a lazily created singleton that records per-channel
 * app identity data and one share listener in a shared ShareIdentityInfo. regShareInfo stores data
 * only after the anydoor toggle is on, anydoor info is initialised and jar resources are valid. It
 * then wraps the bundle in a ShareAppInfo and files it under the channel key. setShareListener
 * skips those checks and writes straight into the same ShareIdentityInfo. The string constants are
 * bundle keys and channel names; the int constants are error codes offset from
 * SHARE_MSG_EXCEPTION_BASE, e.g. the URL code 1001 is base 1000 plus 1.
 */
package com.pingan.anydoor.module.share;

import android.os.Bundle;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.JarResources;

/**
 * 分享管理类，用于管理所有和分享相关的信息
 */
public class PAAnydoorShare {

    /**
     * 单列模式
     */
    private PAAnydoorShare() {

    }

    /**
     * Returns the holder's instance, which is created when ShareInstanceHolder is first
     * initialised, so no lock is needed.
     */
    public static PAAnydoorShare getInstance() {

        return ShareInstanceHolder.instance;
    }

    private static final String TAG = "PAAnydoorShare";

    // 以下是分享平台列表
    /**
     * 微聊分享
     */
    public static final String CHANNEL_PA_WETALK = "share_channel_pa_wetalk";
    /**
     * QQ分享
     */
    public static final String CHANNEL_QQ = "share_channel_qq";
    /**
     * 微信分享
     */
    public static final String CHANNEL_WX = "share_channel_weixin";
    /**
     * 新浪微博分享
     */
    public static final String CHANNEL_SINA = "share_channel_sina_weibo";

    // 以下是分享用的消息定义

    /**
     * 分享消息描述
     */
    public static final String SHARE_MSG_DESCRIPTION = "content";
    public static final int SHARE_MSG_DESCRIPTION_EXCEPTION = 1003;

    /**
     * 分享消息类型
     */
    public static final String SHARE_MSG_TYPE = "messageType";

    /**
     * 分享图片
     */
    public static final String SHARE_MSG_IMAGE_BASE64 = "shareThumbImage";
    public static final int SHARE_MSG_IMG_EXCEPTION = 1004;

    /**
     * 分享消息标题
     */
    public static final String SHARE_MSG_TITLE = "title";
    public static final int SHARE_MSG_TITLE_EXCEPTION = 1002;

    /**
     * 分享消息跳转URL
     */
    public static final String SHARE_MSG_URL = "url";
    public static final int SHARE_MSG_URL_EXCEPTION = 1001;

    /**
     * 图片网络地址
     */
    public static final String SHARE_MSG_IMGURL = "imageUrl";

    /**
     * 分享消息成功回调函数名称
     */
    public static final String SHARE_MSG_SUCCESS_CALLBACK = "successCallback";
    /**
     * 分享消息失败回调函数名称
     */
    public static final String SHARE_MSG_ERROR_CALLBACK = "errorCallback";

    /**
     * 分享通道APPID标识
     */
    public static final String SHARE_IDENTITY_INFO_APPID = "app_id";
    /**
     * 分享通道APPSECRET标识
     */
    public static final String SHARE_IDENTITY_INFO_APPSECRET = "app_secret";
    /**
     * 工具附属生成界面的标识
     */
    public static final String SHARE_IDENTITY_INFO_HOST_SHARE = "host_share";

    /**
     * 分享基础消息定义
     */
    public static final int SHARE_MSG_EXCEPTION_BASE = 1000;

    static final class ShareInstanceHolder {

        private static final PAAnydoorShare instance = new PAAnydoorShare();
    }

    /**
     * 分享的标识信息，eg：AppID
     */
    private ShareIdentityInfo shareIdentityInfo;

    public ShareIdentityInfo getShareInfo() {

        return shareIdentityInfo;
    }

    /**
     * 注册分享的标识信息，例如从网页或者其他地方获取的各个分享平台的APPID
     * 如果已经注册过分享的ID标识，再次调用，会被新的ID替换掉
     * @param channel 平台类型
     * @param identityInfo appid标识
     */
    public void regShareInfo(String channel, Bundle identityInfo) {
        // Each gate returns silently except the init check, which logs; in all three cases nothing
        // is stored.
        if (!PAAnydoor.getInstance().isToggle()) {

            return;
        }
        if (!PAAnydoor.getInstance().isInitAnydoorInfo()) {

            HFLogger.i(TAG, "anydoor is not initial");
            return;
        }
        if (!JarResources.isResourceValid()) {

            return;
        }

        // Created here or in setShareListener, whichever runs first; both reach the same
        // ShareIdentityInfo singleton.
        if (shareIdentityInfo == null) {

            shareIdentityInfo = ShareIdentityInfo.getInstance();
        }

        try {
            if (identityInfo != null) {

                // Throws when app_id is missing or empty; the catch below then logs and the
                // channel keeps any earlier entry. A valid bundle replaces the channel's previous
                // entry.
                ShareAppInfo talkingData = new ShareAppInfo(identityInfo);

                shareIdentityInfo.putInfo(channel, talkingData);
            }
        }catch (Exception e) {

            HFLogger.e(TAG, e);
        }
    }

    /**
     * 设置分享回调接口
     * @param shareListener 成功、失败和取消回调
     */
    public void setShareListener(ShareListener shareListener) {

        // Not gated by the checks in regShareInfo, so a listener can be set before anydoor is
        // initialised.
        if (shareIdentityInfo == null) {

            shareIdentityInfo = ShareIdentityInfo.getInstance();
        }

        shareIdentityInfo.setShareListener(shareListener);
    }

}
