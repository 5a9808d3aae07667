/*
 * Rebuilds EAuthRequest objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays of them.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

class EAuthRequestCreator implements Parcelable.Creator {

    @Override
    public EAuthRequest createFromParcel(Parcel source) {

        return new EAuthRequest(source);
    }

    @Override
    public EAuthRequest[] newArray(int size) {

        return new EAuthRequest[size];
    }

}
