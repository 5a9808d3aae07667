package com.garrira.android.util.monitor.blankscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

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

/**
 * The blank-screen check on a page's snapshot: one colour over the page is reported with the page's
 * path; a snapshot too small to judge is not. (The page's own call hands in its WebView's drawing
 * cache, which Robolectric never draws, so the snapshot is made here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BlankScreenDetectorTest {

    private static List<JSONObject> reports() {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (StreamEvent event : EventTracker.events) {
            if ("BlankScreen".equals(event.getExtras().optString("category"))) {
                found.add(event.getExtras());
            }
        }
        return found;
    }

    private static Bitmap solid(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void aOneColourPageIsReportedAndATooSmallSnapshotIsNot() {
        assertFalse(BlankScreenDetector.isPureColorScreen(solid(40, 300), "http://h5.local/page.html",
                BlankScreenDetector.ScreenSource.Normal));
        assertEquals(0, reports().size());

        assertTrue(BlankScreenDetector.isPureColorScreen(solid(200, 300), "http://h5.local/page.html?a=1",
                BlankScreenDetector.ScreenSource.Back));
        assertEquals(1, reports().size());
        JSONObject report = reports().get(0);
        assertEquals(100, report.optInt("pure_color_percent"));
        assertEquals("/page.html", report.optString("url"));
        assertEquals(2, report.optInt("page_type"));
        assertEquals("Back", report.optString("fromWhere"));
    }
}
