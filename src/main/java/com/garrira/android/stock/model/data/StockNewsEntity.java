package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

/**
 * A page of stock news (S1012) with the page count.
 */
public class StockNewsEntity extends JsonModel {

    public ArrayList<NewItem> data;
    public int totalPage;

    public ArrayList<NewItem> getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /** One news line; its foreignId opens the article. */
    public static class NewItem {
        public String foreignId;
        public String title;
        public String startAt;

        public String getForeignId() {
            return foreignId;
        }

        public String getTitle() {
            return title;
        }

        public String getStartAt() {
            return startAt;
        }
    }
}
