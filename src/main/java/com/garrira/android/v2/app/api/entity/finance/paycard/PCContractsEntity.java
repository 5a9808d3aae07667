/*
 * Carries one contract's name, link and needParam flag and can travel between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. The name and link fields are neither written nor read, so a copy rebuilt from a
 * parcel leaves them unset.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PCContractsEntity extends JsonModel implements Parcelable {
    public String contractName;
    public String contractLink;
    public String name;
    public String link;
    public boolean needParam;

    /**
     * Reads in the order writeToParcel writes: contractName, contractLink, then one byte that
     * becomes true for any nonzero value.
     */
    protected PCContractsEntity(Parcel in) {
        contractName = in.readString();
        contractLink = in.readString();
        needParam = in.readByte() != 0;
    }


    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray returns an
     * array filled with nulls.
     */
    public static final Creator<PCContractsEntity> CREATOR = new Creator<PCContractsEntity>() {
        @Override
        public PCContractsEntity createFromParcel(Parcel in) {
            return new PCContractsEntity(in);
        }

        @Override
        public PCContractsEntity[] newArray(int size) {
            return new PCContractsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(contractName);
        parcel.writeString(contractLink);
        parcel.writeByte((byte) (needParam ? 1 : 0));
    }
}
