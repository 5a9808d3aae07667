/*
 * One step row holding a time and a message, used in the step lists of the two success models.
 */
package com.garrira.android.v2.app.api.entity.fund;

public class FundSuccessTimeModel {

	public String time;
	public String msg;

}
