/*
 * Filters rapid repeated calls by comparing the current time with PullTimeTable.lastCallTime. That
 * timestamp is a static shared with the database helper class, and each check both reads and
 * updates it.
 */
package com.pingan.anydoor.common.utils;

import com.pingan.anydoor.common.db.AnydoorDbHelper.PullTimeTable;

/**
 * @description 对于快速点击的时间调用进行过滤，时间间隔为700L
 */
public final class ClickFilter {
    private static long lastClickTime;

    /**
     * lastCallTime:最后一次触发任务的时间
     * localTime：当前时间
     * @return
     */
    private static boolean isRapidClick() {
        long localTime = System.currentTimeMillis();
        // A call within 700 ms of the last accepted one is rejected, and the timestamp is not
        // moved, so the window counts from the last accepted call. A zero or negative gap, as
        // after a clock change, is accepted and resets the timestamp.
        long timeDis = localTime - PullTimeTable.lastCallTime;
        if(0 < timeDis && timeDis < 700) {
            return true;
        } else {
            PullTimeTable.lastCallTime = localTime;
            return false;
        }
    }

    private static boolean isWithinInterval(long startTime, long endTime, long timeInterval) {
        long timeDis = endTime - startTime;
        // Gaps of 100 ms or less do not count as inside the interval.
        if (100 < timeDis && timeDis < timeInterval) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRapidClickWithin(long timeInterval) {
        long localTime = System.currentTimeMillis();
        // Same rule as the fixed 700 ms check, with a window the caller chooses. Example: last
        // accepted at 1000 ms, now 1500 ms, window 700 gives a gap of 500, so true.
        long timeDis = localTime - PullTimeTable.lastCallTime;
        if(0 < timeDis && timeDis < timeInterval) {
            return true;
        } else {
            PullTimeTable.lastCallTime = localTime;
            return false;
        }
    }

}
