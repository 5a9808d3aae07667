/*
 * Groups four nested JVModel sections under one LuJson object: the bank account step result, the
 * destination account, a user overview and the verify-fee SMS switcher. Every nested section
 * overrides setDefaultValue with an empty body, so none assigns defaults of its own. Code that
 * reads this model gets all four sections from one object.
 */
package com.garrira.android.v2.app.myaccount.model;

import java.util.List;

import jv.framework.model.JVModel;

import service.garrira.model.LuJson;

public class TransferAuthenModel extends LuJson {

    public BankAccountInfo bankAccountInfo;
    public DestinationAccount destinationAccount;
    public UserOverview userOverview;
    public BankCardVerifyFee bankCardVerifyFee;

    public static class DestinationAccount extends JVModel {
        public String bankAccount;
        public String bankAccountDisplay;
        public String bankName;
        public String companyName;

        @Override
        public void setDefaultValue() {}
    }

    public static class UserOverview extends JVModel {
        public String userId;
        public String username;
        public String name;
        public String mobileNo;
        public String lastLoginSource;
        public String lastLoginTime;
        public String v8RiskStatus;
        public String vipGroup;
        public String gender;
        /**
         * The only list-typed field in these sections; every other field here is a String.
         */
        public List<String> bankAccount;

        @Override
        public void setDefaultValue() {}
    }

    public static class BankAccountInfo extends JVModel {
        public String bankAccountId;
        public String resultId;
        public String resultMsg;
        public String stepId;

        @Override
        public void setDefaultValue() {}
    }

    public static class BankCardVerifyFee extends JVModel {
        /**
         * Held as a String rather than a boolean, so readers compare it by text.
         */
        public String sendVerifyFeeSmsSwitcher; //短信开关

        @Override
        public void setDefaultValue() {}
    }
}
