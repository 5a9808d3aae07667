/*
 * Checks that an important notice which the user closes is not requested again by a later notice
 * bar. S1034 is stubbed with importance "1" and a single notice. The first bar loads the notice,
 * shows it and is closed. A second bar loads again, and the count of recorded S1034 requests must
 * still be one.
 */
package com.garrira.android.stock.page.widget;

import android.app.Activity;
import android.view.View;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stock home's notice bar: an important notice (S1034) closed by the user stays away for the rest of the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockNoticeAdapterViewTest {

    @Rule
    public StockServer local = new StockServer();

    /**
     * Counts the recorded requests that carry the S1034 code, which lets the test prove that no
     * second fetch took place.
     */
    private int noticeRequests() {
        int n = 0;
        for (String request : local.requests) {
            if (request.contains("requestCode=S1034")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void closedImportantNoticeIsNotAskedForAgainToday() throws Exception {
        local.answer("S1034", "{\"importance\":\"1\",\"data\":[{\"title\":\"Trading halted at 14:00\",\"jumpUrl\":\"\"}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StockNoticeAdapterView bar = new StockNoticeAdapterView(activity, null);
        bar.loadNotice(true);
        // Loading happens asynchronously, so the test polls until the bar becomes visible.
        assertTrue(LocalServer.await(() -> bar.getVisibility() == View.VISIBLE));

        bar.findViewById(R.id.stock_notice_close).performClick();
        // Closing hides the bar straight away, with no further request.
        assertEquals(View.GONE, bar.getVisibility());
        // `later` is a new object, so the closed state it respects must be kept outside the first
        // bar instance.
        StockNoticeAdapterView later = new StockNoticeAdapterView(activity, null);
        later.loadNotice(true);
        // Pumps the main looper about 50 times over roughly 500 ms, which gives a wrongly sent
        // request time to be recorded before the count below.
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, noticeRequests());
    }
}
