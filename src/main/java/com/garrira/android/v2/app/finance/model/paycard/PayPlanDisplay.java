/*
 * Converts invest and repay plan entries into ready-to-show strings for a plan row. Both factories
 * fill the period, amount, type, pause status and plan id from planGson, then the project name
 * through applyProject, then the server tip, and finally call applyBankAccount, which can blank
 * the card fields and override the status and tip. String fields default to empty so a missing
 * part shows as blank text rather than null; planId, versionControl and planType stay null when
 * the entry is null or planGson is absent.
 */
package com.garrira.android.v2.app.finance.model.paycard;

import android.text.TextUtils;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCVersionControlEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardPlanListDataModel;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;

public class PayPlanDisplay {

    public String planId;
    public String typeLabel = "";
    public String remark = "";
    public String periodTitle = "";
    public String periodDesc = "";
    public String amountTitle = "";
    public String amountValue = "";
    public String directionTitle = "";
    public String projectName = "";
    public String bankCardTitle = "";
    public String bankCardValue = "";
    public String statusText = "";
    public String tip = "";

    public PCVersionControlEntity versionControl;
    public FinanceTextHelper.RepaymentType planType;

    public static PayPlanDisplay fromInvestList(PayCardPlanListDataModel.InvestListEntity data) {
        // A null entry returns a display with only the empty defaults. Unlike the repay list, this
        // path never sets typeLabel or remark, so both stay empty.
        PayPlanDisplay display = new PayPlanDisplay();
        if (data != null) {
            if (data.planGson != null) {
                display.periodTitle = "几号转入";
                display.periodDesc = data.planGson.periodDesc;

                display.amountTitle = "转入金额";
                display.amountValue = NumberUtils.formatOneDecimal(data.planGson.investAmount) + "元";

                display.planType = FinanceTextHelper.findRepaymentType(data.planGson.planType);

                // applyBankAccount runs afterwards: a valid card keeps this pause text; a missing or
                // invalid card sets it too.
                if ("0".equals(data.planGson.isValid)) {
                    display.statusText = "暂停";
                }

                display.planId = String.valueOf(data.planGson.planId);
            }
            if (data.product != null && data.product.displayName != null) {
                applyProject(display, true, data.product.displayName);
            }
            // The tip is copied before applyBankAccount so that an unbound card's message can
            // replace it.
            display.tip = data.tip;
            applyBankAccount(data.bankAccountDetailGson, display, true);
            display.versionControl = data.versionControl;
        }
        return display;
    }

    public static PayPlanDisplay fromRepayList(PayCardPlanListDataModel.RepayListEntity data) {
        PayPlanDisplay display = new PayPlanDisplay();
        if (data != null) {
            if (data.planGson != null) {
                display.periodTitle = "转出到账日";
                display.periodDesc = data.planGson.periodDesc;

                // Credit card repayment plans show the statement day in the amount slot instead of
                // a transfer amount; every other plan type shows the amount.
                if (FinanceTextHelper.RepaymentType.CREDIT_CARD_REPAYMENT.getCode().equals(data.planGson.planType)) {
                    display.amountTitle = "信用卡账单日";
                    display.amountValue = FinanceTextHelper.formatMonthlyDay(data.planGson.statementDay);
                } else {
                    display.amountTitle = "转出金额";
                    display.amountValue = NumberUtils.formatOneDecimal(data.planGson.investAmount) + "元";
                }

                display.planType = FinanceTextHelper.findRepaymentType(data.planGson.planType);
                display.typeLabel = display.planType.getLabel();
                // A non-empty remark is wrapped in parentheses, so "abc" becomes "(abc)";
                // otherwise remark stays empty.
                if (StringUtils.isNotEmpty(data.planGson.remark)) {
                    display.remark = "(" + data.planGson.remark + ")";
                }

                // Only isValid "0" pauses the plan here; applyBankAccount may still pause it for a
                // missing card.
                if ("0".equals(data.planGson.isValid)) {
                    display.statusText = "暂停";
                }

                display.planId = String.valueOf(data.planGson.planId);
            }
            if (data.product != null && data.product.displayName != null) {
                applyProject(display, false, data.product.displayName);
            }
            display.tip = data.tip;
            applyBankAccount(data.bankAccountDetailGson, display, false);
            display.versionControl = data.versionControl;
        }
        return display;
    }

    /**
     * Called only when the product's displayName is non-null, so without one directionTitle and
     * projectName stay empty; isIn picks the transfer-in or transfer-out title.
     */
    private static void applyProject(PayPlanDisplay display, boolean isIn, String name) {
        if (isIn) {
            display.directionTitle = "转入项目";
        } else {
            display.directionTitle = "转出项目";
        }
        display.projectName = name;
    }

    private static void applyBankAccount(PayCardPlanListDataModel.BankAccountDetailGsonEntity bankAccountGson,
                                         PayPlanDisplay display, boolean isIn) {
        // Only isValid "1" counts as a bound card; it leaves the plan's own status as it is. A
        // null entity or any other value blanks the card fields, forces the paused status and
        // replaces the tip.
        if (bankAccountGson != null && TextUtils.equals(bankAccountGson.isValid, "1")) {
            // The card title differs by direction, while the value comes from
            // FinanceTextHelper.formatCardLabel given the bank name and account.
            if (isIn) {
                display.bankCardTitle = "银行卡";
            } else {
                display.bankCardTitle = "收款银行卡";
            }
            display.bankCardValue = FinanceTextHelper.formatCardLabel(bankAccountGson.bankName,
                    bankAccountGson.bankAccount);
        } else {
            display.bankCardTitle = "";
            display.bankCardValue = "";
            display.statusText = "暂停";
            display.tip = "未绑定银行卡，计划暂停";
        }
    }

}
