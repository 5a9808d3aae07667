/*
 * Feeds MarketDateMatcher three lives, newest first: two on one day and one on the day before.
 * Then it checks the output list. One item comes out per live, the first live of each day carries
 * a header text and the second of the same day has none, and the first item's show time is five
 * characters long.
 */
package com.garrira.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.garrira.android.stock.model.data.MarketEntry.MarketItem;
import com.garrira.android.stock.module.MarketDateMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The market lives list: one date header for each day, the first live of the day carries it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockRulesTest {

    /**
     * Builds a live with only startAt set; the test gives it as a month-name date with a time and
     * AM/PM.
     */
    private static MarketItem live(String startAt) {
        MarketItem item = new MarketItem();
        item.startAt = startAt;
        return item;
    }

    @Test
    public void eachDayGetsOneHeader() {
        ArrayList<MarketItem> source = new ArrayList<MarketItem>();
        source.add(live("Mar 2, 2020 3:00:00 PM"));
        source.add(live("Mar 2, 2020 11:00:00 AM"));
        source.add(live("Mar 1, 2020 3:00:00 PM"));
        ArrayList<MarketItem> shown = new ArrayList<MarketItem>();
        // The matcher fills shown from source; the list is passed in empty.
        MarketDateMatcher.getInstance().matchByDate(source, shown);
        assertEquals(3, shown.size());
        assertNotNull(shown.get(0).getHeaderText());
        assertNull(shown.get(1).getHeaderText());
        assertNotNull(shown.get(2).getHeaderText());
        assertEquals(5, shown.get(0).getShowTime().length());
    }
}
