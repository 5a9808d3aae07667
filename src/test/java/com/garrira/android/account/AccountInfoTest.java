/*
 * Checks AccountInfo.checkTradeAuth against a bare Activity. A new AccountInfo makes it return
 * true and show a dialog. With name auth status and card bind status both "1", it returns false
 * and no dialog appears. ShadowDialog's latest dialog is what shows whether a dialog came up.
 */
package com.garrira.android.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountInfoTest {

    @Test
    public void unverifiedAccountGetsTheAuthDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo info = new AccountInfo();

        // Both tests pass the same activity type and 3; they differ only in the two statuses set
        // on the account.
        assertTrue(info.checkTradeAuth(activity, 3));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void verifiedAccountPassesWithoutDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo info = new AccountInfo();
        info.setNameAuthStatus("1");
        info.setCardBindStatus("1");

        assertFalse(info.checkTradeAuth(activity, 3));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
