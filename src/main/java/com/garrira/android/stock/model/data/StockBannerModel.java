/*
 * Groups three banner sets, a user status wrapper, a latest-tape entry and two plain strings into
 * one object. Each banner set and each wrapper carries its own result code and message besides its
 * data, so each part holds result fields separate from the others.
 */
package com.garrira.android.stock.model.data;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class StockBannerModel  extends JsonModel {

  public StockBannerEntitySet advList;
  public StockBannerEntitySet openList;
  public StockBannerEntitySet hotList;
  public StockModel userStatus;
  public String hotListUrl;
  public String stockSwitch;
  public StockLiveEntry latestTape;

  public static class StockBannerEntitySet{
    public List<StockBannerEntity> data;
    public String resultId;
    public String resultMsg;
  }

  public static class StockBannerEntity {
    public String altContent;
    public String clickUrl;
    public String adNo;
    public String data_sk;
    public  String showUrl;
  }

  /**
   * Repeats the code, message and data shape of StockLiveEntry, but with a StockStatus as data.
   */
  public static class StockModel {
    public String res_code;
    public String res_msg;
    public StockStatus data;
  }

  public static class StockLiveEntry {
    public String res_code;
    public String res_msg;
    public MarketEntry.MarketItem data;
  }

}
