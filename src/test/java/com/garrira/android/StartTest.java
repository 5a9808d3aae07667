/*
 * Drives the real GarriraApplication start under Robolectric. awaitInit idles the main looper
 * until the application reports its init complete. The test then launches WelcomeActivity with the
 * launcher intent and polls the splash for the activity it starts. It checks that a fresh install
 * moves to UserHelpActivity with app_status "new_install" and that the splash finishes. Finally it
 * prints the texts of both screens and every entry the LocalServer rule recorded. StartWalkTest
 * calls awaitInit too, before it builds its first screen.
 */
package com.garrira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.activity.UserHelpActivity;
import com.garrira.android.activity.WelcomeActivity;

import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/**
 * The start: the app's own Application initialises without network, then the launcher screen
 * of a fresh install opens the guide. Prints what each screen shows (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GarriraApplication.class)
public class StartTest {

    /** The start-up requests of the splash go to this machine. */
    @Rule
    public final LocalServer server = new LocalServer();

    /** Runs the main looper until the init threads have both finished, at most 20 s. */
    static void awaitInit() throws InterruptedException {
        // The deadline is wall-clock, 20 000 ms from now. Idling runs the callbacks the init
        // threads post to the main looper, and the short sleep gives those threads time to get on.
        long end = System.currentTimeMillis() + 20000;
        while (!GarriraApplication.isInitComplete() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Once the deadline passes, the loop ends without an error, so this assert is what turns a
        // hung init into a failure with a message.
        assertTrue("application init finished", GarriraApplication.isInitComplete());
    }

    @Test
    public void freshInstallLaunchShowsGuide() throws InterruptedException {
        awaitInit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() only takes the splash through create, start and resume. It moves on later
        // through messages on the main looper, which is why the polling loop follows.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock on by 500 ms, so delayed posts of the splash
            // fire. getNextStartedActivity stays null until the splash starts a screen.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("the splash moved on", next);
        assertEquals(UserHelpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new_install", next.getStringExtra("app_status"));
        assertTrue(welcome.isFinishing());
        print(welcome);
        // The guide is built from the very intent the splash sent, so it gets the same extras a
        // real start would hand it.
        print(Robolectric.buildActivity(UserHelpActivity.class, next).setup().get());
        for (String request : server.requests) {
            System.out.println("REQUEST " + request);
        }
    }

    /** Prints the screen's class and every text shown in its view tree. */
    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
        // parents are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields are TextViews as well, so their texts
        // are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Children are visited in index order at the same indent, so the output is one flat list
        // per screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
