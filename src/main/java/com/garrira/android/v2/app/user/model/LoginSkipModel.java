/*
 * Carries login-screen flags and a user name between Android components. It is filled either from
 * a Bundle through loadFromBundle or from a Parcel through CREATOR. Parcels are read positionally,
 * so writeToParcel and the Parcel constructor must handle the seven fields in the same order and
 * with the same types.
 */
package com.garrira.android.v2.app.user.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LoginSkipModel implements Parcelable {
    public boolean hideAccount;
    public boolean accountTabClick = false;
    public boolean forgetLock = false;
    public boolean skipIntoNewInvestor;
    public String forgetLockUserName = "";
    public boolean loginFrom401 = false;
    public boolean mergeLoginEnabled = true;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; each boolean travels as one
     * byte, and any non-zero byte means true.
     */
    protected LoginSkipModel(Parcel in) {
        hideAccount = in.readByte() != 0;
        accountTabClick = in.readByte() != 0;
        forgetLock = in.readByte() != 0;
        skipIntoNewInvestor = in.readByte() != 0;
        forgetLockUserName = in.readString();
        loginFrom401 = in.readByte() != 0;
        mergeLoginEnabled = in.readByte() != 0;
    }

    public static final Creator<LoginSkipModel> CREATOR = new Creator<LoginSkipModel>() {
        @Override
        public LoginSkipModel createFromParcel(Parcel parcel) {
            return new LoginSkipModel(parcel);
        }

        @Override
        public LoginSkipModel[] newArray(int size) {
            return new LoginSkipModel[size];
        }
    };

    public LoginSkipModel() {
    }

    /**
     * Missing keys yield false for the booleans and null for the user name. mergeLoginEnabled is
     * not read from the bundle, so it keeps its current value, which is true for a new instance.
     */
    public void loadFromBundle(Bundle extra) {
        accountTabClick = extra.getBoolean("isAccountTabClick");
        forgetLock = extra.getBoolean("is_forget_lock");
        forgetLockUserName = extra.getString("forget_lock_user_name");
        hideAccount = extra.getBoolean("hideAccount");
        skipIntoNewInvestor = extra.getBoolean("SkipIntoNewInvestor");
        loginFrom401 = extra.getBoolean("KEY_IS_LOGIN_FROM_401");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hideAccount ? 1 : 0));
        dest.writeByte((byte) (accountTabClick ? 1 : 0));
        dest.writeByte((byte) (forgetLock ? 1 : 0));
        dest.writeByte((byte) (skipIntoNewInvestor ? 1 : 0));
        dest.writeString(forgetLockUserName);
        dest.writeByte((byte) (loginFrom401 ? 1 : 0));
        dest.writeByte((byte) (mergeLoginEnabled ? 1 : 0));
    }
}
