/*
 * A response to a one-time-code request: a result message and id, a data object with the phone
 * number for a voice code, and an error object with send, verify and lock state. The error's
 * retMap adds send and limit counts and lock lengths in hours and minutes, all kept as strings.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginOTPJsonModel extends JsonModel {

    public String resultMsg;
    public String resultId;

    public MergeLoginOTPEntity data;             //  返回的数据，参见MergeLoginOTPEntity
    public MergeLoginOTPErrorEntity error;       //  参见MergeLoginOTPErrorEntity

    public static class MergeLoginOTPEntity{
        public String voicOTPPhoneNum;          // 语音验证码的电话号码
    }

    /**
     * Shares most counters with the bind error shape, but it has no result field and uses a
     * different retMap.
     */
    public static class MergeLoginOTPErrorEntity {

        public String resultCode;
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
        public MergeLoginRetMapEntity retMap;

        public static class MergeLoginRetMapEntity{
            public String sendTimes;
            public String ruleType;
            public String lockHours;
            public String limitHours;
            public String lockMins;
            public String limitTimes;
        }
    }
}
