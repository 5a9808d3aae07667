/*
 * Serializable holder of the values shown when confirming an investment; serialization succeeds
 * only if confirmInfo and versionControl are themselves serializable when non-null.
 */
package com.garrira.android.v2.app.finance.model.paycard;

import com.garrira.android.v2.app.api.entity.finance.paycard.PCInvestProjectListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.PCVersionControlEntity;

import java.io.Serializable;

public class InvestItemInfo implements Serializable{
    public String name = "";
    public String bankName = "";
    public String bankAccount = "";
    public String amount = "";
    public PCInvestProjectListDataModel.PCProductListEntity.ConfirmInfoEntity confirmInfo;
    
    public String period = "";
    public String tip;
    public String title;
    public String subtitle;
    public String remark = "";
    public String extra;
    public boolean checked;
    public PCVersionControlEntity versionControl;
    public String riskLevel;
    public boolean isNeedProductPromise;
    public String productPromiseUrl;
    public String firstMinInvestAmount;
    public String firstMinInvestAmountDisplay;
    public String investmentId;
    
    /**
     * Restores only the name, bank, amount, confirmInfo and remark fields; period, tip, titles,
     * checked, risk, promise and minimum-amount fields keep their previous values.
     */
    public void reset() {
        name = "";
        bankName = "";
        bankAccount = "";
        amount = "";
        confirmInfo = null;
        remark = "";
    }
}
