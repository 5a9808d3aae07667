/*
 * Drives the two full-list screens that both query service 9107001 and show the answer in a
 * PullToRefreshListView with the id plv_rank_list. One test checks the rank list's "60" query and
 * a repeat query on pull. Another checks that an answer without a row list still leaves both
 * screens able to query again. The last checks the plate list's "BK01" query and the intent its
 * rows start. requests counted before and after a pull show whether exactly one new query went
 * out.
 */
package com.zalderel.quote.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;
import com.zalderel.quote.entity.MarketEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market's full lists: the gainers rank list ("60") and the industry plates ("BK01") of service 9107001. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketListsTest {

    /**
     * The answer holds two rows, but the list adapter reports one more item ahead of them. A count
     * of 3 therefore means both rows are shown, and position 2 holds the second row.
     */
    private static final String ROWS = "[{\"MKT_TP_CODE\":\"1\",\"SCR_CODE\":\"600000\",\"SCR_NM\":\"PF Bank\",\"SECU_TYPE\":\"1\"},"
            + "{\"MKT_TP_CODE\":\"2\",\"SCR_CODE\":\"000001\",\"SCR_NM\":\"Ping Bank\",\"SECU_TYPE\":\"1\"}]";

    @Rule
    public QuoteServer quotes = new QuoteServer();

    @Before
    public void setUp() {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        quotes.answer("9107001", ROWS);
    }

    /**
     * PullToRefreshListView keeps the real ListView as its first child. The adapter and item
     * clicks are read from that inner view.
     */
    private static ListView rows(PullToRefreshListView list) {
        return (ListView) ((ViewGroup) list).getChildAt(0);
    }

    /**
     * Counts every recorded request whose text contains 9107001. Tests take this count before a
     * pull and compare it afterwards.
     */
    private int rankRequests() {
        int n = 0;
        for (String r : quotes.requests) {
            if (r.contains("9107001")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void pullingTheRankListSendsOneQueryAndShowsItsAnswer() throws Exception {
        // The rank screen is opened with "SORT_DIRECTOR" set to "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketRankListActivity.class).putExtra("SORT_DIRECTOR", "1");
        MarketRankListActivity activity = Robolectric.buildActivity(MarketRankListActivity.class, intent).setup().get();
        final ListView list = rows((PullToRefreshListView) activity.findViewById(R.id.plv_rank_list));
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 3));
        // The query for the gainers list carries the rank id "60" as a quoted JSON string.
        assertTrue(quotes.request("9107001").contains("\"60\""));
        final int before = rankRequests();

        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.plv_rank_list);
        // A press at y 0 followed by a release at y 300 on the wrapper is the pull gesture, which
        // should send exactly one more 9107001 request.
        long t = SystemClock.uptimeMillis();
        pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        assertTrue(QuoteServer.await(() -> rankRequests() == before + 1));
        // Item 2 is the second row of the answer, at code 000001, because one item precedes the
        // rows.
        assertEquals("Ping Bank", ((MarketEntity) list.getAdapter().getItem(2)).SECU_NAME);
    }

    @Test
    public void anAnswerWithoutRowsLetsTheNextPullAskAgain() throws Exception {
        // Both screens run the same check, since they share the list id and the 9107001 service.
        for (Class<? extends Activity> screen : Arrays.asList(MarketPlateListActivity.class, MarketRankListActivity.class)) {
            // The answer is set again on each pass because the previous pass left the empty "{}"
            // answer in place.
            quotes.answer("9107001", ROWS);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SORT_DIRECTOR", "1");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            final PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.plv_rank_list);
            assertTrue(QuoteServer.await(() -> rows(pull).getAdapter().getCount() == 3));
            final int before = rankRequests();
            // A failed query: the answer holds no row list.
            quotes.answer("9107001", "{}");
            final long t = SystemClock.uptimeMillis();
            // Each poll repeats the pull gesture. before + 2 is reached only if a second pull is
            // still accepted after the first one got the answer without rows. The screen's name
            // labels the failure.
            assertTrue(screen.getSimpleName(), QuoteServer.await(() -> {
                pull.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
                pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
                return rankRequests() == before + 2;
            }));
            // The first screen is taken through pause, stop and destroy before the second one is
            // built.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void plateListShowsTheBk01PlatesAndARowOpensTheDetail() throws Exception {
        // The plate list is started without extras.
        MarketPlateListActivity activity = Robolectric.buildActivity(MarketPlateListActivity.class).setup().get();
        final ListView list = rows((PullToRefreshListView) activity.findViewById(R.id.plv_rank_list));
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 3));
        // The plate query names the industry plate group "BK01".
        assertTrue(quotes.request("9107001").contains("BK01"));
        // Position 2, with id 2, is the second row (code 000001), whose code should be passed on.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketDetailKLineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("000001", started.getStringExtra("secu_code"));
    }
}
