package com.garrira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrira.android.activity.UserHelpActivity;
import com.garrira.android.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/**
 * The start: the app's own Application initialises without network, then the launcher screen
 * of a fresh install opens the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GarriraApplication.class)
public class StartTest {

    /** Runs the main looper until the init threads have both finished, at most 20 s. */
    private static void awaitInit() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!GarriraApplication.isInitComplete() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("application init finished", GarriraApplication.isInitComplete());
    }

    @Test
    public void freshInstallLaunchShowsGuide() throws InterruptedException {
        awaitInit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("the splash moved on", next);
        assertEquals(UserHelpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new_install", next.getStringExtra("app_status"));
        assertTrue(welcome.isFinishing());
    }
}
