/*
 * Pairs an outcome from EAuthResponseType with an optional EAuthFaceInfo and parcels both, writing
 * the enum as its ordinal and the face info as a nested Parcelable.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class EAuthResponse implements Parcelable {
    public static final Parcelable.Creator CREATOR = new EAuthResponseCreator();
    private EAuthResponseType type;
    private EAuthFaceInfo faceInfo;

    public EAuthResponse() {
    }

    public EAuthResponse(Parcel in) {
        // The ordinal is mapped back through values(), so reordering the enum constants changes
        // how written values decode. An out-of-range int throws ArrayIndexOutOfBoundsException.
        this.type = EAuthResponseType.values()[in.readInt()];
        this.faceInfo = in.readParcelable(EAuthFaceInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EAuthFaceInfo getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(EAuthFaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public EAuthResponseType getType() {
        return type;
    }

    public void setType(EAuthResponseType type) {
        this.type = type;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type must be set before parceling, since calling ordinal() on a null type throws
        // NullPointerException.
        dest.writeInt(type.ordinal());
        dest.writeParcelable(faceInfo, flags);
    }

}
