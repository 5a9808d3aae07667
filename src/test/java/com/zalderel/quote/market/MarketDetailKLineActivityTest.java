/*
 * Opens MarketDetailKLineActivity the way callers do, through its launch method from a bare
 * FragmentActivity, then builds the detail from the intent that launch started. QuoteServer
 * answers all its requests. One test installs FakeHost, reads its calls list to see the buy and
 * add buttons reach the host, then reads MySelfDao for the stored row. The other feeds minute rows
 * and a server clock, then polls until the minute chart has its lines.
 */
package com.zalderel.quote.market;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.FakeHost;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.entity.MySelfEntity;

import com.zenvatix.lib.view.MinLineChart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock detail's actions through the host, for a logged-in user: buy opens the trade, add stores a my-stock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketDetailKLineActivityTest {

    @Rule
    public QuoteServer quotes = new QuoteServer();

    @Test
    public void buyOpensTheTradeAndAddStoresTheStock() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        // Cleared so the count below sees only the row this test's add writes.
        new MySelfDao().clear();
        FakeHost host = new FakeHost().install();
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketDetailKLineActivity.launch(caller, "1", "600000", "PF Bank", 1);
        // Building from the intent launch recorded means the detail gets exactly the extras launch
        // put in it.
        MarketDetailKLineActivity detail = Robolectric.buildActivity(MarketDetailKLineActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Opening the detail sends a 9102473 request naming the stock, and request waits for it.
        assertTrue(quotes.request("9102473").contains("600000"));

        detail.findViewById(R.id.buy).performClick();
        // FakeHost writes market and code with no separator, so market "1" and code "600000" read
        // as "1600000".
        assertEquals("trade 1600000 1", host.calls.get(0));
        detail.findViewById(R.id.btnAdd).performClick();
        assertEquals("add 1600000", host.calls.get(1));
        // Besides calling the host, the add stores the stock in MySelfDao with the name passed to
        // launch.
        List<MySelfEntity> stored = new MySelfDao().getAll();
        assertEquals(1, stored.size());
        assertEquals("PF Bank", stored.get(0).SECU_NAME);
    }

    @Test
    public void minuteAnswerFillsTheMinuteChart() throws Exception {
        // Two minute rows for the stock. Both answers are registered before initialize, because
        // start-up already asks for the server clock.
        quotes.answer("9103002", "[{\"DATE\":20261214,\"TIME\":93100000,\"SECU_CODE\":\"600000\",\"MARKET\":\"1\",\"TDOP\":\"99000\",\"UPMP\":\"100000\",\"MAXP\":\"101000\",\"MINP\":\"99000\",\"PJJG\":\"100000\",\"MQTY\":\"100\",\"MAMT\":\"10000\",\"MCNT\":\"1\",\"CCSL\":\"0\",\"JSJG\":\"0\",\"ZDMSL\":\"0\"},{\"DATE\":20261214,\"TIME\":93200000,\"SECU_CODE\":\"600000\",\"MARKET\":\"1\",\"TDOP\":\"99000\",\"UPMP\":\"101000\",\"MAXP\":\"101000\",\"MINP\":\"99000\",\"PJJG\":\"100000\",\"MQTY\":\"100\",\"MAMT\":\"10000\",\"MCNT\":\"1\",\"CCSL\":\"0\",\"JSJG\":\"0\",\"ZDMSL\":\"0\"}]");
        // The server's clock reads 14:00 on the trading day, so the chart draws up to then whatever the machine's time.
        quotes.answer("9107101", "[{\"DATE\":\"20261214\",\"TIME\":\"140000\"}]");
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        // Waits until the cache has taken the server clock: integer division by 100 gives 14 only
        // for values from 1400 to 1499.
        assertTrue(QuoteServer.await(() -> MarketTimeCache.getInstance().getElapsedMinutes() / 100 == 14));
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketDetailKLineActivity.launch(caller, "1", "600000", "PF Bank", 1);
        MarketDetailKLineActivity detail = Robolectric.buildActivity(MarketDetailKLineActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(quotes.request("9103002").contains("600000"));
        final MinLineChart chart = (MinLineChart) detail.findViewById(R.id.MinKLine);
        // The chart is filled after the minute answer is parsed, so it is polled until it holds
        // two line series.
        assertTrue(QuoteServer.await(() -> chart.getLinesData() != null && chart.getLinesData().size() == 2));
        // The second series must hold points drawn from the two minute rows.
        assertFalse(chart.getLinesData().get(1).getLineData().isEmpty());
    }
}
