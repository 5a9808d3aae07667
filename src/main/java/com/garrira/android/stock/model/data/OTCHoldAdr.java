/*
 * Carries four String fields and lets them cross Android component boundaries as a Parcelable.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.garrira.android.stock.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * OTC 持仓查询
 */
public class OTCHoldAdr extends JsonModel implements Parcelable {
    public String locationUrl;
    public String mobileNo;
    public String otcTitle;
    public String otcDesc;

    /**
     * Lists all four fields; a null field prints as the text null rather than failing.
     */
    @Override
    public String toString() {
        return "OTCHoldAdr{" +
                "locationUrl='" + locationUrl + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", otcTitle='" + otcTitle + '\'' +
                ", otcDesc='" + otcDesc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationUrl);
        dest.writeString(this.mobileNo);
        dest.writeString(this.otcTitle);
        dest.writeString(this.otcDesc);
    }

    public OTCHoldAdr() {
    }

    /**
     * Reads exactly four strings, so adding a field means adding a write and a read at the same
     * position in both methods.
     */
    protected OTCHoldAdr(Parcel in) {
        this.locationUrl = in.readString();
        this.mobileNo = in.readString();
        this.otcTitle = in.readString();
        this.otcDesc = in.readString();
    }

    public static final Parcelable.Creator<OTCHoldAdr> CREATOR = new Parcelable.Creator<OTCHoldAdr>() {
        @Override
        public OTCHoldAdr createFromParcel(Parcel source) {
            return new OTCHoldAdr(source);
        }

        @Override
        public OTCHoldAdr[] newArray(int size) {
            return new OTCHoldAdr[size];
        }
    };
}
