/*
 * Keeps a process-wide snapshot of battery state. start registers a static receiver for
 * battery-change broadcasts, each broadcast overwrites the fields of one shared BatteryInfo, and
 * getBatteryInfo returns that same object. stop unregisters the receiver. Both start and stop
 * swallow any exception from registration.
 */
package com.pingan.core.data.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pingan.core.data.entity.BatteryInfo;
import com.pingan.core.data.log.AppLog;

public class DeviceStateEngine {

    private static final String TAG = DeviceStateEngine.class.getSimpleName();
    /**
     * This single instance is never replaced, so a reference from getBatteryInfo sees values
     * written by later broadcasts.
     */
    private static BatteryInfo batteryInfo = new BatteryInfo();

    private static BroadcastReceiver mbatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                AppLog.i(TAG, "BATTERY_CHANGED");
                // Each extra falls back to a default when absent: unknown for status and health,
                // -1 for the numeric values and false for present.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                // level is measured against scale, so a percentage is level * 100 / scale; for
                // example, 45 of 100 gives 45. Both stay -1 when the extras are missing.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_UNKNOWN);
                boolean present = intent
                        .getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

                int plugged = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, -1);

                String technology = intent
                        .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                int temperature = intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, -1);

                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
                        -1);

                // Every field is overwritten on each broadcast, so a missing extra replaces an
                // earlier reading with its default.
                batteryInfo.setStatus(status);
                batteryInfo.setLevel(level);
                batteryInfo.setScale(scale);
                batteryInfo.setHealth(health);
                batteryInfo.setPresent(present);
                batteryInfo.setPlugged(plugged);
                batteryInfo.setTechnology(technology);
                batteryInfo.setTemperature(temperature);
                batteryInfo.setVoltage(voltage);

            }
        }
    };

    public static final void start(Context context) {
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
            // current state at once rather than waiting for the next change.
            context.registerReceiver(mbatteryReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
    }

    public static final void stop(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here. The snapshot keeps its last values after stop.
            context.unregisterReceiver(mbatteryReceiver);
        } catch (Exception e) {
        }
    }

    public static BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }
}
