/*
 * One page of detail entries plus int page counters. Each entry holds a time, a remark and an
 * amount, all kept as strings.
 */
package com.garrira.android.v2.app.api.entity.lumi;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class LumiDetailListModel extends JsonModel {

    /**
     * These are ints, so absent counters read as 0.
     */
    private int currentPage;
    private int nextPage;
    private int totalPage;
    /**
     * Null when the reply has no data key.
     */
    private List<ItemModel> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<ItemModel> getData() {
        return data;
    }

    public static class ItemModel {
        private String occurTime;
        private String remark;
        /**
         * The amount is a string, so callers must parse it before any arithmetic.
         */
        private String amount;

        public String getOccurTime() {
            return occurTime;
        }

        public String getRemark() {
            return remark;
        }

        public String getAmount() {
            return amount;
        }
    }
}
