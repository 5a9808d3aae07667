/*
 * Rebuilds EAuthResponse objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of them.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

class EAuthResponseCreator implements Parcelable.Creator {

    @Override
    public EAuthResponse createFromParcel(Parcel source) {

        return new EAuthResponse(source);
    }

    @Override
    public EAuthResponse[] newArray(int size) {

        return new EAuthResponse[size];
    }
}
