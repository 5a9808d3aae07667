package com.garrira.android.v2.fund.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of a fund list page: its shown name, the category code the page filters by and its
 * position among the tabs. It travels to its
 * tab page in the page arguments.
 */
public class FundTabItem implements Parcelable {

    private final String name;
    private final String code;
    private final int index;

    public FundTabItem(String name, String code, int index) {
        this.name = name;
        this.code = code;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /** The title shown and tracked for the tab: its name. */
    public String getTitle() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The key the filter sorts are looked up by: the tab's category code. */
    public String getKey() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(index);
    }

    public static final Creator<FundTabItem> CREATOR = new Creator<FundTabItem>() {
        @Override
        public FundTabItem createFromParcel(Parcel in) {
            return new FundTabItem(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public FundTabItem[] newArray(int size) {
            return new FundTabItem[size];
        }
    };
}
