/*
 * Extends Product with rate, amount and share figures as floats, a preformatted share string and a
 * group category.
 */
package com.garrira.android.v2.app.api.entity.finance.dreamfinance;

import com.garrira.android.v2.app.api.gson.Product;

public class DreamFinanceProduct extends Product{
    public float interestRate;
    public float investAmount;
    public float investPercent;
    public String investPercentDisplay;
    public String groupCategory;
}
