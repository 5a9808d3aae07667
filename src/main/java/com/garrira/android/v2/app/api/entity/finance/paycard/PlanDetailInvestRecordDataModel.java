/*
 * Holds one page of investment records along with a response code. DataEntity carries the paging
 * counters and the record list, and each RecordsEntity keeps its amount, date and status as
 * strings.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PlanDetailInvestRecordDataModel extends JsonModel {

    public String res_code;
    public DataEntity data;

    public static class DataEntity {

        /**
         * These int counters default to 0 when not set, so a missing page reads as zero records
         * across zero pages.
         */
        public int totalCount;
        public int totalPage;
        public int currentPage;
        public int prePage;
        public int nextPage;
        public int pageResultSize;
        public List<RecordsEntity> records;

        public static class RecordsEntity {

            public String failCode;
            public String investDate;
            public String dateFormat;
            public String investAmount;
            public String productId;
            public String status;
            public String productName;
            public String message;
            public String statusCode;
        }
    }
}
