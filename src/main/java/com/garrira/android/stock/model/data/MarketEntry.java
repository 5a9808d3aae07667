/*
 * Data holder, a JsonModel, for the market lives answer: the banner set and a list of MarketItem
 * rows, each field public and also read through a plain getter.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

/**
 * Market lives (S1023): the banner list above them and a page of market items.
 */
public class MarketEntry extends JsonModel {

    public StockBannerModel.StockBannerEntitySet bannerList;
    /**
     * Starts null; getData hands back this same list, not a copy.
     */
    public ArrayList<MarketItem> data;

    public StockBannerModel.StockBannerEntitySet getBannerList() {
        return bannerList;
    }

    public ArrayList<MarketItem> getData() {
        return data;
    }

    /**
     * One market live. showType 0 is a live row, 1 the empty-list row; headerText and showTime
     * are filled in by MarketDateMatcher.
     */
    public static class MarketItem {
        public String foreignId;
        public String title;
        public String content;
        public String startAt;
        public String likeNum;
        /**
         * The no-argument constructor leaves this at 0, so an item built that way counts as a live
         * row.
         */
        public int showType;
        /**
         * Both stay null until they are set through their setters.
         */
        public String headerText;
        public String showTime;

        public MarketItem() {
        }

        /**
         * For rows made in code, e.g. new MarketItem(1) for the empty-list row, whose text fields
         * all stay null.
         */
        public MarketItem(int showType) {
            this.showType = showType;
        }

        public String getForeignId() {
            return foreignId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getStartAt() {
            return startAt;
        }

        public String getLikeNum() {
            return likeNum;
        }

        public int getShowType() {
            return showType;
        }

        public String getHeaderText() {
            return headerText;
        }

        public String getShowTime() {
            return showTime;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }
    }
}
