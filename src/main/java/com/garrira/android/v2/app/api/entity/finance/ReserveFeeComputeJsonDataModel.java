/*
 * Holds a fee computation reply with a res_code and res_msg pair and a data block that mixes
 * numeric rates and amounts with string values.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReserveFeeComputeJsonDataModel extends JsonModel {

    public String res_code;
    public String res_msg;

    public Data data;

    public static class Data {
        /**
         * The double fields default to 0.0 when unset, so a zero rate and a missing rate look
         * alike. extFeeAmount, depositCapitalAmount, displayFeeRateDesc and deductFeeMethod stay
         * strings.
         */
        public double feeRate;
        public String extFeeAmount;
        public double depositRate;
        public String depositCapitalAmount;
        public double executeFeeRate;
        public double feeRateDiscount;
        public String displayFeeRateDesc;
        public double deductRemainingAmount;
        public String deductFeeMethod;
        public double totalInvestAmount;
        public double tailFundAmount;
        public double tradeFeeAmount;
    }
}
