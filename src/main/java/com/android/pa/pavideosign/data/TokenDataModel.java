package com.android.pa.pavideosign.data;

/**
 * Face-sign token: whether the function is open, the channel ("SDK" opens the in-app page) and
 * the token.
 */
public class TokenDataModel {
    private boolean functionSwitch;
    private String channelSwitch;
    private String token;

    public boolean isFunctionSwitch() {
        return functionSwitch;
    }

    public String getChannelSwitch() {
        return channelSwitch;
    }

    public String getToken() {
        return token;
    }
}
