/*
 * Wraps the trading password status string inside data, next to the result id and message.
 */
package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

public class SetTradePwdResultModel extends JsonModel {
    public DataEntity data;
    public String resultId;
    public String resultMsg;

    public static class DataEntity {
        public String tradingPasswordStatus;

    }
}
