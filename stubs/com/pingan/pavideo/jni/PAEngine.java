package com.pingan.pavideo.jni;

import com.pingan.pavideo.main.IAVCallStatusListener;

/**
 * Stand-in for the video SDK's native engine (a device library that can't be had): it only keeps
 * the listener that call status reports go to.
 */
public class PAEngine {
    static IAVCallStatusListener listener;

    public static void setIAVCallStatusListener(IAVCallStatusListener statusListener) {
        listener = statusListener;
    }
}
