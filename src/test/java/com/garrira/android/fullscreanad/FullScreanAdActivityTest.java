/*
 * Covers the two exits of the full-screen ad screen. The manager first fetches an ad config from
 * the local server, and the test waits until the image file is saved. It then refreshes so that
 * the ad becomes current and builds the ad activity twice from the same intent. A tap on the ad
 * must start home with the ad's link and the main tab. A tap on skip must start the user guide
 * marked as a new install. Both activities must then be finishing.
 */
package com.garrira.android.fullscreanad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.UserHelpActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The full-screen ad: a tap opens home with the ad's link; skip goes on to the first-run guide of a new version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FullScreanAdActivityTest {
    /**
     * Serves the K1010 config answer and, through its embedded server, the ad image URL.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void tapOpensHomeWithTheAdLinkAndSkipGoesOn() throws Exception {
        // All ad times are taken relative to this value, so the ad is valid whenever the test
        // runs.
        long now = System.currentTimeMillis();
        // The ad runs from a minute before now to an hour after, so it counts as current at
        // refresh. Its picture URL points at the local server, so the download stays inside the
        // test.
        local.answer("K1010", "{\"switchConfig\":\"1\",\"subConfigList\":[{\"id\":\"ad1\",\"splashEffStartTimestamp\":" + (now - 60000)
                + ",\"splashEffEndTimestamp\":" + (now + 3600000) + ",\"androidPicUrl\":\"" + local.server.url("/ads/ad1.png")
                + "\",\"redirectUrl\":\"garrira://home\"}]}");
        // The image is written under external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The image helper is set up with the application before the fetch needs it.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // An AppFacade is registered on the event bus before the fetch starts.
        EventBus2.getInstance().registerTarget(new AppFacade());
        FullScreanAdManager.getInstance().fetchAdConfig();
        // The saved file is named by the ad id ad1 inside the garrira_ad directory.
        final File saved = new File(Environment.getExternalStorageDirectory(), "garrira_ad/ad1");
        // Waits for the download to finish, since refreshing before the file exists would leave no
        // ad ready.
        assertTrue("ad image not saved", LocalServer.await(saved::exists));
        // Picks the now-current ad, so the activity built below has an ad to show.
        FullScreanAdManager.getInstance().refreshAds();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FullScreanAdActivity.class);

        // Robolectric only records the start of HomeActivity, so the ad screen stays inspectable
        // after the tap.
        FullScreanAdActivity ad = Robolectric.buildActivity(FullScreanAdActivity.class, open).setup().get();
        ad.findViewById(R.id.full_ad).performClick();
        Intent home = shadowOf(ad).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The jump model under KEY_JUMP carries the ad's redirectUrl as innerJump and the main
        // tab.
        HomeJumpModel jump = home.getParcelableExtra("KEY_JUMP");
        assertEquals("garrira://home", jump.innerJump);
        assertEquals(NaviTab.NAVI_MAIN, jump.tab);
        assertTrue(ad.isFinishing());

        // A second instance built from the same intent, so the skip path starts from the same ad
        // state as the tap path.
        FullScreanAdActivity skipped = Robolectric.buildActivity(FullScreanAdActivity.class, open).setup().get();
        skipped.findViewById(R.id.skip_btn).performClick();
        Intent guide = shadowOf(skipped).getNextStartedActivity();
        assertEquals(UserHelpActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is opened with app_status "new_install".
        assertEquals("new_install", guide.getStringExtra("app_status"));
        assertTrue(skipped.isFinishing());
    }
}
