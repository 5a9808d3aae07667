package com.garrira.android.v2.base.net.request;

import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports answers whose code is an error, keyed by the request's URL without its query (a
 * leading request code such as "M2130" stays, the "_NNNNN" nonce goes).
 */
public class NetRequestHelper {

    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        String path = url.substring(0, query);
        String first = url.substring(query + 1).split("&")[0];
        return first.matches("[A-Z]\\d{4}") ? path + "?" + first : path;
    }

    /** Any code but the success codes "0000" and "2222" is an error. */
    public static boolean isErrorCode(String code) {
        return code != null && code.length() > 0 && !"0000".equals(code) && !"2222".equals(code);
    }

    public static void reportError(String url, String requestCode, String subcode, String message) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("url", normalizeUrl(url));
        props.put("requestCode", requestCode);
        props.put("subcode", subcode);
        props.put("message", message);
        EventTracker.trackEvent("network_analyze", "apiError", props);
    }
}
