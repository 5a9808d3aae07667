/*
 * Carries an importance string and a list of notice items, and makes both the model and each item
 * Parcelable. writeToParcel writes importance and then the list through writeTypedList, which has
 * each item write its own four strings. The Parcel constructor reads in the same order and
 * rebuilds the items through StockNoticeItem.CREATOR.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class StockNoticeModel extends JsonModel implements Parcelable {

  public String importance;
  public List<StockNoticeItem> data;

  public static class StockNoticeItem implements Parcelable {
    public String title;
    public String category;
    public String color;
    public String jumpUrl;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.title);
      dest.writeString(this.category);
      dest.writeString(this.color);
      dest.writeString(this.jumpUrl);
    }

    public StockNoticeItem() {
    }

    /**
     * Reads title, category, color and jumpUrl in the order writeToParcel writes them.
     */
    protected StockNoticeItem(Parcel in) {
      this.title = in.readString();
      this.category = in.readString();
      this.color = in.readString();
      this.jumpUrl = in.readString();
    }

    public static final Creator<StockNoticeItem> CREATOR = new Creator<StockNoticeItem>() {
      @Override
      public StockNoticeItem createFromParcel(Parcel source) {
        return new StockNoticeItem(source);
      }

      @Override
      public StockNoticeItem[] newArray(int size) {
        return new StockNoticeItem[size];
      }
    };
  }

  public StockNoticeModel() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.importance);
    // A null list is written as a marker and comes back null, while an empty list comes back as an
    // empty list.
    dest.writeTypedList(this.data);
  }

  protected StockNoticeModel(Parcel in) {
    this.importance = in.readString();
    // Needs StockNoticeItem.CREATOR to turn each written item back into an object; the list comes
    // back as an ArrayList.
    this.data = in.createTypedArrayList(StockNoticeItem.CREATOR);
  }

  public static final Parcelable.Creator<StockNoticeModel> CREATOR = new Parcelable.Creator<StockNoticeModel>() {
    @Override
    public StockNoticeModel createFromParcel(Parcel source) {
      return new StockNoticeModel(source);
    }

    @Override
    public StockNoticeModel[] newArray(int size) {
      return new StockNoticeModel[size];
    }
  };
}
