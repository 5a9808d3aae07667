package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK's message (outside SDK): title, description, thumbnail and one media object. */
public class WXMediaMessage {

    /** What a message carries: text, an image or a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
