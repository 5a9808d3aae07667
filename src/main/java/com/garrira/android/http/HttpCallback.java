package com.garrira.android.http;

/**
 * Rewrites the URL of each request just before it is sent.
 */
public interface HttpCallback {
    String rewriteUrl(String url);
}
