/*
 * Carries one recognized item (an int ID and three strings) and makes it Parcelable, so Android
 * can pass it between components as a flattened Parcel that CREATOR later rebuilds.
 */
package cards;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable {
    public RecoItem()
    {

    }


    public int ItemID;
    public String KeyWord;
    public String OCRText;
    public String rect;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order (int, then KeyWord, OCRText, rect) must match the reads in the private
        // constructor, or fields will be misread.
        parcel.writeInt(ItemID);
        parcel.writeString(KeyWord);
        parcel.writeString(OCRText);
        parcel.writeString(rect);
    }

    /**
     * Parcel unmarshalling looks up this static field to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<RecoItem> CREATOR = new Parcelable.Creator<RecoItem>() {
        public RecoItem createFromParcel(Parcel in) {
            return new RecoItem(in);
        }
        public RecoItem[] newArray(int size) {
            return new RecoItem[size];
        }
    };

    private RecoItem(Parcel parcel){
        ItemID = parcel.readInt();
        KeyWord = parcel.readString();
        OCRText = parcel.readString();
        rect = parcel.readString();
    }
}
