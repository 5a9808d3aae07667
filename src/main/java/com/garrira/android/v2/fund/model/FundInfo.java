package com.garrira.android.v2.fund.model;

/**
 * Plain data holder for one fund. The strings stay null and netValue stays 0 until assigned.
 */
public class FundInfo {
	public String fundCode = null;
	public String fundName = null;
	public String fundType = null;
	public String riskLevel = null;
	public String updateDate = null;
	public double netValue = 0d;
}
