package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds a bind-card result: a String result id, a message, and a data block with the check flag
 * and accepted card id.
 */
public class BindCardOtpModel extends JsonModel {
    public String resultId;// 1成功，0失败，2风控失败，5需要高频otp失败
    public String resultMsg;
    public DataEntity data;

    public static class DataEntity {

        public boolean isNeedCheckOtp;//是否需要短信或语音验证码
        public String bankAccountId;//所传入的正确银行卡ID
        public String idNoLast;//身份证后两位
    }
}
