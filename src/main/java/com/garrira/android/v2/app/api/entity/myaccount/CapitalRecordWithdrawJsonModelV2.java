/*
 * One page of withdrawal records: amount, status, time, bank name, last four card digits and a
 * status colour type, all strings.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class CapitalRecordWithdrawJsonModelV2 extends JsonModel {

    /**
     * String counters, so parse them before comparing. Integer.parseInt on null throws
     * NumberFormatException.
     */
    private String currentPage;
    private String nextPage;
    private String totalPage;
    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public String getCurrentPage() {
        return currentPage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The amount is text here, while CapitalRecordJsonModelV2 keeps its amount as a double.
         */
        private String withdrawAmount;
        private String withdrawStatus;
        private String createdAt;
        private String bankName;
        private String bankCardNoLast4Bit;
        private String statusColorType;

        public String getWithdrawAmount() {
            return withdrawAmount;
        }

        public String getWithdrawStatus() {
            return withdrawStatus;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankCardNoLast4Bit() {
            return bankCardNoLast4Bit;
        }

        public String getStatusColorType() {
            return statusColorType;
        }
    }
}
