/*
 * Holds the user's stock list as a list of nested items, each an id with a market string and a
 * code string.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

/**
 * The user's own stock list (S1007).
 */
public class StockSelfModel extends JsonModel {

    /**
     * There is no initializer and no getter, so this starts null and readers use the field
     * directly.
     */
    public ArrayList<StockSelfItem> data;

    /** One stock of the list. */
    public static class StockSelfItem {
        public int id;
        public String stockMarket;
        public String stockCode;

        public int getId() {
            return id;
        }

        public String getStockMarket() {
            return stockMarket;
        }

        public String getStockCode() {
            return stockCode;
        }
    }
}
