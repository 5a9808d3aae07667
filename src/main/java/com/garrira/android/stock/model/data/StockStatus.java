/*
 * Holds two boolean flags, isOpen and isBinded, plus four strings, and is Parcelable so it can be
 * passed between Android components. StockBannerModel.StockModel carries one as its data. The
 * flags travel as bytes and the strings follow in a fixed order that the Parcel constructor
 * mirrors.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

public class StockStatus extends JsonModel implements Parcelable {
    public boolean isOpen;
    public boolean isBinded;
    public String userId;
    public String quotesPage;
    public String idType;
    public String nameAuthenticationStatus;

    /**
     * Returns isOpen under a different name; both report the same value.
     */
    public boolean isOpened() {
        return isOpen;
    }

    public boolean isBinded() {
        return isBinded;
    }

    /**
     * Prints the booleans as true or false and the strings in quotes, with null shown as null.
     */
    @Override
    public String toString() {
        return "StockStatus{" +
                "isOpen=" + isOpen +
                ", isBinded=" + isBinded +
                ", userId='" + userId + '\'' +
                ", quotesPage='" + quotesPage + '\'' +
                ", idType='" + idType + '\'' +
                ", nameAuthenticationStatus='" + nameAuthenticationStatus + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are stored as single bytes, 1 for true and 0 for false, followed by quotesPage, userId,
     * idType and nameAuthenticationStatus. The
     * constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBinded ? (byte) 1 : (byte) 0);
        dest.writeString(this.quotesPage);
        dest.writeString(this.userId);
        dest.writeString(this.idType);
        dest.writeString(this.nameAuthenticationStatus);
    }

    public StockStatus() {
    }

    protected StockStatus(Parcel in) {
        // Any nonzero byte reads as true, so only 0 yields false; writeToParcel only ever writes 0
        // or 1.
        this.isOpen = in.readByte() != 0;
        this.isBinded = in.readByte() != 0;
        // quotesPage comes before userId here, matching the write order rather than the field
        // declaration order.
        this.quotesPage = in.readString();
        this.userId = in.readString();
        this.idType = in.readString();
        this.nameAuthenticationStatus = in.readString();
    }

    public static final Parcelable.Creator<StockStatus> CREATOR = new Parcelable.Creator<StockStatus>() {
        @Override
        public StockStatus createFromParcel(Parcel source) {
            return new StockStatus(source);
        }

        @Override
        public StockStatus[] newArray(int size) {
            return new StockStatus[size];
        }
    };
}
