/*
 * Shape of the transfer verification result, read through asModel. bankCard holds the user's card,
 * with the receiving destinationAccount, and userOverview, whose mobileNo fills the SMS hint.
 * bankCardVerifyFee holds the transfer amount and the SMS switch. Every setDefaultValue is empty,
 * so any field missing from the reply stays null.
 */
package com.garrira.android.authentication;

import jv.framework.model.JVModel;

import service.garrira.model.LuJson;

public class TransferAuthenticationModel extends LuJson {
    public static class UserOverview extends JVModel {
        public String gender;
        public String lastLoginSource;
        public String lastLoginTime;
        public String mobileNo;
        public String name;
        public String userId;
        public String username;
        public String v8RiskStatus;
        public String vipGroup;

        @Override
        public void setDefaultValue() {

        }
    }

    public static class DestinationAccount extends JVModel {
        public String bankAccount;
        public String bankAccountDisplay;
        public String bankName;
        public String companyName;

        @Override
        public void setDefaultValue() {

        }
    }

    public static class Card extends JVModel {

        public String account;
        public String accountDisplay;
        /**
         * The account the user transfers money to. Its name, bank and bankAccountDisplay are shown
         * and can be copied.
         */
        public DestinationAccount destinationAccount;
        public String bankAccountId;
        public String bankcode;
        public String bankname;

        @Override
        public void setDefaultValue() {

        }
    }

    public static class BankCard extends JVModel {
        public Card card;
        public UserOverview userOverview;

        @Override
        public void setDefaultValue() {

        }
    }

    public static class BankCardVerifyFee extends JVModel {
        public String amount;
        /**
         * "off", in any letter case, suppresses the SMS and shows the fixed amount instead. Any
         * other value, or null, sends the SMS.
         */
        public String sendVerifyFeeSmsSwitcher;
        @Override
        public void setDefaultValue() {

        }
    }

    public BankCard bankCard;
    /**
     * May be null, and initSwitch treats null the same as a switch that is on.
     */
    public BankCardVerifyFee bankCardVerifyFee;
}
