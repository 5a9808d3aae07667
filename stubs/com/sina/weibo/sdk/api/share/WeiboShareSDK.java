package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's factory (outside SDK, not served by any registry). The API it makes
 * looks for the Weibo client among the installed packages and hands a request's text to it as an
 * ACTION_SEND intent; without the client nothing is sent, and sign-in is not available.
 */
public class WeiboShareSDK {

    static final String CLIENT_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return getWeiboAppSupportAPI() >= 0;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            @Override
            public int getWeiboAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(CLIENT_PACKAGE)
                        .putExtra(Intent.EXTRA_TEXT, request.sharedText()));
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                if (sendRequest(activity, request)) {
                    return true;
                }
                if (listener != null) {
                    listener.onWeiboException(new WeiboException("Weibo client is not installed"));
                }
                return false;
            }
        };
    }
}
