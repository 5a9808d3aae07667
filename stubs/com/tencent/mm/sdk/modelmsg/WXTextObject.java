package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK's text object (outside SDK). */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
