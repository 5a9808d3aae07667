package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK's send request (outside SDK): to a chat or to the timeline. */
public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
