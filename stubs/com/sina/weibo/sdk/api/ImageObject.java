package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's image object (outside SDK). */
public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
}
