/*
 * Groups everything shown for one plan's detail: the plan itself, the linked bank account, success
 * and failure totals, and a paged list of investment records. Each part is a nested public-field
 * holder with no behaviour. Numeric plan values are ints and the rest are strings. The record list
 * carries its own paging values and its own res_code beside the outer one.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ReservedInvestDetail extends JsonModel {

    public PlanGson planGson;
    public BankAccountDetailGson bankAccountDetailGson;
    public AutoInvestSummaryDataDTO autoInvestSummaryDataDTO;
    public String res_code;
    public String nowDateDesc;
    public PlanRecordInvestDetailDTO planRecordInvestDetailDTO;

    public static class PlanGson {

        public String isValid;
        public String planType;
        public String productDisplayName;
        public String effectiveStartDateFormat;
        public String periodDesc;
        public String effectiveEndDateFormat;
        /**
         * These four ints default to 0 when the value is absent, so a zero amount or planId may
         * mean unset.
         */
        public int investAmount;
        public int specificDay;
        public String productCategory;
        public String firstEffectiveDate;
        public String productId;
        public int planId;
        public int execRounds;
        public String nextFireDateDesc;
        public String nextEffectiveDate;
    }

    public static class BankAccountDetailGson {

        public String source;
        public String bankName;
        public String id;
        public String createdAt;
        public String isValid;
        public String bankId;
        public String tenpayCityId;
        public String bankAccount;
        public String bankCode;
    }

    public static class AutoInvestSummaryDataDTO {

        /**
         * Counts and totals arrive as strings and need parsing before any arithmetic.
         */
        public String failureTimes;
        public String successTimes;
        public String totalInvestAmount;
    }

    /**
     * Nested page block with a res_code of its own, separate from the outer res_code; both may
     * need checking.
     */
    public static class PlanRecordInvestDetailDTO {
        public PlanRecordInvestDetailDTOEntity data;
        public String res_code;

        public static class PlanRecordInvestDetailDTOEntity {

            /**
             * Page numbers are strings here, so moving between pages means parsing them and
             * handling null.
             */
            public String nextPage;
            public String currentPage;
            public String totalPage;
            public String totalCount;
            public String prePage;
            /**
             * Null rather than empty when unset, so iterate only after a null check.
             */
            public List<PlanRecordInvestDetailDTORecordEntity> records;

            public static class PlanRecordInvestDetailDTORecordEntity {

                public String message;
                public String statusDesc;
                public String investDateFormat;
                public String investAmount;
                public String status;
                public String investDate;
            }
        }
    }
}
