/*
 * Adds the my-stocks fragment with a FakeHost that supplies two of the user's stocks, and checks
 * the single 9103010 request, the list shown and what MySelfDao stores afterwards. The request and
 * the answer list the three indices first, then the host's stocks in order. The DAO is cleared
 * beforehand, so the stored rows come only from this run.
 */
package com.zalderel.quote.mystock;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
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
import static org.junit.Assert.assertTrue;

/** The my-stocks tab: the host's list of stocks quoted in one basket with the three indices, then stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyStockFragmentTest {

    /**
     * Each test gets its own QuoteServer rule, which records the requests and serves the canned
     * 9103010 answer.
     */
    @Rule
    public QuoteServer quotes = new QuoteServer();

    /**
     * Only the market and code are set. The name the DAO later stores comes from the quote answer.
     */
    private static MySelfEntity stock(String market, String code) {
        MySelfEntity e = new MySelfEntity();
        e.MARKET = market;
        e.SECU_CODE = code;
        return e;
    }

    private static String row(String market, String code, String name) {
        return "{\"MKT_TP_CODE\":\"" + market + "\",\"SCR_CODE\":\"" + code + "\",\"SCR_NM\":\"" + name + "\",\"LTST_PRICE\":\"100000\"}";
    }

    @Test
    public void hostStocksAreQuotedWithTheIndicesAndStored() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        new MySelfDao().clear();
        // install makes the FakeHost the host the fragment asks for its stock list. myStocks is
        // the list it returns.
        FakeHost app = new FakeHost().install();
        app.myStocks.add(stock("1", "600000"));
        app.myStocks.add(stock("2", "000001"));
        quotes.answer("9103010", "[" + row("1", "000001", "SH Index") + "," + row("2", "399001", "SZ Index") + ","
                + row("2", "399006", "CY Index") + "," + row("1", "600000", "PF Bank") + "," + row("2", "000001", "Ping Bank") + "]");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyStockFragment()).commitNow();

        // Each security is written as its market digit followed by its code, joined by '|'. Market
        // 1 with code 000001 gives "1000001", the three indices come first, and the host's two
        // stocks follow.
        assertTrue(quotes.request("9103010").contains("1000001|2399001|2399006|1600000|2000001"));
        // The pull-to-refresh wrapper's first child is the ListView that holds the adapter.
        final ListView list = (ListView) ((ViewGroup) host.findViewById(R.id.pull_refresh_list)).getChildAt(0);
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 3));
        List<MySelfEntity> stored = new MySelfDao().getAll();
        assertEquals(2, stored.size());
        // Stocks are stored in host order, so index 1 is market 2, code 000001, with the name
        // taken from the last answer row.
        assertEquals("Ping Bank", stored.get(1).SECU_NAME);
    }
}
