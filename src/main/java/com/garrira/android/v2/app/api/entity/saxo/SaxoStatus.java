/*
 * Holds the account-opening status with a login URL, a second-generation id flag and a message for
 * the other case, and passes them through Android Parcels. The raw status and flag strings stay
 * private; callers ask boolean questions such as isOpened or isOpenFailed, each comparing status
 * to one constant while ignoring case.
 */
package com.garrira.android.v2.app.api.entity.saxo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrira.android.v2.base.net.model.JsonModel;

public class SaxoStatus extends JsonModel implements Parcelable {

    /**
     * The four status values that the check methods compare against.
     */
    private static final String OPEN_SUCCESS = "OPEN_SUCCESS";
    private static final String OPENING = "OPENING";
    private static final String OPEN_FAIL = "OPEN_FAIL";
    private static final String UN_OPEN = "UN_OPEN";
    private String status; // OPENING, OPEN_SUCCESS, OPEN_FAIL, UN_OPEN
    public String saxoLoginUrl; // 跳转url
    private String is2ndGenID; // 是否二代ID
    public String not2ndGenIDMessage; //非二代ID提示


    public boolean is2ndGenID() {
        // True for "1", for "true" in any case, and for a null or empty value; for example "0" or
        // "false" gives false, so a missing flag counts as second-generation.
        return "1".equals(is2ndGenID) || "true".equalsIgnoreCase(is2ndGenID) || TextUtils.isEmpty(is2ndGenID);
    }

    public boolean isOpenning() {
        // Calling equalsIgnoreCase on the constant means a null status simply gives false rather
        // than throwing.
        return OPENING.equalsIgnoreCase(status);
    }

    public boolean isOpened() {
        return OPEN_SUCCESS.equalsIgnoreCase(status);
    }

    public boolean isNeverOpenning() {
        return UN_OPEN.equalsIgnoreCase(status);
    }

    public boolean isOpenFailed() {
        return OPEN_FAIL.equalsIgnoreCase(status);
    }

    public boolean isStatusEmpty() {
        return TextUtils.isEmpty(status);
    }

    public String getStatus() {
        return status;
    }

    /**
     * After this, isStatusEmpty returns true and the four status checks all return false.
     */
    public void setStatusEmpty() {
        status = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the reads in the Parcel constructor; changing one side alone shifts every
        // later string.
        dest.writeString(this.status);
        dest.writeString(this.saxoLoginUrl);
        dest.writeString(this.is2ndGenID);
        dest.writeString(this.not2ndGenIDMessage);
    }

    public SaxoStatus() {
    }

    protected SaxoStatus(Parcel in) {
        this.status = in.readString();
        this.saxoLoginUrl = in.readString();
        this.is2ndGenID = in.readString();
        this.not2ndGenIDMessage = in.readString();
    }

    public static final Creator<SaxoStatus> CREATOR = new Creator<SaxoStatus>() {
        @Override
        public SaxoStatus createFromParcel(Parcel source) {
            return new SaxoStatus(source);
        }

        @Override
        public SaxoStatus[] newArray(int size) {
            return new SaxoStatus[size];
        }
    };
}
