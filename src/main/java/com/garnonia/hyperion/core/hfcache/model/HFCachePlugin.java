/*
 * Holds one offline plugin's settings, fixed once built. The Builder takes uid, key and base URL
 * up front; updateServer and isZipDownloadEnable are optional chained setters. HFCache files
 * plugins and their folders under uid, and serves requests whose path starts with baseUrl. It
 * fetches a package only when zip download is on and an update server is set.
 */
package com.garnonia.hyperion.core.hfcache.model;

/**
 * An H5 plugin whose pages under baseUrl may be served offline; its package comes from the
 * update server when zip download is enabled.
 */
public class HFCachePlugin {

    private final String uid;
    private final String key;
    private final String baseUrl;
    private final String updateServer;
    private final boolean zipDownloadEnable;

    private HFCachePlugin(Builder builder) {
        uid = builder.uid;
        key = builder.key;
        baseUrl = builder.baseUrl;
        updateServer = builder.updateServer;
        zipDownloadEnable = builder.zipDownloadEnable;
    }

    public String getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUpdateServer() {
        return updateServer;
    }

    public boolean isZipDownloadEnable() {
        return zipDownloadEnable;
    }

    public static class Builder {
        private final String uid;
        private final String key;
        private final String baseUrl;
        /**
         * Left null unless set, which keeps HFCache from fetching this plugin's package.
         */
        private String updateServer;
        /**
         * Defaults to false, so packages are fetched only when a caller turns this on.
         */
        private boolean zipDownloadEnable;

        public Builder(String uid, String key, String baseUrl) {
            this.uid = uid;
            this.key = key;
            this.baseUrl = baseUrl;
        }

        public Builder updateServer(String updateServer) {
            this.updateServer = updateServer;
            return this;
        }

        public Builder isZipDownloadEnable(boolean enable) {
            this.zipDownloadEnable = enable;
            return this;
        }

        public HFCachePlugin build() {
            return new HFCachePlugin(this);
        }
    }
}
