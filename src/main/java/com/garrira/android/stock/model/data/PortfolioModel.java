/*
 * Holds a list of items that each carry only a portfolioId String; no other data is kept.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PortfolioModel extends JsonModel {
  public List<PortfolioItem> data;

  public static class PortfolioItem {
    public String portfolioId;
  }
}
