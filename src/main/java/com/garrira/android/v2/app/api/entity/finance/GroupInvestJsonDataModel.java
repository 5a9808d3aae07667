/*
 * Flat holder of a result code, lock and withholding flags, a risk-level match flag and two
 * risk-verify counters. Nothing here keeps riskVerifyLeftCount at or below riskVerifyTotalCount.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class GroupInvestJsonDataModel extends JsonModel {

    public String code;
    public boolean needWithholding;
    /** 已锁定 */
    public boolean locked;
    /** 是否可以重置风险测评 */
    public boolean isCanResetRiskVerify;
    /** 风险测评总次数*/
    public int riskVerifyTotalCount;
    public boolean isRiskLevelMatch;
    /** 风险测评剩余次数*/
    public int riskVerifyLeftCount;
}
