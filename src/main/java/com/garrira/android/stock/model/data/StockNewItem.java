/*
 * Holds one article's title, body and start time as public strings with getters; unlike the news
 * list line, it has no foreignId.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * One news article with its body (S1013).
 */
public class StockNewItem extends JsonModel {

    public String title;
    public String content;
    public String startAt;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStartAt() {
        return startAt;
    }
}
