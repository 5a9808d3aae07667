package com.garrira.android.util.monitor;

import android.app.Activity;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Named timers: start opens a record list per key, step appends to it, and stop removes it and
 * reports. Only the map is concurrent; each list is a plain ArrayList.
 */
public class TimeMonitor {
    private final ConcurrentHashMap<String, ArrayList<TimeRecord>> timers = new ConcurrentHashMap<String, ArrayList<TimeRecord>>();
    private static final String TAG = TimeMonitor.class.getSimpleName();


    private static final TimeMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The key of the activity life cycle.
     */
    public static String lifeCycleKey(Activity activity) {
        return activity.getClass().getSimpleName() + "#life_cycle";
    }

    /**
     * Start the timer for the specific key.
     *
     * @param key  A key to identify the timer
     * @param name The name of the first record
     */
    public static void start(String key, String name) {
        getInstance().startTimer(key, name);
    }

    public static void step(String key, String name) {
        getInstance().stepTimer(key, name);
    }

    public static void stop(String key, String name) {
        stopWithFlag(key, name, false);
    }

    /**
     * Stop the timer for the specific key and report the total time and the
     * durations between records sharing the same name.
     *
     * @param key   The key to identify the timer
     * @param name  The name of the last record
     */
    public static void stopWithFlag(String key, String name, boolean force) {
        stopWithUnit(key, name, TimeUnit.MILLISECONDS, force);
    }

    public static void stopWithUnit(String key, String name, TimeUnit unit, boolean flag) {
        getInstance().stopTimer(key, name, unit, flag);
    }

    private static boolean isValidKey(String key, String name) {
        return StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(name);
    }

    private void report(String key, ArrayList<TimeRecord> records, TimeUnit unit) {
        Map<String, Object> timeMap = new HashMap<String, Object>();
        // A report needs at least a START and an END record.
        if (records == null || records.size() < 2) {
            return;
        }
        int size = records.size();

        TimeRecord first = records.get(0);
        TimeRecord last = records.get(size - 1);

        if (first.type != EventType.START || last.type != EventType.END) {
            return;
        }
        // Times come from System.nanoTime and are converted to the requested unit. For example,
        // 2,500,000 ns reports 2 in milliseconds.
        timeMap.put("total_time", unit.convert(Math.abs(last.time - first.time), TimeUnit.NANOSECONDS));
        // Records pair by name in order. The first occurrence opens a pair and the next closes it,
        // reporting the gap under that name; an unpaired name is not reported. A repeated pair
        // overwrites the earlier value, and a name "total_time" would overwrite the total.
        if (size > 2) {
            Map<String, Long> parts = new HashMap<>();
            for (int i = 0; i < size; i++) {
                TimeRecord time = records.get(i);
                if (parts.containsKey(time.name)) {
                    long partTime = parts.get(time.name);
                    timeMap.put(time.name, unit.convert(Math.abs(time.time - partTime), TimeUnit.NANOSECONDS));
                    parts.remove(time.name);
                } else {
                    parts.put(time.name, time.time);
                }
            }
        }
        EventTracker.trackEvent("monitor_report", key, timeMap);
    }

    private void startTimer(String key, String name) {
        if (!isValidKey(key, name)) {
            return;
        }

        ArrayList<TimeRecord> records = timers.get(key);
        if (records == null) {
            records = new ArrayList<TimeRecord>();
            timers.put(key, records);
        } else {
            // Restarting a key discards its earlier records.
            records.clear();
        }

        records.add(new TimeRecord(name, EventType.START));
    }

    private void stepTimer(String key, String name) {
        if (!isValidKey(key, name)) {
            return;
        }

        ArrayList<TimeRecord> records = timers.get(key);
        // Steps without a prior start are dropped.
        if (records == null || records.size() < 1) {
            return;
        }

        records.add(new TimeRecord(name, EventType.STEP));
    }

    private void stopTimer(String key, String name, TimeUnit unit, boolean log) {
        if (!isValidKey(key, name)) {
            return;
        }

        // Removing the list first makes a second stop for the same key do nothing.
        ArrayList<TimeRecord> records = timers.remove(key);
        if (records == null || records.size() < 1) {
            return;
        }
        records.add(new TimeRecord(name, EventType.END));
        report(key, records, unit);
    }

    public static class TimeRecord {

        String name;
        long time;
        EventType type;

        public TimeRecord(String name, EventType type) {
            this.name = name;
            this.time = System.nanoTime();
            this.type = type;
        }
    }

    private enum EventType {
        START, STEP, END
    }

    static class TimeSample {
        long timestamp;
    }

    // Lazy initialization: the holder class is not loaded until getInstance() is called
    private static class InstanceHolder {
        private static final TimeMonitor INSTANCE = new TimeMonitor();
    }

    private TimeMonitor() {
    }
}
