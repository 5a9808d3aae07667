/*
 * Carries the user name and phone check reply and rebuilds it from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order: four strings, a list count, then three strings for
 * each item. CREATOR calls the constructor to read the data back. Adding a field to this class or
 * to SafeVerifyType needs a matching write and read in both places, or every later value is read
 * out of step.
 */
package com.garrira.android.v2.app.api.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the user name / phone check; passed whole to the verification-type page as a Parcelable.
 */
public class ValidationUserNamePhoneDataModel extends JsonModel implements Parcelable {

    public String type;
    public String userName;
    public String stepId;
    public String phoneNo;
    public List<SafeVerifyType> safeVerifyTypeList;

    public static class SafeVerifyType {
        public String type;
        public String title;
        public String tipInfo;
    }

    public ValidationUserNamePhoneDataModel() {
    }

    protected ValidationUserNamePhoneDataModel(Parcel in) {
        type = in.readString();
        userName = in.readString();
        stepId = in.readString();
        phoneNo = in.readString();
        // A count of -1 stands for a null list. Any count of zero or more builds a list, so an
        // empty list comes back empty rather than null.
        int count = in.readInt();
        if (count >= 0) {
            safeVerifyTypeList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                SafeVerifyType item = new SafeVerifyType();
                item.type = in.readString();
                item.title = in.readString();
                item.tipInfo = in.readString();
                safeVerifyTypeList.add(item);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(userName);
        dest.writeString(stepId);
        dest.writeString(phoneNo);
        // The size goes first so the reader knows how many triples follow. For example, two items
        // are written as 2 followed by six strings.
        dest.writeInt(safeVerifyTypeList == null ? -1 : safeVerifyTypeList.size());
        if (safeVerifyTypeList != null) {
            for (SafeVerifyType item : safeVerifyTypeList) {
                dest.writeString(item.type);
                dest.writeString(item.title);
                dest.writeString(item.tipInfo);
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to create typed arrays of them.
     */
    public static final Creator<ValidationUserNamePhoneDataModel> CREATOR = new Creator<ValidationUserNamePhoneDataModel>() {
        @Override
        public ValidationUserNamePhoneDataModel createFromParcel(Parcel in) {
            return new ValidationUserNamePhoneDataModel(in);
        }

        @Override
        public ValidationUserNamePhoneDataModel[] newArray(int size) {
            return new ValidationUserNamePhoneDataModel[size];
        }
    };
}
