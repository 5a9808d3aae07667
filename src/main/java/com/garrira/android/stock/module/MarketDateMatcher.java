/*
 * Groups market items by calendar day for a list. matchByDate rebuilds the output list in input
 * order, sets header text only on the first item of each formatted day, and sets a time label on
 * every item. The single shared instance keeps the seen-day map between calls, so each call clears
 * the map first.
 */
package com.garrira.android.stock.module;

import android.util.Log;

import com.garrira.android.stock.model.data.MarketEntry.MarketItem;
import com.garrira.android.stock.util.StockDateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketDateMatcher {

    private static MarketDateMatcher instance = new MarketDateMatcher();

    private HashMap<String, Boolean> dateHeaderShown = new HashMap<String, Boolean>();

    public static MarketDateMatcher getInstance() {
        return instance;
    }

    /**
     * Items are reused, not copied, and the output list is cleared even when the input is null.
     * Example: items on days A, A, B get headers on the first and third only.
     */
    public void matchByDate(ArrayList<MarketItem> marketItems, ArrayList<MarketItem> items) {
        int count = marketItems == null ? 0 : marketItems.size();
        items.clear();
        dateHeaderShown.clear();

        for (int i = 0; i < count; i++) {
            MarketItem item = marketItems.get(i);

            String startTimeFmt = item.getStartAt();
            String dateStr = StockDateUtil.formatDay(startTimeFmt);
            Log.i("LiveMatcher", "dateString = " + dateStr);
            if (dateHeaderShown.get(dateStr) == null || (!dateHeaderShown.get(dateStr))) {
                item.setHeaderText(dateStr);
                dateHeaderShown.put(dateStr, true);
            }
            item.setShowTime(StockDateUtil.formatHourMinute(startTimeFmt));
            items.add(item);
        }
    }

    public void resetItems(ArrayList<MarketItem> list) {
        list.clear();
        MarketItem item = new MarketItem(1);
        list.add(item);
    }

}
