/*
 * One page of capital records with int page counters, the records themselves, section summaries of
 * a date and a count, and an account block of a schema string and text lines. Most fields are
 * read-only after parsing. DataBean.month and both DataSectionBean fields have setters, so app
 * code can change them after the reply arrives.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class CapitalRecordJsonModelV2 extends JsonModel {

    /**
     * Ints, so absent counters read as 0.
     */
    private int currentPage;
    private int nextPage;
    private int totalPage;
    private List<DataBean> data;
    private List<DataSectionBean> dataSection;
    private AccountBean account;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<DataSectionBean> getDataSection() {
        return dataSection;
    }

    public AccountBean getAccount() {
        return account;
    }

    public static class AccountBean {
        private String schema;
        private List<String> lines;

        public String getSchema() {
            return schema;
        }

        public List<String> getLines() {
            return lines;
        }
    }

    public static class DataBean {
        private String type;
        /**
         * A double, so a missing amount reads as 0.0. Sums of doubles can gain rounding error; for
         * example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double amount;
        private String colorType;
        private String createdAt;
        private String remark;
        /**
         * The only DataBean field with a setter.
         */
        private String month;

        public String getType() {
            return type;
        }

        public double getAmount() {
            return amount;
        }

        public String getColorType() {
            return colorType;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getRemark() {
            return remark;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }
    }

    /**
     * Both fields are strings, count included, so counting needs parsing.
     */
    public static class DataSectionBean {
        private String date;
        private String count;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
