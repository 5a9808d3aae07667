/*
 * Describes the product in plan and settings responses: a long id, categories, type, display name,
 * balance, frozen and held amounts, first-time bounds and rate displays. Amounts are strings, most
 * paired with a Display string. It is neither a JsonModel nor Serializable.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

public class PCProductInfoEntity {
    public long id;
    public String productCategory;
    public String subProductCategory;
    public String productType;
    public String displayName;
    public String frozenAmount;
    public String holdenAmount;
    public String frozenAmountDisplay;
    public String holdenAmountDisplay;
    public String balanceDisplay;
    public String firstIncreaseInvAmount;
    public String firstIncreaseInvAmountDisplay;
    public String balance;
    public String firstMaxInvestAmountDisplay;
    public String firstMaxInvestAmount;
    public String interestRateDisplay;
    public String firstMinInvestAmount;
    public String interestRateDisplayName;
    public String firstMinInvestAmountDisplay;
    public String code;
    public String minInterestRateDisplay;
}
