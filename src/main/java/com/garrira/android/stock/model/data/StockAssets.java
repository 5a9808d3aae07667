/*
 * Holds five String amount and text fields and makes them Parcelable so the object can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the fields in one
 * fixed order, totalAssets through stockAssets, and CREATOR builds instances from that order. None
 * of the amount fields is parsed, so their format is whatever was assigned.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 股票理财详情接口
 */
public class StockAssets extends JsonModel implements Parcelable {

    public String totalAssets;
    public String totalProfitAndLoss;
    public String stockTitle;
    public String stockDesc;
    public String stockAssets;

    /**
     * Includes every field, with null printed as the word null.
     */
    @Override
    public String toString() {
        return "StockAssets{" +
                "totalAssets='" + totalAssets + '\'' +
                ", totalProfitAndLoss='" + totalProfitAndLoss + '\'' +
                ", stockTitle='" + stockTitle + '\'' +
                ", stockDesc='" + stockDesc + '\'' +
                ", stockAssets='" + stockAssets + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.totalAssets);
        dest.writeString(this.totalProfitAndLoss);
        dest.writeString(this.stockTitle);
        dest.writeString(this.stockDesc);
        dest.writeString(this.stockAssets);
    }

    public StockAssets() {
    }

    /**
     * Must read strings in exactly the order writeToParcel writes them; swapping two reads would
     * put, for example, stockTitle's text into totalProfitAndLoss without any error.
     */
    protected StockAssets(Parcel in) {
        this.totalAssets = in.readString();
        this.totalProfitAndLoss = in.readString();
        this.stockTitle = in.readString();
        this.stockDesc = in.readString();
        this.stockAssets = in.readString();
    }

    public static final Parcelable.Creator<StockAssets> CREATOR = new Parcelable.Creator<StockAssets>() {
        @Override
        public StockAssets createFromParcel(Parcel source) {
            return new StockAssets(source);
        }

        @Override
        public StockAssets[] newArray(int size) {
            return new StockAssets[size];
        }
    };
}
