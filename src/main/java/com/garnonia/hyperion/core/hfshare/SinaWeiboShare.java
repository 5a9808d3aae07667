/*
 * Shares a ShareEntity to Sina Weibo through the Weibo SDK's IWeiboShareAPI. The constructor
 * creates the API and registers the app only when the client is installed and supports the API.
 * shareContent then picks a single-message request for older clients, or a multi-message request
 * carrying OAuth data otherwise. Private builders turn entity fields into text, image and web-page
 * objects, and the auth callback stores a new token through SinaWeiboAccessTokenKeeper for later
 * shares.
 */
package com.garnonia.hyperion.core.hfshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享
 * 
 */

public class SinaWeiboShare implements ShareToOther {

    /** 微博微博分享接口实例 */
    private IWeiboShareAPI mApi;
    private String mAppId;
    /**
     * Client API levels below this value get a single-message request. Levels equal or higher, or
     * a missing client, get a multi-message request.
     */
    private static final int SUPPORT_MULTIMESSAGE_WEIBO_VERSION = 10351;
    private final static String TAG = "SinaWeiboShare";

    /**
     * The redirect address and scope are passed to AuthInfo for the OAuth step of a multi-message
     * share.
     */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private static final String SCOPE = "all";

    /**
     * Throws if the SDK returns no API object; ShareImplFactory catches this and returns null.
     */
    public SinaWeiboShare(Activity activity, String appId) throws Exception {
        super();
        // The application context serves SDK creation and token storage. The activity is kept
        // because sendRequest is given it to open the share screen.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mAppId = appId;
        HFLogger.d(TAG, "appId = " + appId);
        // 创建微博 SDK 接口实例
        mApi = WeiboShareSDK.createWeiboAPI(mContext, appId);

        if (null == mApi) {
            throw new Exception("Failed to get IWeiboShareAPI!");
        }

        // Registration is skipped when no supporting client is present. shareContent still runs in
        // that case and falls to the multi-message branch.
        if (isSupportAppShare()) {
            // 将应用注册到微博客户端
            mApi.registerApp();
        }
    }

    private Activity mActivity;
    private Context mContext;

    @Override
    public boolean isSupportAppShare() {
        HFLogger.d(TAG, "isWeiboAppInstalled = " + mApi.isWeiboAppInstalled());
        HFLogger.d(TAG, "isWeiboAppSupportAPI = " + mApi.isWeiboAppSupportAPI());
        // Both checks must pass. Each call queries the SDK again, so the logged values and the
        // returned value come from separate calls.
        return mApi.isWeiboAppInstalled() && mApi.isWeiboAppSupportAPI();
    }

    @Override
    public void shareContent(ShareEntity shareEntity) {
        // Built on every share but used only in the multi-message branch.
        AuthInfo weiboAuthInfo = new AuthInfo(mContext, mAppId, REDIRECT_URL, SCOPE);

        // 获取之前已存储 Token 至本地的 Oauth2AccessToken
        Oauth2AccessToken weiboToken = SinaWeiboAccessTokenKeeper.readAccessToken(SinaWeiboShare.this.mContext);

        // 第三方应用发送请求消息到微博，唤起微博分享界面。
        String accessToken = "";
        // Without a stored token, an empty string is passed as the access token.
        if (weiboToken != null) {
            accessToken = weiboToken.getToken();
        }
        // 客户端支持的 API 版本较低时只发送单条消息，否则发送多媒体消息
        if (isSupportAppShare() && mApi.getWeiboAppSupportAPI() < SUPPORT_MULTIMESSAGE_WEIBO_VERSION) {
            BaseRequest request = getSingleMessage(shareEntity);
            // A null request, from a type 2 or 3 entity with no image data, sends nothing.
            if (null != request) {
                // 发送请求消息到微博，唤起微博分享界面
                mApi.sendRequest(mActivity, request);
            }
        } else {
            BaseRequest request = getMultiMessage(shareEntity);
            if (null != request) {
                mApi.sendRequest(SinaWeiboShare.this.mActivity, request, weiboAuthInfo, accessToken,
                    new WeiboAuthListener() {

                        @Override
                        public void onWeiboException(WeiboException e) {
                            HFLogger.d(TAG, "WeiboAuthListener.onWeiboException()");
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // Parses the token from the callback bundle and saves it, so the next
                            // share reads it at the top of shareContent.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            SinaWeiboAccessTokenKeeper.writeAccessToken(mContext, newToken);
                            HFLogger.d(TAG, "WeiboAuthListener.onComplete()");
                        }

                        @Override
                        public void onCancel() {
                            HFLogger.d(TAG, "WeiboAuthListener.onCancel()");
                        }
                    });
            }

        }
    }

    private BaseRequest getSingleMessage(ShareEntity shareEntity) {
        WeiboMessage weiboMessage = new WeiboMessage();

        HFLogger.d(TAG, "getSingleMessage(), share msg type = " + shareEntity.mMsgType);
        // Type 1 sends text, types 2 and 3 send an image, and type 4 sends a web page. Other types
        // leave the media object unset but still build a request.
        switch (shareEntity.mMsgType) {
        case 1:
            weiboMessage.mediaObject = getTextObject(shareEntity);
            break;
        case 2:
        case 3:
            // 创建多媒体（图片）消息对象
            ImageObject imageObject = getImageObject(shareEntity);
            if (null != imageObject) {
                weiboMessage.mediaObject = imageObject;
            } else {
                // Missing image data means no request at all, rather than an empty image message.
                return null;
            }
            break;
        case 4:
            weiboMessage.mediaObject = getWebpageObject(shareEntity);
            break;
        default:
            break;
        }
        // 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request1 = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request1.transaction = String.valueOf(System.currentTimeMillis());
        request1.message = weiboMessage;
        return request1;
    }

    private BaseRequest getMultiMessage(ShareEntity shareEntity) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        HFLogger.d(TAG, "getMultiMessage()");
        // Each part is added independently: a description gives text, image data gives an image,
        // and a URL gives a web page. An entity with all three sends three parts, and one with
        // none sends an empty multi-message.
        if (!TextUtils.isEmpty(shareEntity.mDescription)) {
            HFLogger.d(TAG, "getMultiMessage(), set textObject");
            weiboMessage.textObject = getTextObject(shareEntity);
        }

        if (null != shareEntity.mImageData) {
            HFLogger.d(TAG, "getMultiMessage(), set imageObject");
            weiboMessage.imageObject = getImageObject(shareEntity);
        }

        if (!TextUtils.isEmpty(shareEntity.mUrl)) {
            HFLogger.d(TAG, "getMultiMessage(), set mediaObject");
            // getWebpageObject can return null when no thumbnail fits, which leaves mediaObject
            // null even when a URL is present.
            weiboMessage.mediaObject = getWebpageObject(shareEntity);
        }

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        return request;
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObject(ShareEntity shareEntity) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every web-page object its own identify value.
        mediaObject.identify = Utility.generateGUID();
        HFLogger.d(TAG, "mediaObject.identify = " + mediaObject.identify);
        mediaObject.title = shareEntity.mTitle;
        HFLogger.d(TAG, "mediaObject.title = " + mediaObject.title);
        mediaObject.description = shareEntity.mDescription;
        HFLogger.d(TAG, "mediaObject.description = " + mediaObject.description);
        // 设置缩略图。 注意：最终压缩过的缩略图大小不得超过 32kb。
        if (null != shareEntity.mThumbImageData) {
            // Raw thumbnail bytes take precedence; the bitmap is used only when no raw bytes are
            // given.
            mediaObject.thumbData = shareEntity.mThumbImageData;
        } else if (null != shareEntity.mBitmap) {
            mediaObject.setThumbImage(shareEntity.mBitmap);
        }

        // The limit is 32 * 1024 = 32768 bytes: a 32768-byte thumbnail passes and a 32769-byte one
        // returns null. With no thumbnail at all, the object is also discarded.
        if (null == mediaObject.thumbData || mediaObject.thumbData.length > 32 * 1024) {
            mediaObject = null;
        } else {
            mediaObject.actionUrl = shareEntity.mUrl;
            HFLogger.d(TAG, "mediaObject.actionUrl = " + mediaObject.actionUrl);
            mediaObject.defaultText = shareEntity.mDescription;
        }

        return mediaObject;
    }

    /**
     * 创建文本消息对象
     * 
     * @return 文本消息对象
     */
    private TextObject getTextObject(ShareEntity shareEntity) {
        TextObject textObject = new TextObject();
        // Only the description becomes the text; the title is not included.
        textObject.text = shareEntity.mDescription;
        return textObject;
    }

    /**
     * 创建图片消息对象
     * 
     * @return 图片消息对象
     */
    private ImageObject getImageObject(ShareEntity shareEntity) {
        ImageObject imageObject = new ImageObject();
        // Returns null without image data. getSingleMessage treats that as nothing to send, while
        // getMultiMessage calls this only when data exists.
        if (null != shareEntity.mImageData) {
            HFLogger.d(TAG, "mImageData length = " + shareEntity.mImageData.length);
            imageObject.imageData = shareEntity.mImageData;
        } else {
            imageObject = null;
        }
        return imageObject;
    }

    @Override
    public void destroy() {
    }

}
