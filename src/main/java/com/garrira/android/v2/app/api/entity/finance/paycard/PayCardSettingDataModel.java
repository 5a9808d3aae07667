/*
 * Brings together limits, the binding and the bound card, the current plan and product,
 * notification text, contracts and a recharge block, plus a string result code and message. Many
 * notification fields are plain text for tips and placeholders. specifyDayValue is a string, while
 * the plan's specificDay is an int.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * 设置页面
 */
public class PayCardSettingDataModel extends JsonModel {
    public PCLimitInfoEntity limitInfo;
    public BindingCardDataEntity bindingCardInfo;
    public BindedCardDataEntity cardInfo;
    public InvestPlanEntity planDetail;
    public PCProductInfoEntity productInfo;
    public NotificationEntity notification;
    public String res_code;
    public String res_msg;
    public String contractInfo;
    /**
     * Entries are Parcelable, but name and link are lost when one passes through a parcel;
     * contractInfo is a separate plain string.
     */
    public List<PCContractsEntity> contracts;
    public boolean isNeedProductPromise;
    public String productPromiseUrl;

    public RechargeInfoEntity rechargeInfo;

    public static class NotificationEntity {
        public String notificationMsg;
        public String nextTradeDateDesc;
        public String nextFireDateDesc;

        public String tip;
        public String updateAmountTip;
        public XjyTipEntity xjyTip;
        public String suggestUpdateAmountDateDesc;

        public String statementDayTip;
        public String remarkPlaceHolder;
        public String topTip;
        public String specifyDayValue;
        public String explanation;
        public String amountTip;
        public String specifyDayTip;
    }

    public static class InvestPlanEntity {
        public String investAmountDisplay;
        /**
         * planId is an int here and a long in PayCardPlanDetailDataModel.
         */
        public int planId;
        public String effectiveStartDate;
        public BankAccountDetailGsonEntity bankAccountDetailGson;
        public String periodDesc;
        public String statementDay;
        public double investAmount;
        public String planType;
        public String remark;
        public int specificDay;
        public String nextEffectiveDate;
        public String firstEffectiveDate;

        /**
         * Holds fewer fields than the account types in the plan list and detail models, and adds
         * lastNumInBankAccount.
         */
        public static class BankAccountDetailGsonEntity {
            public String id;
            public String cardPurposeList;
            public String bankName;
            public String lastNumInBankAccount;
            public String bankAccount;
            public String isValid;
            public String bankCode;
        }
    }

    public static class RechargeInfoEntity {

        /**
         * Recharge limits are strings in both raw and display form, so numeric checks need
         * parsing.
         */
        public String rechargeMaxAmountEveryday;
        public String rechargeMaxAmountEverydayDisplay;
        public String rechargeMaxAmount;
        public String rechargeMaxAmountDisplay;
    }
}
