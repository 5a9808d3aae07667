/*
 * Describes a reservation detail payload as a tree of plain public-field holders. The top level
 * carries display strings, amount limits and lists. Nested classes group protocols, risk levels,
 * investment periods, advice, rules and modes. The outer class and every nested class implement
 * Serializable, so the whole tree can pass through Java serialization. A nested type without it
 * would make that fail with NotSerializableException whenever its field is non-null.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ReserveDetailJsonDataModel extends JsonModel implements Serializable {
    public String fee;
    public String feeDesc;
    public String ljbTips;
    public String interestRateTip;
    public String interestRateDesc;
    public String feeRate;
    public List<Rules> rules;
    public String reserveTimesDesc;
    public String appointmentMarketPriceDisplay;
    public String dealMarketPriceDisplay;
    public BrokerReserveDesc brokerReserveDesc;
    public String riskTip;
    public String userRiskLevel;
    public String riskLevelHint;
    public String autoRiskLevelLine;
    public List<RiskLevels> riskLevels;
    public String reserveDesc;
    public String amountHint;
    /**
     * Amounts and rates are strings, not numbers, so any limit check must parse them first and
     * handle null when the field was never set.
     */
    public String maxReserveAmount;
    public String minReserveAmount;
    public List<ProjectTypeList> projectTypeList;
    public List<InvestPeriod> investPeriod;
    public BookingAdviceDTO bookingAdviceDTO;
    public String ruleExplain;
    public String increaseReserveAmount;
    /**
     * Suggested amounts kept as text; the list is null rather than empty when it was never
     * assigned.
     */
    public List<String> adviseReserveAmounts;
    public SettingExtInfo settingExtInfo;
    public ReserveMode reserveMode;


    public static class ProjectTypeList implements Serializable {
        public String name;
        public List<Protocols> protocols;
        /**
         * A string flag rather than a boolean, so callers compare its text and must allow for
         * null.
         */
        public String isTransfer;

        public static class Protocols implements Serializable {
            public String contractName;
            public String contractLink;
        }
    }

    public static class RiskLevels implements Serializable {
        public String level;
        public String content;
    }

    public static class InvestPeriod implements Serializable {
        public String periodDisplay;
        public String interestRateDisplay;
        public String maxInterestRate;
        public String bookingPlanId;
        public String interestRate;
        public String periodUnit;
        public String periodLower;
        public String periodUpper;
    }

    public static class SettingExtInfo implements Serializable {
        public String name;
        public String extRuleTip;
        public String feeRate;
        public String ruleName;
    }


    public static class BookingAdviceDTO implements Serializable{
        public String advicePeriodDisplay;
        public String bookingPlanId;
        public String adviceAppointmentInvestPeriodLower;
        public String adviceAppointmentInvestPeriodUnit;
        public String adviceAppointmentInvestPeriodUpper;
        public String adviceAppointmentInterestRate;
        public String adviceAppointmentInterestRateDisplay;
        public String adviceAppointmentInterestRateQuick;
        public String adviceAppointmentInterestRateAlarm;
        public String adviceAppointmentInterestRateUpper;
        public String adviceAppointmentInterestRateLower;
        public String predictWaitingTimeDisplay;
    }

    public static class BrokerReserveDesc implements Serializable {
        public String title;
        public List<String> content;
    }

    public static class Rules implements Serializable {
        public String name;
        public String type;
        public String content;
        public String extRuleTip;
        public String ruleName;
        /**
         * Primitive booleans read false when never assigned, so a missing value and an explicit
         * false cannot be told apart.
         */
        public boolean isAvailable;
        public boolean isSwitchEnable;
    }

    public static class ReserveMode implements Serializable{
        public String title;
        public List<Modes> modes;
        public String bottomTips;


        public static class Modes implements Serializable{
            public String modeTitle;
            public String modeDesc;
            /**
             * Same as in Rules: unset reads as false, so a missing selected flag leaves no mode
             * chosen.
             */
            public boolean isAvailable;
            public boolean selected;
        }
    }
}
