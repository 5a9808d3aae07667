/*
 * Holds one market live entry as public string fields, each read back through a plain getter.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * One market live in full (S1024).
 */
public class StockMarketItem extends JsonModel {

    public String foreignId;
    public String title;
    public String content;
    public String startAt;
    /**
     * A string like the other fields, so whoever reads a numeric count from it has to parse it.
     */
    public String likeNum;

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
}
