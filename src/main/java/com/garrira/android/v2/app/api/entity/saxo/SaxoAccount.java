/*
 * Holds an account snapshot of ids, cash, holdings and total values, currency, update date and two
 * URLs, all kept as strings, and lets it cross Android Parcels. writeToParcel writes the ten
 * strings in one fixed order. The Parcel constructor reads them back in that same order, and
 * CREATOR calls that constructor when the system unparcels an instance.
 */
package com.garrira.android.v2.app.api.entity.saxo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

public class SaxoAccount extends JsonModel implements Parcelable{


    public String userID;
    public String accountID;
    public String clientID;
    public String cashBalance;
    public String holdShareValue;
    public String totalValue;
    public String currency;
    public String accountUpdateDate;
    public String saxoLoginUrl;
    public String rechargeHelpUrl;

    /**
     * Leaves every field null.
     */
    public SaxoAccount() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor; a new
        // field has to be added at the same position in both, or every later string lands in the
        // wrong field.
        dest.writeString(this.userID);
        dest.writeString(this.accountID);
        dest.writeString(this.clientID);
        dest.writeString(this.cashBalance);
        dest.writeString(this.holdShareValue);
        dest.writeString(this.totalValue);
        dest.writeString(this.currency);
        dest.writeString(this.accountUpdateDate);
        dest.writeString(this.saxoLoginUrl);
        dest.writeString(this.rechargeHelpUrl);
    }

    protected SaxoAccount(Parcel in) {
        this.userID = in.readString();
        this.accountID = in.readString();
        this.clientID = in.readString();
        this.cashBalance = in.readString();
        this.holdShareValue = in.readString();
        this.totalValue = in.readString();
        this.currency = in.readString();
        this.accountUpdateDate = in.readString();
        this.saxoLoginUrl = in.readString();
        this.rechargeHelpUrl = in.readString();
    }

    public static final Creator<SaxoAccount> CREATOR = new Creator<SaxoAccount>() {
        @Override
        public SaxoAccount createFromParcel(Parcel source) {
            return new SaxoAccount(source);
        }

        @Override
        public SaxoAccount[] newArray(int size) {
            return new SaxoAccount[size];
        }
    };
}
