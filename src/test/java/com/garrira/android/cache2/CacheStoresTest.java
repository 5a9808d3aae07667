/*
 * Checks three stores in turn: SharedPrefsHelper, PrefsManagerV2 and the token table in
 * CacheDbManager. Each value that is saved must read back, a missing long must give its default,
 * and a second saved token must replace the first so that the table holds one row. Clearing the
 * table must leave it empty.
 */
package com.garrira.android.cache2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CacheStoresTest {

    @Test
    public void prefsAndTheTokenTableKeepWhatIsSaved() {
        SharedPrefsHelper.getInstance().put("TokenName", "alice");
        assertEquals("alice", SharedPrefsHelper.getInstance().getString2("TokenName"));
        // No value is stored under "missing", so the default 7 comes back.
        assertEquals(7L, SharedPrefsHelper.getInstance().getLong2("missing", 7L));

        PrefsManagerV2.getInstance().put("cookieUserName", "bob");
        assertEquals("bob", PrefsManagerV2.getInstance().getString("cookieUserName"));

        CacheDbManager.getInstance().saveToken("token-1", "key-1");
        CacheDbManager.getInstance().saveToken("token-2", "key-2");
        Cursor tokens = CacheDbManager.getInstance().queryToken();
        // Saving two tokens leaves one row, the latest; column 1 of that row holds the token,
        // "token-2".
        assertEquals(1, tokens.getCount());
        tokens.moveToFirst();
        assertEquals("token-2", tokens.getString(1));
        // Each cursor is closed after use.
        tokens.close();

        CacheDbManager.getInstance().clearToken();
        Cursor none = CacheDbManager.getInstance().queryToken();
        // clearToken leaves no rows.
        assertEquals(0, none.getCount());
        none.close();
    }
}
