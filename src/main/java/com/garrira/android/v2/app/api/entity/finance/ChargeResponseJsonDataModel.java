/*
 * Holds the result of a recharge request: a result id and message, plus a data block with status,
 * amount, promotion activities and token info. status and isFirstRecharge are String codes whose
 * meanings are listed beside them, so they are compared as text such as "1".
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ChargeResponseJsonDataModel extends JsonModel implements Serializable {
    public String resultId;
    public String resultMsg;
    public Data data;

    public static class Data implements Serializable {
        public String schema;
        public String recordId;
        public String info;
        public String status; //0 无意义，1 充值成功，2 充值进行中，3 充值错误，4 充值错误――但是余额发生了变化
        public String amount;
        public List<Activity> activities;
        public String infoDetail; //充值进行中
        public String isFirstRecharge;//是否首次充值,0 否 1是
        public MobileTokenInfo mobileTokenInfo; // 盾相关信息

        public static class MobileTokenInfo implements Serializable{
            public String tokenId;
            public String tokenKey;
            public String tokenOtpOpenErrorMsg;
        }


        public static class Activity implements Serializable{
            public String clickUrl;
            public String color1;
            public String color2;
            public String showUrl;
            public String title1;
            public String title2;
        }
    }
}
