/*
 * Carries a locationUrl and a mobileNo field and passes through Android parcels via CREATOR. The
 * parcel format is one string, locationUrl; mobileNo is not part of it.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 登录匝道URL
 */
public class StockAddres extends JsonModel implements Parcelable {
    public String locationUrl;
    public String mobileNo;

    /**
     * Prints only locationUrl.
     */
    @Override
    public String toString() {
        return "StockAddres{" +
                "locationUrl='" + locationUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationUrl);
    }

    public StockAddres() {
    }

    /**
     * Reads the single string that writeToParcel writes; any field added to the parcel must be
     * read here at the same position.
     */
    protected StockAddres(Parcel in) {
        this.locationUrl = in.readString();
    }

    public static final Parcelable.Creator<StockAddres> CREATOR = new Parcelable.Creator<StockAddres>() {
        @Override
        public StockAddres createFromParcel(Parcel source) {
            return new StockAddres(source);
        }

        @Override
        public StockAddres[] newArray(int size) {
            return new StockAddres[size];
        }
    };
}
