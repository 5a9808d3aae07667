/*
 * One page of recharge records: amount, time, status, remark, last four card digits and a status
 * colour type, all strings.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class CapitalRecordChargeJsonModelV2 extends JsonModel {

    /**
     * Page counters are strings here, unlike the int counters of CapitalRecordJsonModelV2.
     * Integer.parseInt on an absent value (null) throws NumberFormatException.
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
         * The amount is text, so arithmetic needs parsing first.
         */
        private String amount;
        private String rechargeAt;
        private String rechargeStatus;
        private String remark;
        private String bankCardNoLast4Bit;
        private String statusColorType;

        public String getAmount() {
            return amount;
        }

        public String getRechargeAt() {
            return rechargeAt;
        }

        public String getRechargeStatus() {
            return rechargeStatus;
        }

        public String getRemark() {
            return remark;
        }

        public String getBankCardNoLast4Bit() {
            return bankCardNoLast4Bit;
        }

        public String getStatusColorType() {
            return statusColorType;
        }
    }
}
