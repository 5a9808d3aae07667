package com.garrira.android.v2.base.net;

import android.webkit.CookieManager;

/**
 * Network side of app events: hands the HTTP client's cookies to the web views.
 */
public class NetEventSubscriber {

    /**
     * Copies the cookies the HTTP client holds for the host domainKey (over https and http) into
     * the web views' cookie store, so that pages of that host share the app's login.
     */
    public static void syncCookies(String domainKey) {
        if (domainKey == null || domainKey.length() == 0) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String scheme : new String[]{"https://", "http://"}) {
            String rootUrl = scheme + domainKey;
            for (String cookie : NetworkClient.loadCookies(rootUrl)) {
                cookieManager.setCookie(rootUrl, cookie);
            }
        }
        cookieManager.flush();
    }
}
