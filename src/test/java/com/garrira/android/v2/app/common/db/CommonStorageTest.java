package com.garrira.android.v2.app.common.db;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The common key/value store keeps values in common.db, where a later value replaces an earlier one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CommonStorageTest {

    @Test
    public void aStoredValueIsReadBackAndReplacedByALaterOne() {
        CommonStorage.getInstance().putString("banner_seen", "1");
        CommonStorage.getInstance().putString("banner_seen", "2");
        assertEquals("2", CommonStorage.getInstance().getString("banner_seen"));
    }
}
