/*
 * Holds a res_code and res_msg pair with a data block giving planId, sid and a nested trading
 * password check outcome.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReservedCrudResultJsonModel extends JsonModel{

    public DataEntity data;
    public String res_code;
    public String res_msg;

    public static class DataEntity {

        public TradingPasswordCheckResultGsonEntity tradingPasswordCheckResultGson;
        public String planId;
        public String sid;

        /**
         * Every count and lock value here is a string, so comparing errorTime against maxErrorTime
         * needs parsing first and a null check.
         */
        public static class TradingPasswordCheckResultGsonEntity {

            public String resultMsg;
            public String resultId;
            public String maxErrorTime;
            public String errorTime;
            public String lockRange;
            public String lockHours;
        }
    }
}
