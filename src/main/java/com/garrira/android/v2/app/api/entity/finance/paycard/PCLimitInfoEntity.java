/*
 * Holds investment and redemption limits; most minimums, maximums and increments are doubles
 * paired with display strings, but firstMinInvestAmount is a String. It implements Serializable.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import java.io.Serializable;

public class PCLimitInfoEntity implements Serializable {
    public double minInvestAmount;
    public String minInvestAmountDisplay;
    public double increaseInvestAmount;
    public String firstMinInvestAmountDisplay;
    public String firstMinInvestAmount;
    public String increaseInvestAmountDisplay;
    public double maxInvestAmount;
    public String maxInvestAmountDisplay;
    public double maxRedeemAmount;
    public String maxRedeemAmountDisplay;
}
