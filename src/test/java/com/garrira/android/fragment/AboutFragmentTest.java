/*
 * Opens the about page through MyAccountFacade.gotoAbout and checks its version text. It then taps
 * the update check with every request pointed at a port where nothing answers, and expects the
 * failure toast and no available update. The debug host settings are applied by NetworkSync.sync
 * before anything is opened. gotoAbout only starts an intent, so the test builds CommonActivity
 * from it in a second step.
 */
package com.garrira.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The about page as MyAccountFacade/gotoAbout opens it; its update check with no server answering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AboutFragmentTest {

    @Test
    public void showsTheVersionAndTellsWhenTheUpdateCheckFails() throws Exception {
        // The debug host setting points every request at this machine, where nothing answers.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = "127.0.0.1:1";
        // sync applies the host set above, so it has to run after that setting and before the page
        // sends its check.
        NetworkSync.sync();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountFacade.gotoAbout(from);
        shadowOf(Looper.getMainLooper()).idle();
        // gotoAbout only records the next started activity; building CommonActivity from that
        // intent is what shows the page.
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) host.findViewById(R.id.tv_about_version)).getText().toString().startsWith("示例理财  Ver "));

        host.findViewById(R.id.about_check_update_layout).performClick();
        String tip = null;
        // The failure comes back asynchronously, so the loop sleeps 100 ms and drains the main
        // looper up to 50 times (about 5 seconds). Each pass reads the latest toast until its text
        // is the failure message.
        for (int i = 0; i < 50 && !"获取更新信息失败".equals(tip); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                tip = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
            }
        }
        assertEquals("获取更新信息失败", tip);
        // A failed check must leave HybridUpdateManager reporting no update.
        assertFalse(HybridUpdateManager.getInstance().isUpdateAvailable());
    }
}
