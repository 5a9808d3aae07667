package com.garrira.android.v2.base.net;

import com.garrira.android.DebugConfig;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;

/**
 * The one server base of the app. Every name below gives the same base URL, built from the
 * scheme switch (DebugConfig.httpsEnabled) and the host: garriraHost when the test settings set
 * one, else the production host. sync() rebuilds them after either changes.
 */
public class NetworkSync {

    private static final String PRODUCTION_HOST = "ms.app.example";

    /** Host (and port) chosen in the test settings; empty for production. */
    public static String garriraHost;

    public static String garriraH5Host;

    /** Host name (garriraHost without its port) that ApiClient puts in place of each URL's host once a dev config is loaded. */
    public static String hostOverride;

    public static String baseUrl = base();
    public static String defaultBase = baseUrl;
    public static String altBase = baseUrl;
    public static String mappUrl = baseUrl;
    public static String DEFAULT_HOST = baseUrl;
    public static String HOST = baseUrl;
    public static String DEFAULT = baseUrl;

    private static String base() {
        String host = StringUtils.isEmpty(garriraHost) ? PRODUCTION_HOST : garriraHost;
        return (DebugConfig.httpsEnabled ? "https://" : "http://") + host;
    }

    public static void sync() {
        String base = base();
        baseUrl = base;
        defaultBase = base;
        altBase = base;
        mappUrl = base;
        DEFAULT_HOST = base;
        HOST = base;
        DEFAULT = base;
        hostOverride = DebugConfig.devConfigLoaded && garriraHost != null ? garriraHost.replaceFirst(":\\d+$", "") : null;
        UrlBuilder.resetUrls();
    }
}
