/*
 * Has the same paging shape as the investment record model, but for operation records. DataEntity
 * holds the counters and the list, and each RecordsEntity is one operation with an amount, a date,
 * a message and a status.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PlanDetailOperationRecordDataModel extends JsonModel {

    public String res_code;
    public DataEntity data;

    public static class DataEntity {

        public int totalCount;
        public int totalPage;
        public int currentPage;
        public int prePage;
        public int nextPage;
        public int pageResultSize;
        public List<RecordsEntity> records;

        public static class RecordsEntity {

            /**
             * date, amount and message start as empty strings rather than null, so display code
             * can read them without a null check unless something later sets them to null.
             */
            public String date = "";
            public String failCode;
            public String dateFormat;
            public String amount = "";
            public String productId;
            public String status;
            public String productName;
            public String message = "";
            public String statusCode;
        }
    }
}
