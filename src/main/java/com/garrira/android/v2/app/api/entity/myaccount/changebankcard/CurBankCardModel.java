/*
 * Reports the bound bank card and its status, whether the operation can be cancelled, an in-audit
 * flag, a success tip and three card-exist markers.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class CurBankCardModel extends JsonModel {

    /**
     * bankCode :
     * bankAccountNo :
     * bankName :
     * status :
     * canCancel :
     * resultId :
     * resultMsg :
     */

    public String bankCode;
    public String bankAccountNo;
    public String bankName;
    public String status;
    public boolean canCancel;
    public String resultId;
    public String resultMsg;
    /**
     * These exist markers are strings, not booleans. In the unbind reply's sample they read "N".
     */
    public String isLoanCardExist;
    public String isSalaryCardExist;
    public String isFinanceCardExist;
    public String successTips;
    public boolean isInAudit;
}
