/*
 * Wraps three strings in a nested Data object, so check data for null before reading riskDesc or
 * code.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class GroupInvestKycCheckJsonDataModel extends JsonModel{
    public Data data;

    public static class Data{
        public String riskDesc;
        public String productRiskLevel;
        public String code;
    }
}
