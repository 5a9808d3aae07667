/*
 * Holds a single number value, stored as a String rather than a numeric type.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PortfolioNumber extends JsonModel {
  public String number;
}
