/*
 * Wraps a string result code and message around a data block holding a plan id and the result of a
 * trading password check.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class CreditCardRepaymentAmountDataModel extends JsonModel {

    public DataEntity data;
    public String res_code;
    public String res_msg;

    public static class DataEntity {

        public String planId;
        public TradingPasswordCheckResultGsonEntity tradingPasswordCheckResultGson;

        public static class TradingPasswordCheckResultGsonEntity {

            /**
             * Counts and hours such as errorTime and maxErrorTime are strings, so comparing them
             * needs parsing first.
             */
            public String lockHours;
            public String lockRange;
            public String resultId;
            public String errorTime;
            public String maxErrorTime;
            public String resultMsg;
        }
    }
}
