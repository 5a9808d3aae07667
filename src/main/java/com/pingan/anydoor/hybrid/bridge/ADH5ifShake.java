/*
 * Streams accelerometer readings to an H5 page and vibrates on strong shakes. shakeMobilePhone
 * stores the shake options and callback param in static fields and registers a sensor listener.
 * Each sensor event posts x, y and z to that param and then clears it, so later readings are
 * posted with a null param until the page calls again. clearShake unregisters the listener, clears
 * the param and replies 1001.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;

import org.json.JSONObject;

/**
 * 获取加速度传感器数据-H5三方接口
 */
public class ADH5ifShake {
    /**
     * Threshold in m/s², the accelerometer's unit; only the x axis is compared against it.
     */
    private static final int DEFAULT_VALUE = 10;

    private static String shakeTime;

    private static SensorManager sensorManager;
    private static SensorEventListener listener;

    private static String ifShake;
    static long startTime = 0;
    static long endTime = 0;
    private static HFJsCallbackParam mParam;


    private static void Vibrate(final Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Vibration is allowed only when ifShake is "y" (in any case) and at least 2000 ms have passed
     * since the last allowed shake. Example: an allowed shake at 10000 sets endTime to 10000; one
     * at 11500 gives 1500 and is refused without moving endTime; one at 12000 passes. startTime
     * changes on every call.
     */
    private static boolean allowShake() {
        startTime = System.currentTimeMillis();
        long time = startTime - endTime;
        if (time >= 2000 && "y".equalsIgnoreCase(ifShake)) {
            HFLogger.i("SHAKE","startTime=" + startTime + ",endTime=" + endTime);
            endTime = startTime;
            return true;
        } else {
            return false;
        }
    }

    public static void shakeMobilePhone(HFJsCallbackParam param, String jsonStr) {

        // Parse failures are ignored, which leaves the previous ifShake and shakeTime in place.
        try {
            JSONObject jb = NBSJSONObjectInstrumentation.init(jsonStr);
            ifShake = jb.optString("ifShake");
            shakeTime = jb.optString("shakeTime");
        } catch (Exception e) {

        }

        setH5GetListCallBackParam(param);
        sensorManager = (SensorManager) PAAnydoor.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Unregistering the old listener first keeps only one registered when the page calls
        // repeatedly.
        if (listener != null) {
            sensorManager.unregisterListener(listener);
        }
        listener = new ISensorEventListener();
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

    }

    public static void clearShake(HFJsCallbackParam param, String jsonStr) {
        if (listener != null) {
            sensorManager.unregisterListener(listener);
        }
        setH5GetListCallBackParam(null);
        ADH5IfManager.postEventJson(param, 1001, "success");
    }

    public static void setH5GetListCallBackParam(HFJsCallbackParam param) {
        ADH5ifShake.mParam = param;
    }

    static class ISensorEventListener implements SensorEventListener {
        private int time;

        private ISensorEventListener() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.sensor != null) {
                int sensorType = event.sensor.getType();
                float x = event.values[0];
                String json = "{\"x\":\"" + x + "\",\"y\":\"" + event.values[1] + "\",\"z\":\"" + event.values[2] + "\"}";
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // Example: x = 10.5 or x = -12 counts as a shake, while x = 9.8 does not.
                    if (x >= DEFAULT_VALUE || x <= (DEFAULT_VALUE * -1)) {
                        if (allowShake()) {
                            try {
                                // shakeTime is the vibration length in ms; a missing or
                                // non-numeric value falls back to 1000.
                                time = Integer.parseInt(shakeTime);
                            } catch (Exception e) {
                                time = 1000;
                            }
                            Vibrate(PAAnydoor.getInstance().getContext(), time);
                        }
                    }
                    // Every accelerometer reading is posted, whether or not it counted as a shake.
                    ADH5IfManager.postEventObject(mParam, 1001, json);
                    setH5GetListCallBackParam(null);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            HFLogger.i("SHAKE","onAccuracyChanged-->");
        }
    }
}
