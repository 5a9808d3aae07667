/*
 * Registration happens in the constructor and is undone when the given activity is destroyed, so
 * there is no separate stop call. Each sensor event refreshes one cached vector, rebuilds the
 * rotation matrix from the latest pair, and maps pitch and roll to one of four codes. Only a
 * change of code reaches the provider.
 */
package com.garrira.android.lutv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.mibevo.CallBack.YXProvider;

//通过加速度和磁场传感器计算方向，并设置给sdk
public class OrientationTracker {
    private SensorManager sensorManager;
    private YXProvider provider;
    /**
     * Starts at -1, which matches no code, so the first classified reading is always sent.
     */
    private int lastOrientation = -1;
    final int orientationNormal = 0;
    final int orientationInverted = 1;
    final int orientationLeft = 2;
    final int orientationRight = 3;

    private float[] accelValues = new float[3];
    private float[] magValues = new float[3];
    private float[] rotationMatrix = new float[16];
    private float[] inclinationMatrix = new float[16];
    private float[] angles = new float[3];

    /**
     * 180 divided by pi, converting radians to degrees.
     */
    final float radToDeg = 57.29578f;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int newOrientation = lastOrientation;

            float[] vals = null;

            int type = event.sensor.getType();
            if (type == Sensor.TYPE_ACCELEROMETER) {
                vals = accelValues;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                vals = magValues;
            } else
                return;

            for (int i = 0; i < 3; i++) {
                vals[i] = event.values[i];
            }

            // Until both sensors have reported, one vector is still zero, getRotationMatrix
            // returns false, and nothing is sent.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magValues)) {
                SensorManager.getOrientation(rotationMatrix, angles);

                // The int cast truncates toward zero, so -45.7 degrees becomes -45 and does not
                // pass the pitch < -45 test.
                int pitch = (int) (angles[1] * radToDeg);
                int roll = (int) (angles[2] * radToDeg);

                // Pitch is tested before roll, so a steep pitch wins. Pitch -60 gives normal;
                // pitch 10 with roll 90 gives left; pitch 10 with roll 170 matches nothing and
                // keeps the last code.
                if (pitch < -45) {
                    newOrientation = orientationNormal;
                } else if (pitch > 45) {
                    newOrientation = orientationInverted;
                } else if (roll < -45 && roll > -135) {
                    newOrientation = orientationRight;
                } else if (roll > 45 && roll < 135) {
                    newOrientation = orientationLeft;
                }

                if (newOrientation != lastOrientation) {
                    lastOrientation = newOrientation;
                    provider.SetOrientation(newOrientation);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public OrientationTracker(Activity activity, YXProvider provider) {
        this.provider = provider;
        registerSensors(activity);
        releaseOnDestroy(activity);
    }

    private void releaseOnDestroy(final Activity activity) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // The destruction of other activities is ignored. The callback removes itself
                // after unregistering, so it runs only once.
                if (a != activity) return;
                sensorManager.unregisterListener(sensorListener);
                app.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /**
     * Both sensors share one listener, which tells them apart by sensor type.
     */
    private void registerSensors(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
