package com.pingan.anydoor.module.share;

import java.util.HashMap;
import java.util.Map;


/**
 * The share identity registry.
 */

public final class ShareIdentityRegistry {

    private static final String TAG = "ShareIdentityInfo";

    private static ShareIdentityInfo instance;

    private Map<String, ShareAppInfo> infoMap = new HashMap<>();

    private ShareListener shareListener;

    private ShareIdentityRegistry() {

    }

    /**
     * Get instance.
     *
     * @return the instance.
     */
    public static ShareIdentityInfo getInstance() {

        // Lazily fills this class's own static field without synchronization from
        // ShareIdentityInfo.getInstance(), so the two getters return the same object.
        if (instance == null) {

            instance = ShareIdentityInfo.getInstance();
        }

        return instance;
    }

    /**
     * Put info.
     *
     * @param channel      the channel.
     * @param identityInfo the identity info.
     */
    public final void putInfo(String channel, ShareAppInfo identityInfo) {

        // Replaces any tracker already stored for the channel.
        if (infoMap != null) {

            infoMap.put(channel, identityInfo);
        }
    }

    /**
     * Get info.
     *
     * @param channel the channel.
     * @return the info.
     */
    public final ShareAppInfo getInfo(String channel) {

        // Null for a channel never stored.
        return infoMap != null ? infoMap.get(channel) : null;
    }

    /**
     * Get share listener.
     *
     * @return the share listener.
     */
    public final ShareListener getShareListener() {

        return shareListener;
    }

    /**
     * Is the map empty or not.
     *
     * @return true if empty.
     */
    public final boolean isEmpty() {

        return infoMap.isEmpty();
    }

    /**
     * Set share listener.
     *
     * @param shareListener the shareListener.
     */
    public final void setShareListener(ShareListener shareListener) {

        // Replaces any earlier listener; one listener serves all channels.
        this.shareListener = shareListener;
    }

}
