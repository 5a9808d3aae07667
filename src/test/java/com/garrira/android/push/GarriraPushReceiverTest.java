/*
 * Calls the push receiver's onReceive directly with intents shaped like the push service's
 * broadcasts, where an int action extra picks the case, and checks the effect in preferences, the
 * notification manager or the started services. Action 10002 carries a client id, which is stored
 * under push_cid. Action 10001 carries a message: it raises no notification while the pushClosed
 * preference is true, and it still starts the push service with an arrival report when its payload
 * is missing.
 */
package com.garrira.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Broadcasts of the push service as the app's receiver takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GarriraPushReceiverTest {

    @Test
    public void clientIdBroadcastIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-7"));
        assertEquals("cid-7", SharedPrefsHelper.getInstance().getString2("push_cid"));
    }

    @Test
    public void messageIsDroppedWhilePushIsSwitchedOff() {
        Context context = RuntimeEnvironment.getApplication();
        // The switch is set before the broadcast and the payload is complete, so the empty
        // notification list comes from the switch and not from a bad message.
        SharedPrefsHelper.getInstance().saveBoolean("pushClosed", true);
        String payload = "{\"title\":\"t\",\"message\":\"m\",\"action\":\"garrira://home\",\"taskId\":\"9\"}";
        // The payload extra is the JSON text's byte array, not a String.
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void messageWithoutPayloadIsStillReportedAsArrived() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent has no payload extra at all; the receiver must still report the arrival.
        new GarriraPushReceiver().onReceive(context, new Intent().putExtra("action", 10001));
        // Read from the application's shadow, the next started service is the first one started
        // since the queue was last read.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GarriraPushService.class.getName(), started.getComponent().getClassName());
        // Only the presence of arrivedNotify is checked, not its content.
        assertNotNull(started.getSerializableExtra("arrivedNotify"));
    }
}
