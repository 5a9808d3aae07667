/*
 * Starts from AccountStatusHelper.checkAccountStatus, not from the upgrade page. The code checks
 * the hand-off: an M3098 answer with migrateSwitch "true" must make the top activity start
 * LJBUpgradeActivity. It then checks that page's tip text and the request its button sends.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.LJBUpgradeActivity;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account check finds an upgrade pending (M3098): the upgrade page shows its text and its button asks M3099. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LJBUpgradeFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void pendingUpgradeOpensTheUpgradePageWhoseButtonAsksM3099() throws Exception {
        // upgradeInfo is the text the page must show in top_tip_info. The M3099 answer's
        // successText is not checked.
        local.answer("M3098", "{\"migrateSwitch\":\"true\",\"upgradeInfo\":\"Upgrade your account\"}");
        local.answer("M3099", "{\"retCode\":\"000\",\"successText\":\"Done\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The global top activity is the same one passed to the check, and the started intent is
        // read from this activity's shadow.
        GlobalApp.topActivity = top;

        AccountStatusHelper.checkAccountStatus(top, true, null);

        assertNotNull(local.request("M3098"));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still remove and return it.
        assertTrue("upgrade page not opened", LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(LJBUpgradeActivity.class.getName(), started.getComponent().getClassName());
        // Under Robolectric a started intent is only recorded, so the recorded intent is replayed
        // into a newly built activity to get the real page.
        LJBUpgradeActivity page = Robolectric.buildActivity(LJBUpgradeActivity.class, started).setup().get();
        assertEquals("Upgrade your account", ((TextView) page.findViewById(R.id.top_tip_info)).getText().toString());

        page.findViewById(R.id.btn_upgrade).performClick();
        // Only the presence of an M3099 request is checked, not what the page does with its
        // answer.
        assertNotNull(local.request("M3099"));
    }
}
