/*
 * Holds the outcome of an unbinding: three card-exist strings, each "N" in the sample, a success
 * tip, and the result id and message.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class UnbindCardModel extends JsonModel {

    /**
     * isLoanCardExist : N
     * isSalaryCardExist : N
     * isFinanceCardExist : N
     * successTips :
     * resultId :
     * resultMsg :
     */

    public String isLoanCardExist;
    public String isSalaryCardExist;
    public String isFinanceCardExist;
    public String successTips;
    public String resultId;
    public String resultMsg;
}
