/*
 * Types a code into the search screen and checks the 9102560 request, the single result row and
 * what happens when a result is tapped. Adding a found stock must reach the FakeHost as an "add"
 * call and be stored in MySelfDao with the answer's name. A second case touches the input again
 * before tapping the shown result, and no activity may start.
 */
package com.zalderel.quote.mystock;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.FakeHost;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.entity.MySelfEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock search: the typed code is searched (9102560) and a found stock is added through the host and stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchStockActivityTest {

    @Rule
    public QuoteServer quotes = new QuoteServer();

    @Test
    public void typedCodeIsSearchedAndAFoundStockAdded() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        // The DAO is cleared so the single stored row can only come from the add button.
        new MySelfDao().clear();
        FakeHost host = new FakeHost().install();
        // STK_TYPE is sent as a JSON number, while the other fields are strings.
        quotes.answer("9102560", "[{\"MKT_TP_CODE\":\"1\",\"SCR_CODE\":\"600000\",\"SCR_NM\":\"PF Bank\",\"STK_TYPE\":1}]");
        SearchStockActivity activity = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.kwl_ss_etStockCode)).setText("600");

        // The typed text "600" must appear in the search request.
        assertTrue(quotes.request("9102560").contains("600"));
        final ListView list = (ListView) activity.findViewById(R.id.kwl_ss_stock_list);
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.kwl_ss_AddMyStock).performClick();
        // The host records the call as "add " followed by the market digit and the code, e.g.
        // "1600000".
        assertEquals("add 1600000", host.calls.get(0));
        List<MySelfEntity> stored = new MySelfDao().getAll();
        assertEquals(1, stored.size());
        assertEquals("PF Bank", stored.get(0).SECU_NAME);
    }

    @Test
    public void aResultTappedAfterTheInputIsTouchedAgainOpensNothing() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        quotes.answer("9102560", "[{\"MKT_TP_CODE\":\"1\",\"SCR_CODE\":\"600000\",\"SCR_NM\":\"PF Bank\",\"STK_TYPE\":1}]");
        SearchStockActivity activity = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.kwl_ss_etStockCode);
        input.setText("600");
        final ListView list = (ListView) activity.findViewById(R.id.kwl_ss_stock_list);
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 1));
        // The row view is taken from the result that is already shown, before the input is touched
        // again.
        View row = list.getAdapter().getView(0, null, list);

        // Touching the input starts a new search; the shown row is tapped before its reply.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.performItemClick(row, 0, 0);
        // A null next intent means the tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
