/*
 * Result of a fund trade as Serializable string fields (amounts, ids, error counts, lock info and
 * redeem details), plus a step list of FundSuccessTimeModel rows.
 */
package com.garrira.android.v2.app.api.entity.fund;

import java.io.Serializable;
import java.util.List;

public class ResultSuccessModel implements Serializable {

	public String retCode;
	public String retMessage;
	public String tradeRecordId;
	public String amount;
	public String productId;
	public String availableAmount;
	public String memo;
	public String tipMsg;
	public String maxErrorTime;
	public String errorTime;
	public String lockRange;
	public String callback;
	public String redeemType;
	public String estimateTime;
	public String lockHours;
    public String redeemAmount;
	public String fundCode;
	public String fundName;
	public List<FundSuccessTimeModel> step;

}
