/*
 * Maps a share target number to a ShareToOther implementation. Each constructor call sits in its
 * own try/catch, so a failure is logged and yields null instead of throwing. Callers must
 * therefore check the result for null.
 */
package com.garnonia.hyperion.core.hfshare;

import android.app.Activity;
import android.content.Context;

import com.garnonia.hyperion.core.hflog.HFLogger;

/**
 *  分享实现工厂
 *
 */
public class ShareImplFactory {
    private static final String TAG = "ShareImplFactory";
    /**
     * Values 1 to 6 pick the target. Values 1 and 2 differ only in the class built, because
     * WeixinCircleShare sets the friend-circle flag on top of WeixinShare.
     */
    public static final int SHARE_OBJECT_WEIXIN_FRIEND = 1;
    public static final int SHARE_OBJECT_WEIXIN_CIRCLE = 2;
    public static final int SHARE_OBJECT_QQ_FRIEND = 3;
    public static final int SHARE_OBJECT_QQ_ZONE = 4;
    public static final int SHARE_OBJECT_PA_WETALK = 5;
    public static final int SHARE_OBJECT_SINA_WEIBO = 6;

    /**
     *  创建分享实现
     * @param activity
     * @param appId
     * @param objectToShare
     */
    public static ShareToOther getShareImpl(Activity activity, String appId, int objectToShare) {
        ShareToOther shareToOther = null;
        // activity must be non-null. The Weixin classes take this application context, while the
        // QQ and Weibo classes take the activity itself.
        Context context = activity.getApplicationContext();
        switch(objectToShare) {
        case SHARE_OBJECT_WEIXIN_FRIEND:
            try {
                shareToOther = new WeixinShare(context, appId);
            } catch(Exception e) {
                HFLogger.e(TAG, "Failed to new WeixinShare instance!");
            }
            break;
        case SHARE_OBJECT_WEIXIN_CIRCLE:
            try {
                shareToOther = new WeixinCircleShare(context, appId);
            } catch(Exception e) {
                HFLogger.e(TAG, "Failed to new WeixinCircleShare instance!");
            }
            break;
        case SHARE_OBJECT_QQ_FRIEND:
            try {
                shareToOther = new QQUserShare(activity, appId);
            } catch(Exception e) {
                HFLogger.e(TAG, "Failed to new QQUserShare instance!");
            }
            break;
        case SHARE_OBJECT_QQ_ZONE:
            try {
                shareToOther = new QQZoneShare(activity, appId);
            } catch(Exception e) {
                HFLogger.e(TAG, "Failed to new QQZoneShare instance!");
            }
            break;
        // No implementation is built for this value, so it returns null without logging.
        case SHARE_OBJECT_PA_WETALK:
            break;
        case SHARE_OBJECT_SINA_WEIBO:
            try {
                shareToOther = new SinaWeiboShare(activity, appId);
            } catch(Exception e) {
                HFLogger.e(TAG, "Failed to new SinaWeiboShare instance!");
            }
            break;
        // Example: 7 logs "7 is a wrong share implement!" and returns null.
        default:
            HFLogger.e(TAG, objectToShare + " is a wrong share implement! ");
        }
        
        return shareToOther;
    }
}
