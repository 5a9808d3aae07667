/*
 * Runs the market tab fragment inside a bare FragmentActivity against the QuoteServer rule, which
 * answers each service code with canned JSON rows. Service 9103010 supplies the index rows and
 * 9107001 supplies the rank rows. Both answers are registered before the fragment is added. The
 * test waits for the index plate and the rank group to fill, then taps a rank row and checks which
 * activity the fragment starts and with which code.
 */
package com.zalderel.quote.market;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab's data: the index basket fills the plates, the "60" rank fills the gainers, a row opens the detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketFragmentTest {

    /**
     * A fresh QuoteServer is created for each test method as a JUnit rule. It holds the canned
     * answers and records every request sent.
     */
    @Rule
    public QuoteServer quotes = new QuoteServer();

    /**
     * Builds one quote row with the market type, security code, name and a fixed latest price. The
     * same shape serves both the index basket and the rank list.
     */
    private static String row(String market, String code, String name) {
        return "{\"MKT_TP_CODE\":\"" + market + "\",\"SCR_CODE\":\"" + code + "\",\"SCR_NM\":\"" + name + "\",\"LTST_PRICE\":\"100000\"}";
    }

    @Test
    public void quotesFillThePlatesAndGainersAndARowOpensTheDetail() throws Exception {
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        quotes.answer("9103010", "[" + row("1", "000001", "SH Index") + "," + row("2", "399001", "SZ Index") + ","
                + row("2", "399006", "CY Index") + "]");
        quotes.answer("9107001", "[" + row("1", "600000", "PF Bank") + "," + row("2", "000002", "Vanke") + "]");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MarketFragment()).commitNow();

        final TextView sh = (TextView) host.findViewById(R.id.quotation_plate_sh).findViewById(R.id.plate_name);
        // await polls the condition and returns whether it became true, because answers arrive off
        // the test thread. The assertion fails if the Shanghai plate never shows the first index
        // row's name.
        assertTrue(QuoteServer.await(() -> "SH Index".contentEquals(sh.getText())));
        final ExpandableListView ranks = (ExpandableListView) host.findViewById(R.id.elv_market_rank_list);
        // Group 0 of the rank list should end up holding both rows of the 9107001 answer.
        assertTrue(QuoteServer.await(() -> ranks.getExpandableListAdapter().getChildrenCount(0) == 2));
        ranks.expandGroup(0);
        // The packed position for group 0, child 1 is the second rank row, code 000002.
        // getFlatListPosition turns it into the flat index that performItemClick expects, and that
        // index only exists once the group has been expanded on the line above.
        ranks.performItemClick(null, ranks.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MarketDetailKLineActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the clicked row's code under the "secu_code" extra.
        assertEquals("000002", started.getStringExtra("secu_code"));
    }
}
