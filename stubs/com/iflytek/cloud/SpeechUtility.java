package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for the iFlytek speech SDK's setup (outside SDK, not served by any registry): keeps the given parameters. */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public synchronized boolean destroy() {
        if (utility == this) {
            utility = null;
        }
        return true;
    }
}
