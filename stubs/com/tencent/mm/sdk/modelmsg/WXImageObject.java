package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK's image object (outside SDK). */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
