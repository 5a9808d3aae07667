/*
 * Checks that share data set through PAAnydoor is kept in the private preferences file under its
 * key in a form that does not show the value, and that getShareData turns it back into the value
 * given.
 */
package com.pingan.anydoor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data that pages keep through the panel (get/setShareData) lies encrypted in preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUtilsTest {

    @Test
    public void shareDataIsStoredEncryptedAndReadBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().setShareData("card", "6222 0000 1111");

        // The "" default makes a missing key fail the check below as empty.
        String stored = activity.getSharedPreferences("anyDoor_preferences_sharedata_info", Context.MODE_PRIVATE)
                .getString("card", "");
        // The raw stored text must be present and must not contain the start of the value, so
        // storing it as plain text would fail here.
        assertFalse(stored, stored.isEmpty() || stored.contains("6222"));
        assertEquals("6222 0000 1111", PAAnydoor.getInstance().getShareData("card"));
    }
}
