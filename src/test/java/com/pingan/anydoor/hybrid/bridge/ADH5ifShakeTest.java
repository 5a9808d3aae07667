/*
 * Checks that the H5 shake bridge keeps at most one accelerometer listener, however many times a
 * page asks, and that a single clear removes it. The test starts the SDK on a Robolectric activity
 * and gives the shadowed SensorManager an accelerometer. It then calls ADH5ifShake's static entry
 * points directly and counts the listeners the shadow holds.
 */
package com.pingan.anydoor.hybrid.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** Shake for H5: the page starts listening to the accelerometer and clears it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADH5ifShakeTest {

    @Test
    public void shakeAskedTwiceIsAllClearedByOneClear() throws Exception {
        AnydoorTestServer.startSdk(Robolectric.buildActivity(Activity.class).setup().get());
        SensorManager sensors = (SensorManager) PAAnydoor.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow so that the shake request has a sensor of that
        // type to register its listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ADH5ifShake.clearShake(new HFJsCallbackParam("ok", "fail"), "{}"); // a page may clear before it ever asked

        // Both requests carry identical JSON. The second must reuse the first registration rather
        // than add to it, so the single clear that follows has to remove everything.
        ADH5ifShake.shakeMobilePhone(new HFJsCallbackParam("ok", "fail"), "{\"ifShake\":\"y\",\"shakeTime\":\"500\"}");
        ADH5ifShake.shakeMobilePhone(new HFJsCallbackParam("ok", "fail"), "{\"ifShake\":\"y\",\"shakeTime\":\"500\"}");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        ADH5ifShake.clearShake(new HFJsCallbackParam("ok", "fail"), "{}");
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
