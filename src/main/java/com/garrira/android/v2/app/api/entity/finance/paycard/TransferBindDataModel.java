/*
 * Carries the outcome of a transfer-bind call in four nested parts: a switch string for verify-fee
 * SMS, a user overview, a destination account and the result ids of the bank account. The
 * top-level resultId sits beside the one inside BankAccountInfoEntity, so readers must choose the
 * level they need.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class TransferBindDataModel extends JsonModel {

    public BankCardVerifyFeeEntity bankCardVerifyFee;
    public UserOverviewEntity userOverview;
    public String resultId;
    public DestinationAccountEntity destinationAccount;
    public BankAccountInfoEntity bankAccountInfo;

    public static class BankCardVerifyFeeEntity {

        public String sendVerifyFeeSmsSwitcher;
    }

    public static class UserOverviewEntity {

        public String username;
        public String gender;
        public String name;
        public String mobileNo;
        public String vipGroup;
        public String v8RiskStatus;
        public String lastLoginTime;
        public String lastLoginSource;
        public String userId;
        /**
         * The element type is a wildcard, so items can only be read as Object.
         */
        public List<?> bankAccount;
    }

    public static class DestinationAccountEntity {

        public String bankName;
        public String companyName;
        public String bankAccount;
        public String bankAccountDisplay;
    }

    public static class BankAccountInfoEntity {

        public String stepId;
        public String resultMsg;
        public String resultId;
        public String bankAccountId;
    }
}
