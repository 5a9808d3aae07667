/*
 * Per-channel store of ShareAppInfo entries plus one ShareListener, reached through a lazily
 * created static instance that PAAnydoorShare fills. putInfo replaces any entry already under the
 * channel, getInfo returns null for a channel never registered, and isEmpty reports whether any
 * channel was stored.
 */
package com.pingan.anydoor.module.share;

import java.util.HashMap;
import java.util.Map;


/**
 * 存放和获得分享需要的一切信息
 */
public class ShareIdentityInfo {

    private static final String TAG = "ShareIdentityInfo";

    static ShareIdentityInfo instance;

    Map<String, ShareAppInfo> infoMap = new HashMap<>();

    ShareListener shareListener;

    ShareIdentityInfo() {

    }

    public static ShareIdentityInfo getInstance() {

        // Created on the first call; later calls return the same object.
        if (instance == null) {

            instance = new ShareIdentityInfo();
        }

        return instance;
    }

    public void putInfo(String channel, ShareAppInfo identityInfo) {
        if (infoMap != null) {

            infoMap.put(channel, identityInfo);
        }
    }

    public ShareAppInfo getInfo(String channel) {

        return infoMap != null ? infoMap.get(channel) : null;
    }

    public void setShareListener(ShareListener shareListener) {

        this.shareListener = shareListener;
    }

    public ShareListener getShareListener() {

        return shareListener;
    }

    public boolean isEmpty() {

        return infoMap.isEmpty();
    }

}
