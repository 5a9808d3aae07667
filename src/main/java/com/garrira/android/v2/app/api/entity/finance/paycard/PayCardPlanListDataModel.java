/*
 * Holds the repay and invest plan lists with count maximums and flags. Each list entry pairs a
 * plan, a bank account, a product and version control with a tip. The repay and invest
 * PlanGsonEntity types are separate classes, and only the repay one has remark and statementDay.
 * One outer BankAccountDetailGsonEntity type serves both entry kinds and both plan types, and an
 * entry and its plan each hold their own account field.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PayCardPlanListDataModel extends JsonModel {

    /**
     * The counts are strings here, while PayCardIntroduceDataModel holds them as ints.
     */
    public String maxRepayPlanCount;
    public String maxInvestPlanCount;
    /**
     * res_code is a String, and this model has no message field beside it.
     */
    public String res_code;
    public boolean hasInvestProduct;
    public boolean allowToAddInvestPlan;
    public boolean allowToAddRepayPlan;
    public List<RepayListEntity> repayList;
    public List<InvestListEntity> investList;
    public boolean planSwitch;

    public static class RepayListEntity {

        public BankAccountDetailGsonEntity bankAccountDetailGson;
        public PlanGsonEntity planGson;
        public PCVersionControlEntity versionControl;
        public String tip;
        public PCProductInfoEntity product;

        public static class PlanGsonEntity {

            public String productCategory;
            /**
             * planId is an int, and execRounds and specificDay read 0 when unset.
             */
            public int planId;
            public String periodDesc;
            public String firstEffectiveDate;
            public String bankAccountId;
            public String planType;
            public String isValid;
            public double investAmount;
            public String nextEffectiveDate;
            public BankAccountDetailGsonEntity bankAccountDetailGson;
            public String remark;
            public String statementDay;
            public int specificDay;
            public String nextFireDateDesc;
            public int execRounds;
        }
    }

    public static class InvestListEntity {

        public BankAccountDetailGsonEntity bankAccountDetailGson;
        public PlanGsonEntity planGson;
        public PCVersionControlEntity versionControl;
        public PCProductInfoEntity product;
        public String tip;

        public static class PlanGsonEntity {

            public String productCategory;
            public int planId;
            public String periodDesc;
            public String firstEffectiveDate;
            public String bankAccountId;
            public String planType;
            public String isValid;
            public double investAmount;
            public String nextEffectiveDate;
            public BankAccountDetailGsonEntity bankAccountDetailGson;
            public int specificDay;
            public String nextFireDateDesc;
            public int execRounds;
        }

    }

    /**
     * Differs from the same-named nested types in the detail and settings models; the settings one
     * lacks createdAt, tenpayCityId, source and bankId and adds lastNumInBankAccount.
     */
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
