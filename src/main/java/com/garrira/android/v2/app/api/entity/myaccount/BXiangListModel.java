/*
 * Holds one page of loan request entries together with paging counters, and has no behavior. Each
 * DataEntity carries its own nested LoanNewGsonEntity status record.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BXiangListModel extends JsonModel {
    /**
     * Paging counters are ints and read 0 when never assigned, so a 0 cannot be told apart from an
     * absent value.
     */
    public int currentPage;
    public String smallProductImage;
    public int totalCount;
    public int nextPage;
    public int pageLimit;
    public int prePage;
    public int totalPage;
    public List<DataEntity> data;
    public static class DataEntity {
        public String createdTime;
        /**
         * canCancel and isNoGuarantor are primitive booleans that default to false; appliedAmount
         * is an int, so it holds whole numbers only.
         */
        public boolean canCancel;
        public String code;
        public String statusForOrder;
        public double interestRate;
        public int appliedAmount;
        public int numberOfInstalments;
        public int pledgeRequestId;
        public int numberOfDuration;
        public LoanNewGsonEntity loanNewGson;
        public String serviceCompanyName;
        public String unitOfDuration;
        public String status;
        public String createAt;
        public boolean isNoGuarantor;
        public String reqType;
        public static class LoanNewGsonEntity {
            public String statusDesc;
            public String statusType;
            public String status;
            public int id;
            public String endedAt;
            public String startAt;

        }
    }

}
