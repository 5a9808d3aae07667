/*
 * Flat pre-check result made of a code, account type, order id, lock and withholding flags, and
 * risk-verify counters. isOpenLjb is a string, not a boolean, so it must be compared as text.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class GroupInvestPreCheckJsonDataModel extends JsonModel{
    public String accountType;
    public String code;
    /** 已锁定 */
    public boolean locked;
    public boolean isCanResetRiskVerify;
    public boolean needWithholding;
    public int riskVerifyTotalCount;
    public boolean isRiskLevelMatch;
    public String tradingOrderId;
    public String productRiskLevelDesc;
    public String isOpenLjb;
    public int riskVerifyLeftCount;
}
