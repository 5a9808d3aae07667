package com.garrira.android.v2.app.finance.model;

/**
 * One policy row of "my insurance" (InsuranceListAdapter), built by InsuranceApi from a page of
 * the policy list; statusCode is the tab it came from (0 ongoing, 1 applying, 2 finished).
 */
public class InsuranceItem {
    public String title;
    public String status;
    public int statusCode;
    public String amount;
    public String date;
    public String dateTitle;
    public String insuranceType;
    public String productCategory;
    public String policyNo;
    public String proposalNo;
    public long productId;
    public long investId;
    public String detailUrl;
    public boolean showRightIcon;
    public boolean clickable;
    public boolean canContinuePay;
}
