/*
 * Drives TimeMonitor's start, step and stop for a tag and reads back the reports EventTracker
 * collected, filtered by category monitor_report and by the tag in action. Stopping a tag that was
 * never started must yield no report. One start, one step and one stop must yield exactly one
 * report, carrying total_time and the step's time.
 */
package com.garrira.android.util.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start-up timer: the application starts it, the welcome screen's loading steps and stops it, one report follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TimeMonitorTest {

    /**
     * Scans every event recorded so far, so earlier reports for the same tag would be counted too.
     */
    private static List<JSONObject> reports(String key) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (StreamEvent event : EventTracker.events) {
            if ("monitor_report".equals(event.getExtras().optString("category"))
                    && key.equals(event.getExtras().optString("action"))) {
                found.add(event.getExtras());
            }
        }
        return found;
    }

    @Test
    public void theStartUpIsReportedOnceWithItsTotalAndTheWelcomeLoading() throws Exception {
        TimeMonitor.stop("tag_never_started", "welcome#resume");
        assertEquals(0, reports("tag_never_started").size());

        TimeMonitor.start("tag_start_up", "START");
        Thread.sleep(5);
        TimeMonitor.step("tag_start_up", "welcome#resume");
        Thread.sleep(20);
        TimeMonitor.stop("tag_start_up", "welcome#resume");

        List<JSONObject> found = reports("tag_start_up");
        assertEquals(1, found.size());
        long total = found.get(0).getLong("total_time");
        long welcome = found.get(0).getLong("welcome#resume");
        // The sleeps give worked bounds. welcome#resume spans at least the 20 ms between step and
        // stop, with 20 s as an upper sanity cap. total_time also includes the 5 ms before the
        // step, so it must be larger.
        assertTrue(total + " " + welcome, welcome >= 20 && welcome < 20000 && total > welcome);
    }
}
