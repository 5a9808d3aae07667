/*
 * Holds the size and tolerance settings of one card type, and lets Android pass them between
 * components as a Parcel. CardConfigManager fills the values in from an XML asset.
 */
package cards;

import android.os.Parcel;
import android.os.Parcelable;

public class CardConfig implements Parcelable {
	public int		typeId;
	public String	typeName;
	public int		width;
	public int		height;
	public int		supportDirection;
	public float	hwRate;
	public float	aspect;
	public float	horSlop;
	public float	verSlop;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field means changing both methods, or every later value is misread.
	 */
	private CardConfig(Parcel in) {
		typeId = in.readInt();
		typeName = in.readString();
		width = in.readInt();
		height = in.readInt();
		supportDirection = in.readInt();
		hwRate = in.readFloat();
		aspect = in.readFloat();
		horSlop = in.readFloat();
		verSlop = in.readFloat();
	}

	public CardConfig() {
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(typeId);
		dest.writeString(typeName);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(supportDirection);
		dest.writeFloat(hwRate);
		dest.writeFloat(aspect);
		dest.writeFloat(horSlop);
		dest.writeFloat(verSlop);
	}

	public static final Parcelable.Creator<CardConfig> CREATOR = new Parcelable.Creator<CardConfig>() {
		public CardConfig createFromParcel(Parcel in) {
			return new CardConfig(in);
		}

		public CardConfig[] newArray(int size) {
			return new CardConfig[size];
		}
	};
}
