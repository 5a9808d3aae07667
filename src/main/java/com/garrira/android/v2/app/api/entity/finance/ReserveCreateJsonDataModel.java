/*
 * Holds a reply with a code and message pair and a nested data block carrying a string trdSid and
 * a ProductRiskJsonDataModel result.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReserveCreateJsonDataModel extends JsonModel {
    public String code;

    public String msg;

    public Data data;

    public static class Data {
        public String trdSid;
        public ProductRiskJsonDataModel kycCheckResult;
    }
}
