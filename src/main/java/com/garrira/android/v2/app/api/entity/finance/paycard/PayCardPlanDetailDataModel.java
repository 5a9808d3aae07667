/*
 * Holds one plan's full detail: a string result code and message, the plan with its bank account,
 * the product, the investment detail, limits and notification text. The nested NotificationEntity
 * and InvestPlanEntity share simple names with types in PayCardSettingDataModel but are separate
 * classes and cannot stand in for them.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PayCardPlanDetailDataModel extends JsonModel {

    public String res_msg;
    public String res_code;
    public InvestPlanEntity planDetail;
    public PCProductInfoEntity productDetail;
    public InvestDetailEntity investDetail;
    public PCLimitInfoEntity limitInfo;
    public NotificationEntity notification;

    public static class InvestPlanEntity {

        /**
         * planId is a long here but an int in the plan list and settings models, so narrowing it
         * to those fields drops any value above 2^31-1.
         */
        public long planId;
        public String periodDesc;
        public String effectiveStartDate;
        public BankAccountDetailGsonEntity bankAccountDetailGson;
        public double investAmount;
        public String statementDay;
        public String planType;
        public String remark;
        public int specificDay;
        public String nextEffectiveDate;
        public String firstEffectiveDate;

        public static class BankAccountDetailGsonEntity {
            public String createdAt;
            public String isValid;
            public String tenpayCityId;
            public String source;
            public String id;
            public String bankName;
            public String bankCode;
            public String bankAccount;
            public String cardPurposeList;
            public String bankId;
        }
    }

    public static class InvestDetailEntity {

        public String link;
        public String investmentId;
        public boolean isHoldGZBAccount;
    }

    public static class NotificationEntity {

        public String tip;
        public String nextFireDateDesc;
        public String nextTradeDateDesc;
        public String notificationMsg;
        public String updateAmountTip;
        public String suggestUpdateAmountDateDesc;
        /**
         * xjyTip has the same XjyTipEntity type as the notifications in the contract and settings
         * models.
         */
        public XjyTipEntity xjyTip;

    }

}
