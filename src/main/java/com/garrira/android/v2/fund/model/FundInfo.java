package com.garrira.android.v2.fund.model;

/**
 * Plain data holder for one fund, also parsed as one fee tier. The strings stay null and
 * netLowerBound stays 0 until assigned.
 */
public class FundInfo {
	public String fundCode = null;
	public String fundName = null;
	public String fundType = null;
	public String riskLevel = null;
	public String updateDate = null;
	public String netValue = null;
	/** The tier's lower bound with its fee taken out, written by FeeCalculator. */
	public double netLowerBound = 0d;
}
