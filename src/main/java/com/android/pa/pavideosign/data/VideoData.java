package com.android.pa.pavideosign.data;

import java.io.Serializable;

/**
 * Arguments of one video sign call: the video SDK's key, channel and server, the common
 * endpoints' base URL and the route number.
 */
public class VideoData implements Serializable {
    private String sdkKey;
    private String sdkChannel;
    private String sdkAndroidUrl;
    private String sdkMcpCoreUrl;
    private String routeNo;

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public String getSdkAndroidUrl() {
        return sdkAndroidUrl;
    }

    public String getSdkMcpCoreUrl() {
        return sdkMcpCoreUrl;
    }

    public String getRouteNo() {
        return routeNo;
    }
}
