/*
 * A response model for a login-binding call: a result message and id, plus a data object that
 * carries the user id, party number and session strings on success. A separate nested error shape
 * holds send, verify and lock state and failure counters, all as strings. Its retMap adds an error
 * count and a lock length in seconds.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginBindJsonModel extends JsonModel {

    public String resultMsg;
    public String resultId;

    public MergeLoginBindEntity data;            //  返回的数据，参见MergeLoginBindEntity

    /**
     * Has the same fields as the registration data entity, minus nameAuthentication.
     */
    public static class MergeLoginBindEntity{
        public String userId;          //  用户id
        public String partyNo;         //  partyNo
        public String sessionId;       //  用户id加后缀（16进制）
        public String sessionToken;    //  加密串 加（1&16进制）
    }

    public static class MergeLoginBindErrorEntity {

        public String resultCode;
        public String result;
        public String retCode;
        public String retMessage;
        public String sendSuccessful;
        public String verifySuccessful;
        public String locked;
        public String lockCount;
        public String isValid;
        public String lockRange;
        public String mobileNo;
        public String failedCount;
        public String lockHour;
        public String failedInfo;
        public MergeLoginBindRetMapEntity retMap;

        /**
         * Both values are strings, so callers must parse errorTimes and lockSeconds before doing
         * any arithmetic on them.
         */
        public static class MergeLoginBindRetMapEntity{
            public String errorTimes;
            public String lockSeconds;
        }
    }
}
