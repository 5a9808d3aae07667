/*
 * Keeps the last time value passed to tick and returns how far it moved since the previous call.
 */
package com.garrira.android.lumiworld.Danmu;

public class DanmuClock {
    public long lastTime;
    private long diff;

    public long tick(long newTime) {
        diff = newTime - lastTime;
        this.lastTime = newTime;
        return diff;
    }
}
