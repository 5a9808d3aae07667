/*
 * Holds the watch-list entries and reorders them in place by a numeric key and direction. Key 1
 * sorts by current price, 2 by change percent and 3 by current price minus last price. sort() does
 * nothing unless sorting is enabled and the key is one of these three. The key becomes a name
 * string that a private comparator branches on, and in either direction that comparator puts
 * suspended entries last. MyStockAdapter reads the entries by position through getEntity and size.
 */
package com.zalderel.quote.adapter;

import com.zalderel.quote.entity.MyStockQuoteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyStockSorter {
    /**
     * setStocks swaps in the caller's list by reference, so sort reorders that list itself.
     */
    private List<MyStockQuoteEntity> stocks = new ArrayList<MyStockQuoteEntity>();

    private boolean ascending = true;
    /**
     * -1 selects no key, so sort leaves the order unchanged until a key is set.
     */
    private int sortKey = -1;
    private boolean sortEnabled = false;

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void sort() {
        // Keys other than 1, 2 or 3 leave sortWay empty, which the checks below treat as "do not
        // sort".
        String sortWay = "";
        switch (sortKey) {
            case 1:
                sortWay = "getCurrentPrice";
                break;
            case 2:
                sortWay = "getRiseRange";
                break;
            case 3:
                sortWay = "getRisePrice";
                break;
        }
        if (sortEnabled) {
            if (ascending && sortWay.length() > 0)
                Collections.sort(stocks, new SortComparator(sortWay, "asc"));
            else if (sortWay.length() > 0)
                Collections.sort(stocks, new SortComparator(sortWay, "desc"));
        }
    }

    public void clear() {
        stocks.clear();
    }

    public void setStocks(List<MyStockQuoteEntity> stocks) {
        this.stocks = stocks;
    }

    public void setSort(int key, int direction) {
        this.sortKey = key;
        // Direction 0 means ascending; any other value, e.g. 1, means descending.
        ascending = direction == 0;
    }

    public void setSortKey(int key) {
        this.sortKey = key;
    }

    public MyStockQuoteEntity getEntity(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position < 0 || position >= stocks.size())
            return null;
        return stocks.get(position);
    }

    public int size() {
        return stocks == null ? 0 : stocks.size();
    }

    /**
     * Raw Comparator, so compare casts both arguments to MyStockQuoteEntity.
     */
    private class SortComparator implements Comparator {
        private final String key;
        private final String order;

        public SortComparator(String key, String order) {
            this.key = key;
            this.order = order;
        }

        // Suspended stocks ("66") always go after the others
        public int compareEntities(MyStockQuoteEntity entity1,
                                   MyStockQuoteEntity entity2) {
            int rt = 0;
            if ("66".equals(entity1.SUSP_FLAG)) {
                rt = "66".equals(entity2.SUSP_FLAG) ? 0 : 1;
            } else if ("66".equals(entity2.SUSP_FLAG)) {
                rt = -1;
            } else {
                if (key.equals("getCurrentPrice")) {
                    // Equal prices compare as 0 so those entries keep their relative order under
                    // the stable Collections.sort.
                    if (entity2.CURRENT_PRICE == entity1.CURRENT_PRICE)
                        return rt;
                    if (order != null && "desc".equalsIgnoreCase(order)) {
                        // Descending, e.g. entity1 at 10 and entity2 at 12 gives 1, so the 12
                        // entry comes first.
                        rt = entity2.CURRENT_PRICE > entity1.CURRENT_PRICE ? 1 : -1;
                    } else {
                        rt = entity1.CURRENT_PRICE > entity2.CURRENT_PRICE ? 1 : -1;
                    }
                } else if (key.equals("getRiseRange")) {
                    if (entity2.CHANGE_PERCENT == entity1.CHANGE_PERCENT)
                        return rt;
                    if (order != null && "desc".equalsIgnoreCase(order)) {
                        rt = entity2.CHANGE_PERCENT > entity1.CHANGE_PERCENT ? 1 : -1;
                    } else {
                        rt = entity1.CHANGE_PERCENT > entity2.CHANGE_PERCENT ? 1 : -1;
                    }
                } else if (key.equals("getRisePrice")) {
                    // Sorts by the change amount, e.g. current 10.5 and last 10.0 give 0.5.
                    if (entity2.CURRENT_PRICE - entity2.LAST_PRICE == entity1.CURRENT_PRICE - entity1.LAST_PRICE)
                        return rt;
                    if (order != null && "desc".equalsIgnoreCase(order)) {
                        rt = entity2.CURRENT_PRICE - entity2.LAST_PRICE > entity1.CURRENT_PRICE - entity1.LAST_PRICE ? 1 : -1;
                    } else {
                        rt = entity1.CURRENT_PRICE - entity1.LAST_PRICE > entity2.CURRENT_PRICE - entity2.LAST_PRICE ? 1 : -1;
                    }
                }
            }
            return rt;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntities((MyStockQuoteEntity) lhs,
                    (MyStockQuoteEntity) rhs);
        }
    }
}
