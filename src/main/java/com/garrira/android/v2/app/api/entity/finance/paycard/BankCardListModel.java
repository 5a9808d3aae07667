/*
 * Holds a bank card list and an upgrade status block. Each card carries its account as
 * bankAccount, lastNumInBankAccount and maskBankAccount, bank identity, icon and links, one
 * bankTag and a list of cardTags. The two tag types share status, request id, account id and
 * cancel fields. Flags such as isNeedUpgrade and isSupportQuickBind are strings, not booleans.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class BankCardListModel extends JsonModel {

    public BankUpgradeStatusEntity bankUpgradeStatus;
    public List<CardListEntity> cardList;


    /**
     * Every field here is a String, including the yes or no style flags and configAmount, so
     * callers must compare or parse them themselves.
     */
    public static class BankUpgradeStatusEntity {
        public String upgradeStatus;
        public String tipMsg;
        public String isSupportQuickBind;
        public String isOverAddTotalAmount;
        public String configAmount;
        public String configAmountDesc;
        public String isOverTotalAmount;
        public String isNeedUpgrade;
    }

    public static class CardListEntity {
        public String bankAccount;
        public String lastNumInBankAccount;
        public String bankLink;
        public String bankId;
        public String bankCode;
        public String maskBankAccount;
        public BankTagEntity bankTag;
        public String bankName;
        public String bankIcon;
        public List<CardTagsEntity> cardTags;
        public String cardPurposeList;
        public String helpLink;

        public static class BankTagEntity {
            public String status;
            public String statusName;
            public String changeCardRequestId;
            /**
             * isCanCancel is a boolean and reads false when unset, unlike the string flags in the
             * status block.
             */
            public boolean isCanCancel;
            public String bankAccountId;
        }

        public static class CardTagsEntity {
            public String display;
            public String purposeName;
            public String status;
            public String authChannel;
            public String purpose;
            public String statusName;
            public String changeCardRequestId;
            public String bankAccountId;
            /**
             * isAuthPass is a String while isCanCancel below is a boolean, so the two are checked
             * in different ways.
             */
            public String isAuthPass;
            public boolean isCanCancel;
        }
    }
}
