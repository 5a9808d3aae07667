/*
 * Result of a switch to mmf: a return code, a message, an amount, a transfer message and a step
 * list of time rows.
 */
package com.garrira.android.v2.app.api.entity.fund;

import java.io.Serializable;
import java.util.List;

public class SwitchMMFSuccessModel implements Serializable {

	public String retCode;
	public String retMessage;
	public String amount;
	public String transferMmfMsg;
	public List<FundSuccessTimeModel> step;

}
