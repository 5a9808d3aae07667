package com.garrira.android.entity;

import org.json.JSONObject;

/**
 * Stats of a news item: the count its page header shows, -1 when the reply has none (sharing is
 * then off).
 */
public class InfoStatsResponse extends BaseEntity {

    private int count = -1;

    @Override
    protected void getResult(JSONObject result) {
        count = result == null ? -1 : result.optInt("count", -1);
    }

    public int getCount() {
        return count;
    }
}
