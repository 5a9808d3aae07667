package com.garrira.android.v2.app.api.entity.discovery;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Every field is a String, even where the note says Integer or boolean. Arithmetic or true/false
 * checks need a parse first.
 */
public class LumiSignInStatusJsonDataModel extends JsonModel {
    public String result;
    public String minPoints;//Integer

    public String isUserSignIn; //boolean ,是否签到 true为已签到,false表示未签到

    public String maxPoints;//Integer
    public String receivePoints;//Integer, 用户签到获得的木米积分
    public String remainDayNum;//Integer, 此次签到周期剩余的天数
    public String additivePoints;//Integer, 累计获得的积分
    public String remainCheckInNum;
    
}
