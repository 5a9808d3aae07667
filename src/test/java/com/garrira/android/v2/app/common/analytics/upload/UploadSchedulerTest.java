/*
 * Starts the full GarriraApplication, so the app's own start-up runs the flusher and the upload
 * scheduler and tracks a launch event. A LocalServer rule takes the requests, and
 * find("dataReport") returns the logged line for an upload. The test lets the scheduler's first
 * round pass with only the start-up rows, which get saved but not sent. It then tracks 30 more
 * events to push the batch past the size limit and drives every looper with runUntil until an
 * upload shows up. Last, it checks that the uploaded rows are removed from the database.
 */
package com.garrira.android.v2.app.common.analytics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.garrira.android.GarriraApplication;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.db.AnalyticsDbManager;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;
import com.garrira.android.v2.base.net.LocalServer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = GarriraApplication.class)
public class UploadSchedulerTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @After
    public void stop() {
        EventTracker.release();
    }

    /** Moves the clock on a second at a time through every looper, the scheduler's worker included, until done. */
    private static boolean runUntil(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of one simulated second plus a 20 ms sleep; the final call's result
        // is returned, so the caller asserts on it.
        for (int i = 0; i < 100 && !done.call(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idleFor(Duration.ofSeconds(1));
            }
            Thread.sleep(20);
        }
        return done.call();
    }

    private static List<String> storedTitles() {
        List<StreamEvent> stored = new ArrayList<>();
        AnalyticsDbManager.getInstance().loadPoints(stored);
        List<String> titles = new ArrayList<>();
        for (StreamEvent event : stored) {
            // A row with no extras gives null, and one without a title gives optString's empty
            // string.
            titles.add(event.getExtras() == null ? null : event.getExtras().optString("title"));
        }
        return titles;
    }

    @Test
    public void eventsTrackedAfterTheFirstRoundAreUploadedOnceTheBatchPassesTheLimit() throws Exception {
        // The app's start has started the flusher and the scheduler and tracked its launch event.
        EventFlusher.getInstance().flushCache();
        assertFalse(storedTitles().isEmpty());
        // The first round finds the start-up points under the size limit and only saves them.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Moving 1.1 s on every looper lets the scheduler's first round run, which the null
            // check below shows did not upload.
            shadowOf(looper).idleFor(Duration.ofMillis(1100));
        }
        assertNull(server.find("dataReport"));

        for (int i = 0; i < 30; i++) {
            EventTracker.trackEvent("home", "click", "tab", null, Collections.singletonMap("title", "after_first_round"));
        }
        EventFlusher.getInstance().flushCache();
        // Each of the 30 events is stored by the time flushCache returns.
        assertEquals(30, Collections.frequency(storedTitles(), "after_first_round"));

        assertTrue("nothing was uploaded", runUntil(() -> server.find("dataReport") != null));
        // The body is base64 of the gzipped JSON; the server's log decoded its '+' as form spaces.
        String body = server.find("dataReport").split(" ", 2)[1].replace(' ', '+');
        byte[] gzipped = Base64.decode(body, Base64.NO_WRAP);
        String json = new Scanner(new GZIPInputStream(new ByteArrayInputStream(gzipped)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(json, json.contains("\"streamList\"") && json.contains("after_first_round"));
        // Passes once none of the uploaded titles are left in the store.
        assertTrue("the uploaded rows stay", runUntil(() -> !storedTitles().contains("after_first_round")));
    }
}
