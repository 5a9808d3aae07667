/*
 * Rebuilds EAuthFaceInfo objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of them.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

class EAuthFaceInfoCreator implements Parcelable.Creator {

    @Override
    public EAuthFaceInfo createFromParcel(Parcel source) {

        return new EAuthFaceInfo(source);
    }

    @Override
    public EAuthFaceInfo[] newArray(int size) {

        return new EAuthFaceInfo[size];
    }
}
