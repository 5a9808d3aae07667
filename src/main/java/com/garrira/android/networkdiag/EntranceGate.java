/*
 * Opens after three clicks, each within 10 seconds of the previous one; a longer gap resets the
 * count first. The first click always resets, since lastClickTime starts at 0. Opening does not
 * reset the count; callers call reset.
 */
package com.garrira.android.networkdiag;

import android.util.Log;

/**
 * 入口开关
 */
public class EntranceGate {
    private final int threshold = 3; //click count
    private final int resetLimit = 10; //second
    private long lastClickTime = 0;
    private int clickCount = 0;

    public void recordClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > resetLimit * 1000) {
            reset();
        }

        lastClickTime = now;
        ++clickCount;
    }

    public boolean isEntranceOpen() {
        Log.e("NetworkDiag", "checkEntranceOpen");
        return clickCount >= threshold;
    }

    public void reset() {
        lastClickTime = 0;
        clickCount = 0;
    }
}
