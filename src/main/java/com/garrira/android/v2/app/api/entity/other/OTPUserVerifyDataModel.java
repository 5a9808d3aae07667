package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Every value is a string, even numeric ones like waitTime 86400 and countdownSeconds 0, so parse
 * them before counting.
 */
public class OTPUserVerifyDataModel extends JsonModel {

    /**
     * waitTime : 86400
     * otpType : F
     * phoneNo :
     * dynamicType : 2
     * tokenStatus : N
     * otpSwitchFlag : N
     * countdownSeconds : 0
     * time : 0
     */
    public String waitTime;
    public String otpType;
    public String phoneNo;
    public String dynamicType;
    public String tokenStatus;
    public String otpSwitchFlag;
    public String countdownSeconds;
    public String time;

}
