/*
 * Orders TimeMonitor.TimeSample objects by timestamp, earliest first, by subtracting the second
 * sample's timestamp from the first and casting the difference to int.
 */
package com.garrira.android.util.monitor;

import java.util.Comparator;

class TimeSampleComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareTimestamps((TimeMonitor.TimeSample) first, (TimeMonitor.TimeSample) second);
    }

    public int compareTimestamps(TimeMonitor.TimeSample firstSample, TimeMonitor.TimeSample secondSample) {
        return (int) (firstSample.timestamp - secondSample.timestamp);
    }
}
