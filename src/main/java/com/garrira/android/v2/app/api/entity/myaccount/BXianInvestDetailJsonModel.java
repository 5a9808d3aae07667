/*
 * Data holder for one loan detail: amounts, durations, paid and remaining totals, contract links,
 * the next repayment plan and account balances. It has no behavior. Amounts mix String, int and
 * double fields, so callers must read each one by its own type.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Date;
import java.util.List;

public class BXianInvestDetailJsonModel extends JsonModel {

    public String productName;
    public String code;
    public String startAt;
    public String endedAt;
    public double totalAmount;
    public String financingConsultFee;
    /**
     * int fields such as actualGrantAmount hold only whole numbers and read 0 when never assigned.
     */
    public int actualGrantAmount;
    public int numberOfDuration;
    public String unitOfDuration;
    public String countOfInstalments;
    public double interestRate;
    public String totalPrincipal;

    public String status;
    public double totalExpectedAmount;
    public String countOfRemainsInstalments;
    public String paidAmount;

    public String paidInterest;
    public String paidPrincipal;
    public String paidOverduePenalValue;
    public int paidOverduePenalty2;

    public int totalPaidOtherMgmtFee;
    public String remainsPrincipal;
    public double remainsInterest;
    public double remainsOverduePenalty2;

    public double totalremainsOtherMgmtFee;


    public String loanStatusName;
    public String withHoldNotification;
    public String repayNotification;


    public List<ContractInfoGsonListEntity> contractInfoGsonList;
    public NextRepaymentPlanEntity nextRepaymentPlan;
    public int id;

    public static class ContractInfoGsonListEntity {
        public String contractName;
        public String contractLink;
    }

    public static class NextRepaymentPlanEntity {
        public String endAt;
        public double amount;
        public String latestRepayDate;
    }

    public AccountEntity account;

    public static class AccountEntity {
        public String balance;
        public String frozenFund;
        /**
         * 可提现
         */
        public String availableFund;
    }

    /**
     * Primitive boolean, so it is false unless set.
     */
    public boolean isShowPreRepaymentBtn;
    /**
     * java.util.Date is mutable; a caller that changes the object held here changes this model's
     * value too.
     */
    public Date requestDate;

}
