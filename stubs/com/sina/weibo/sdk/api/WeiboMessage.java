package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's single message (outside SDK). */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
