package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat open SDK's factory (outside SDK, not served by any registry). The API it
 * makes looks for the WeChat client among the installed packages and hands a request's text and
 * link to it as an ACTION_SEND intent; without the client nothing is sent.
 */
public class WXAPIFactory {

    static final String CLIENT_PACKAGE = "com.tencent.mm";

    /**
     * The appId and checkSignature arguments are ignored, so no signature check is made, unlike
     * the WeChat SDK, which checks the calling app's signature when checkSignature is true.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return isWXAppInstalled();
            }

            @Override
            public void unregisterApp() {
                registered = null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return getWXAppSupportAPI() >= 0;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            // Answers the client's package versionCode, while the WeChat SDK answers the API level
            // the client supports.
            @Override
            public int getWXAppSupportAPI() {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
                    return info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!isWXAppInstalled() || req == null || req.message == null) {
                    return false;
                }
                StringBuilder text = new StringBuilder();
                if (req.message.title != null) text.append(req.message.title).append('\n');
                if (req.message.description != null) text.append(req.message.description);
                // Only web page and text objects add to the shared text; an image object's data is
                // dropped, while the WeChat SDK sends the image itself.
                if (req.message.mediaObject instanceof WXWebpageObject) {
                    text.append(' ').append(((WXWebpageObject) req.message.mediaObject).webpageUrl);
                } else if (req.message.mediaObject instanceof WXTextObject && req.message.description == null) {
                    text.append(((WXTextObject) req.message.mediaObject).text);
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(CLIENT_PACKAGE)
                        .putExtra(Intent.EXTRA_TEXT, text.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
