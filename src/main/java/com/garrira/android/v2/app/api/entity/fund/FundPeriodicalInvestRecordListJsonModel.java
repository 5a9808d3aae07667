/*
 * Splits periodic-investment plans across goingProtocolList and endProtocolList. Both lists share
 * the InvestRecord shape, with amounts and dates kept as strings.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundPeriodicalInvestRecordListJsonModel extends JsonModel {

    public String retCode;
    public String retMessage;
    public List<InvestRecord> goingProtocolList;
    public List<InvestRecord> endProtocolList;

    public static class InvestRecord {
        public String savePlanFlag;
        public String buyPlanNo;
        public String displayName;
        public String operateType;
        public String status;
        public String amount;
        public String totalAmount;
        public String paymentDate;
    }

}
