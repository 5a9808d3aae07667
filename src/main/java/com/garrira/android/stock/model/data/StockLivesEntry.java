/*
 * Data holder, a JsonModel, for the home tab's stock lives: the StockLive rows and moreUrl, all
 * public fields with plain getters.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

/**
 * Stock lives of the home tab (S1031) and the link to all of them.
 */
public class StockLivesEntry extends JsonModel {

    /**
     * Starts null; getData returns this same list, not a copy.
     */
    public ArrayList<StockLive> data;
    public String moreUrl;

    public ArrayList<StockLive> getData() {
        return data;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    /** One live; dataType -1 marks the placeholder shown when there is none. */
    public static class StockLive {
        public int dataType;
        public String title;
        public String speaker;
        public String headPortrait;
        public String startAt;
        public String endAt;
        public String jumpUrl;

        /**
         * Leaves dataType at 0, so an item built this way is not the -1 placeholder.
         */
        public StockLive() {
        }

        /**
         * For rows made in code, e.g. new StockLive(-1) as the placeholder, whose text fields all
         * stay null.
         */
        public StockLive(int dataType) {
            this.dataType = dataType;
        }

        public int getDataType() {
            return dataType;
        }

        public String getTitle() {
            return title;
        }

        public String getSpeaker() {
            return speaker;
        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getStartAt() {
            return startAt;
        }

        public String getEndAt() {
            return endAt;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
