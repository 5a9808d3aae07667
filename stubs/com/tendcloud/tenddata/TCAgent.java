package com.tendcloud.tenddata;

import android.content.Context;

import com.tendcloud.tenddata.rym.RYMAgent;

/** Stand-in for the TalkingData agent entry (outside SDK): hands on to the RYMAgent stand-in. */
public class TCAgent {

    public static String getDeviceId(Context context) {
        return RYMAgent.getDeviceId(context);
    }
}
