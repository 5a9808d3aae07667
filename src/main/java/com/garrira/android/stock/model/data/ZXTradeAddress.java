/*
 * Holds a single citicsLoginUrl string and nothing else.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ZXTradeAddress extends JsonModel {
  public String citicsLoginUrl;
}
