/*
 * Holds shared form data as two int-keyed string maps, values and extras, with one dirty flag for
 * each. The setters and removers return the previous string and set a flag only on a real change.
 * consumeChanges reports the flags and can reset them. The object is Parcelable, and writeToParcel
 * and the Parcel constructor must keep the same field order. copyTo merges one instance into
 * another through the target's setters.
 */
package com.garrira.android.finanace.saxo.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Page data shared between pages: values and extras keyed by int, with change flags.
 */
public final class SaxoPageData implements Parcelable {
    private boolean valuesChanged;
    private boolean extrasChanged;

    SparseArray<String> values;
    SparseArray<String> extras;

    public static final Creator<SaxoPageData> CREATOR = new Creator<SaxoPageData>() {
        @Override
        public SaxoPageData createFromParcel(Parcel in) {
            return new SaxoPageData(in);
        }

        @Override
        public SaxoPageData[] newArray(int size) {
            return new SaxoPageData[size];
        }
    };

    public SaxoPageData() {
        values = new SparseArray<String>(8);
        extras = new SparseArray<String>(8);
    }

    /**
     * The read order mirrors writeToParcel exactly: two flag bytes, two counts, then the value
     * pairs, then the extra pairs. Changing one side without the other misreads the parcel.
     */
    protected SaxoPageData(Parcel in) {
        valuesChanged = in.readByte() != 0;
        extrasChanged = in.readByte() != 0;
        final int nValues = in.readInt();
        final int nExtras = in.readInt();

        int key;
        String value;
        // The +1 keeps the initial capacity above zero when a count is 0.
        values = new SparseArray<String>(nValues + 1);
        extras = new SparseArray<String>(nExtras + 1);
        for (int i = 0; i < nValues; ++i) {
            key = in.readInt();
            value = in.readString();
            values.put(key, value);
        }
        for (int i = 0; i < nExtras; ++i) {
            key = in.readInt();
            value = in.readString();
            extras.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Counts guard against null maps, so a null map is written as zero entries.
        final int nValues = values == null ? 0 : values.size();
        final int nExtras = extras == null ? 0 : extras.size();
        dest.writeByte(valuesChanged ? (byte) 1 : (byte) 0);
        dest.writeByte(extrasChanged ? (byte) 1 : (byte) 0);
        dest.writeInt(nValues);
        dest.writeInt(nExtras);

        int key;
        for (int i = 0; i < nValues; ++i) {
            key = values.keyAt(i);
            dest.writeInt(key);
            dest.writeString(values.get(key));
        }
        for (int i = 0; i < nExtras; ++i) {
            key = extras.keyAt(i);
            dest.writeInt(key);
            dest.writeString(extras.get(key));
        }
    }

    public String getValue(int key) {
        return values.get(key);
    }

    public String getExtra(int key) {
        return extras.get(key);
    }

    /**
     * TextUtils.equals counts null and null as equal, so repeating a value keeps the flag
     * unchanged. The old value is returned even when nothing changed.
     */
    public String setValue(int key, String value) {
        final String old = values.get(key);
        if (!TextUtils.equals(old, value)) {
            values.put(key, value);
            valuesChanged = true;
        }
        return old;
    }

    public String setExtra(int key, String value) {
        final String old = extras.get(key);
        if (!TextUtils.equals(old, value)) {
            extras.put(key, value);
            extrasChanged = true;
        }
        return old;
    }

    /**
     * The entry is always removed, but the flag is set only when the old value was non-empty.
     * Removing an entry that held "" or was absent does not mark a change.
     */
    public String removeValue(int key) {
        final String old = values.get(key);
        values.remove(key);
        if (!TextUtils.isEmpty(old)) {
            valuesChanged = true;
        }
        return old;
    }

    public String removeExtra(int key) {
        final String old = extras.get(key);
        extras.remove(key);
        if (!TextUtils.isEmpty(old)) {
            extrasChanged = true;
        }
        return old;
    }

    /**
     * With clear set to false, this only peeks at the flags. With clear set to true, it returns
     * the same answer and resets both flags, so the next call returns false until another change.
     */
    public boolean consumeChanges(boolean clear) {
        boolean sync = valuesChanged || extrasChanged;
        if (sync && clear) {
            valuesChanged = false;
            extrasChanged = false;
        }
        return sync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Merges rather than replaces: the target keeps keys the source lacks, and its own flags are
     * raised only for entries that differ. A null target is ignored.
     */
    public void copyTo(SaxoPageData target) {
        if (target != null) {
            int i, end;
            int key;
            String value;
            for (i = 0, end = values == null ? 0 : values.size();
                 i < end; ++i) {
                key = values.keyAt(i);
                value = values.get(key);
                target.setValue(key, value);
            }
            for (i = 0, end = extras == null ? 0 : extras.size();
                 i < end; ++i) {
                key = extras.keyAt(i);
                value = extras.get(key);
                target.setExtra(key, value);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        int i, end;
        int key;
        final int nValues = values == null ? 0 : values.size();
        final int nExtras = extras == null ? 0 : extras.size();

        sb.append('{');
        if (nValues > 0) {
            sb.append("value[");
            for (i = 0; i < nValues; ++i) {
                key = values.keyAt(i);
                sb.append("").append(key).append('=')
                        .append(values.get(key)).append(',');
            }
            // Replaces the trailing comma with the closing bracket, giving for example
            // {value[1=a,2=b] extra[3=c]}. The guard is needed because the append loop runs at
            // least once. Empty maps give {}.
            sb.setCharAt(sb.length() - 1, ']');
        }
        if (nExtras > 0) {
            sb.append(" extra[");
            for (i = 0; i < nExtras; ++i) {
                key = extras.keyAt(i);
                sb.append("").append(key).append('=')
                        .append(extras.get(key)).append(',');
            }
            sb.setCharAt(sb.length() - 1, ']');
        }
        sb.append('}');

        return sb.toString();
    }
}
