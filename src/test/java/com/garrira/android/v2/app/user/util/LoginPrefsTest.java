/*
 * Checks that LoginPrefs.getLockKey chooses its store from the static
 * UpdateHelper.migrationSucceeded flag. With the flag false, the test seeds the preference under
 * the user id plus "lk" with a DES-encrypted value and expects the plain value back. With the flag
 * true and a version stored in DefaultStorage, it expects the lock_key column of the user's row
 * instead.
 */
package com.garrira.android.v2.app.user.util;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.util.UpdateHelper;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The gesture lock key: read from the legacy preferences, DES-encrypted, until the storage
 * migration has run, then from user.db's user_compatible table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPrefsTest {

    /**
     * The flag is static and outlives this test, so it is put back to true for whatever runs next.
     */
    @After
    public void tearDown() {
        UpdateHelper.migrationSucceeded = true;
    }

    @Test
    public void lockKeyComesFromTheStoreTheMigrationSelects() throws Exception {
        // The application context is registered before SharedPrefsHelper and the database are
        // touched.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        UpdateHelper.migrationSucceeded = false;
        // For user "abc" the preference key is "abc" + "lk" = "abclk". The value is stored
        // encrypted, so a correct read must decrypt it back to "legacy-key".
        SharedPrefsHelper.getInstance().saveString("abclk", DesUtil.encryptDes("legacy-key"));
        assertEquals("legacy-key", LoginPrefs.getLockKey("abc"));

        UpdateHelper.migrationSucceeded = true;
        // A version of 1 is stored alongside the flag before the database read; the test sets
        // both.
        DefaultStorage.getInstance2().putInt("KEY_FOR_VERSION", 1);
        // Row "abc", column "lock_key", which is what getLockKey("abc") must return once the flag
        // is true.
        UserDatabase.getInstanceForTable("user_compatible").put("abc", "lock_key", "db-key");
        assertEquals("db-key", LoginPrefs.getLockKey("abc"));
    }
}
