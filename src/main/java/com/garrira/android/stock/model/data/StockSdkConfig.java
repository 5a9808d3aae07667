/*
 * Holds four configuration strings and makes them Parcelable for passing between Android
 * components. writeToParcel and the Parcel constructor handle kwl_deal_url, kwl_news_base_url,
 * kwl_stock_hot_url and stockTradeSwitch in that order, and CREATOR rebuilds instances from it.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 拿到股票 Sdk 需要的 URL 配置信息
 */
public class StockSdkConfig extends JsonModel implements Parcelable {

  public String kwl_deal_url;
  public String kwl_news_base_url;
  public String kwl_stock_hot_url;
  /**
   * Kept as a String; no code here turns it into a boolean, so callers decide which values mean
   * on.
   */
  public String stockTradeSwitch;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.kwl_deal_url);
    dest.writeString(this.kwl_news_base_url);
    dest.writeString(this.kwl_stock_hot_url);
    dest.writeString(this.stockTradeSwitch);
  }

  public StockSdkConfig() {
  }

  /**
   * Any change to the field order in writeToParcel must be mirrored here, or values land in the
   * wrong fields.
   */
  protected StockSdkConfig(Parcel in) {
    this.kwl_deal_url = in.readString();
    this.kwl_news_base_url = in.readString();
    this.kwl_stock_hot_url = in.readString();
    this.stockTradeSwitch = in.readString();
  }

  public static final Parcelable.Creator<StockSdkConfig> CREATOR = new Parcelable.Creator<StockSdkConfig>() {
    @Override
    public StockSdkConfig createFromParcel(Parcel source) {
      return new StockSdkConfig(source);
    }

    @Override
    public StockSdkConfig[] newArray(int size) {
      return new StockSdkConfig[size];
    }
  };

  @Override
  public String toString() {
    return "StockSdkConfig{" +
            "kwl_deal_url='" + kwl_deal_url + '\'' +
            ", kwl_news_base_url='" + kwl_news_base_url + '\'' +
            ", kwl_stock_hot_url='" + kwl_stock_hot_url + '\'' +
            ", stockTradeSwitch='" + stockTradeSwitch + '\'' +
            '}';
  }
}
