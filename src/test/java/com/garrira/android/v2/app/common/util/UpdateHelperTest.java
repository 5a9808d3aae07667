package com.garrira.android.v2.app.common.util;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.component.storage.DefaultStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The start's data migration after an app update: from flag 0 the old user prefs move to the new
 * store (flag 1), then the gesture guides (flag 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UpdateHelperTest {

    @Test
    public void anOldVersionMovesTheUserPrefsAndEndsAtFlagTwo() {
        SharedPrefsHelper.getInstance().saveString("current_app_version", "0.0.1");
        SharedPrefsHelper.getInstance().saveString("UserName", "alice");

        UpdateHelper.migrateLegacyData();

        assertEquals(2, DefaultStorage.getInstance2().getInt("KEY_FOR_VERSION"));
        assertEquals("alice", DefaultStorage.getInstance2().getString("UserName", null));
        assertFalse(SharedPrefsHelper.getInstance().hasKey("UserName"));
    }
}
