package com.pingan.core.happy.http;

import android.net.Uri;

/** URL helpers of the module loader. */
public class HttpHelper {

    /** The scheme, host and port of url, e.g. "https://a.example:8443" (url unchanged when it has no host). */
    public static String getHostFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }
}
