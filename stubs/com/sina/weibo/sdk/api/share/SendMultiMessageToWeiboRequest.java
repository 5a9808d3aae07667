package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's multi-message request (outside SDK). */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    String sharedText() {
        if (multiMessage == null) {
            return "";
        }
        return (textOf(multiMessage.textObject) + " " + textOf(multiMessage.mediaObject)).trim();
    }
}
