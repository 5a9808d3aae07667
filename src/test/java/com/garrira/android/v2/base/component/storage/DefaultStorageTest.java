/*
 * Checks that DefaultStorage.getInstance2 returns string, int and boolean values right after they
 * are put, and gives the caller's default for an absent key. It also checks that the "en_garrira"
 * preferences file ends up holding the phone value without its plain text. The file write happens
 * later than the in-memory read, so the file check waits in a bounded loop.
 */
package com.garrira.android.v2.base.component.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DefaultStorageTest {

    @Test
    public void valuesReadBackAndAreStoredEncrypted() throws Exception {
        DefaultStorage storage = DefaultStorage.getInstance2();
        storage.putString("InputPhone", "13800001111");
        storage.putInt("KEY_FOR_VERSION", 7);
        storage.putBoolean("hasRule", true);
        // Runs anything the puts posted to the main looper before reading back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("13800001111", storage.getString("InputPhone"));
        assertEquals(7, storage.getIntValue("KEY_FOR_VERSION"));
        assertTrue(storage.isTrue("hasRule"));
        // "missing" was never stored, so the supplied default 3 is returned.
        assertEquals(3, storage.getIntValue("missing", 3));

        // The disk write follows in the background.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("en_garrira", Context.MODE_PRIVATE);
        // Up to 500 rounds of about 10 ms each, roughly five seconds. Each round idles the main
        // looper in case the write is posted there.
        for (int i = 0; i < 500 && prefs.getString("InputPhone", null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String raw = prefs.getString("InputPhone", null);
        assertNotNull(raw);
        // Only checks that the stored text differs from the plain number; no particular encrypted
        // form is asserted.
        assertFalse(raw.contains("13800001111"));
    }
}
