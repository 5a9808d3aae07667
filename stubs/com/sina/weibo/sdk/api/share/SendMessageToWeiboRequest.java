package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in for the Weibo SDK's single-message request (outside SDK). */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    String sharedText() {
        return message == null ? "" : textOf(message.mediaObject);
    }
}
