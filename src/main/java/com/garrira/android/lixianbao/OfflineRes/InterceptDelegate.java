/*
 * Static slot holding one interception handler, so WebView code can ask for offline responses
 * without depending on Intercept. getResponse returns null until a handler is set, and a later set
 * replaces the earlier handler.
 */
package com.garrira.android.lixianbao.OfflineRes;

import android.webkit.WebResourceResponse;

public class InterceptDelegate {
    public interface InterceptInterface {
        WebResourceResponse getResponse(String url);
    }

    private static InterceptInterface mInterceptInterface;
    public static void setInterceptInterface(InterceptInterface i){
        mInterceptInterface = i;
    }

    public static WebResourceResponse getResponse(String url) {
        if (null != mInterceptInterface) {
            return mInterceptInterface.getResponse(url);
        }
        return null;
    }
}
