/*
 * Holds the recent-reservations block: header texts and a list of reservations with amount, risk,
 * rate and term display values, all held as strings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class RecentReserveListJsonDataModel extends JsonModel implements Serializable {
    /**
     * bottomDisplay : 查看更多名义成交
     * dealDesc : 最近名义成交
     * reservations : [{"planAmount":"30000万元","riskLevelDisplay":"低","interestRate":"4.50","periodDisplay":"期限3-5个月","termFrom":"3","termTo":"5","interestRateSubfix":"%","termUnit":"个月"}]
     * subTitle : 记录最近五笔名义成交产品
     * title : 名义成交
     */
    public String bottomDisplay;
    public String dealDesc;
    public String subTitle;
    public String title;
    /**
     * planAmount : 30000万元
     * riskLevelDisplay : 低
     * interestRate : 4.50
     * periodDisplay : 期限3-5个月
     * termFrom : 3
     * termTo : 5
     * interestRateSubfix : %
     * termUnit : 个月
     */
    public List<Reservations> reservations;
    public static class Reservations implements Serializable {
        public String planAmount;
        public String riskLevelDisplay;
        public String interestRate;
        public String periodDisplay;
        /**
         * In the sample, termFrom "3", termTo "5" and termUnit give the range shown in
         * periodDisplay, and interestRate "4.50" carries no percent sign, which is held separately
         * in interestRateSubfix.
         */
        public String termFrom;
        public String termTo;
        public String interestRateSubfix;
        public String termUnit;
    }
}
