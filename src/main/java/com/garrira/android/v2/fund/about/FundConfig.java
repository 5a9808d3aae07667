/*
 * Global switch that FundApi2 reads once to choose its request interface.
 */
package com.garrira.android.v2.fund.about;

public class FundConfig {
	public static boolean enabled = true;
}
