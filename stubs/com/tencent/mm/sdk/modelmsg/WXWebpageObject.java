package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK's web page object (outside SDK). */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
