package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's multi-part message (outside SDK): text, image and a media object. */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
