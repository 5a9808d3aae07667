/*
 * Holds a dynamic-code reply: result codes and messages, the lock, new-code, send and verify
 * flags, the mobile number, and retMap with the limit and lock rule values.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class OTPDynamicCodeDataModel extends JsonModel {
     /*
        {"result":"validateFailureTimes","ruleType":"24",

        "limitTimes":10,"limitHours":6,"lockHours":3,"lockMins":00,"sendTimes":2,

        "botDetected":false,"sendSuccessful":false,"verifySuccessful":false,"otpSwitchFlag":"N"}*/

    public String retCode;

    public RetMapEntity retMap;
    public String retMessage;
    public String resultCode;
    public boolean isNewCode;
    public boolean locked;
    public String mobileNo;
    public String result;
    public boolean sendSuccessful;
    public boolean verifySuccessful;

    /**
     * Every limit value here is a String, though the sample above gives numbers such as limitTimes
     * 10, limitHours 6 and lockHours 3. Parse them before comparing or counting.
     */
    public static class RetMapEntity {

        public String limitTimes; //最大失败次数
        public String limitHours;
        public String lockHours;
        public String lockMins;
        public String sendTimes;


        public String ruleType;
    }
}
