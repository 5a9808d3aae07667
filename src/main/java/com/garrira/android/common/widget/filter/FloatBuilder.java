/*
 * Holds fluent settings for a float panel: type, background color, width and height ratios,
 * margins and BitFlags. show finds a FloatMaskFrame up to five levels below the parent, adds a
 * full-size one if none exists, and binds data with this builder. dismiss only looks one up and
 * calls its refresh. hasChanged lets a caller skip rebinding when no setting differs since its
 * last call.
 */
package com.garrira.android.common.widget.filter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.BitFlags;

public class FloatBuilder {
    public static int FLAG_BIT_ONE = 0b1;
    public static int FLAG_BIT_TWO = 0b10;
    public static int FLAG_BIT_FOUR = 0b100;
    public static int FLAG_BIT_EIGHT = 0b1000;
    public static int FLAG_BIT_SIXTEEN = 0b10000;

    protected int mFloatType = 0;
    protected int lastHash = 0;
    protected int mBackgroundColor = 0xAA000000;
    protected float mWidthRatio = 1.5f;
    protected float mHeightRatio = 1.2f;
    protected Rect mMargins = new Rect(0, 0, 0, 0);
    protected BitFlags mConfigFlags = BitFlags.obtain(FLAG_BIT_SIXTEEN | FLAG_BIT_FOUR | FLAG_BIT_TWO);

    protected FloatBuilder(int type) {
        mFloatType = type;
    }

    /**
     * Negative values leave a ratio unchanged, so setRatio(-1, 2) changes only the height; 0 is
     * accepted.
     */
    public FloatBuilder setRatio(float w, float h) {
        if (w >= 0) {
            this.mWidthRatio = w;
        }

        if (h >= 0) {
            this.mHeightRatio = h;
        }

        return this;
    }

    public FloatBuilder enableFlag(int flag) {
        this.mConfigFlags.setFlags(flag);
        return this;
    }

    public FloatBuilder disableFlag(int flag) {
        this.mConfigFlags.remove(flag);
        return this;
    }

    public FloatBuilder addFlag(int flag) {
        this.mConfigFlags.add(flag);
        return this;
    }

    public FloatBuilder toggleFlag(int flag) {
        this.mConfigFlags.remove(flag);
        return this;
    }

    /**
     * Only top and bottom are set; left and right keep their values.
     */
    public FloatBuilder setVerticalMargins(int top, int bottom) {
        this.mMargins.top = top;
        this.mMargins.bottom = bottom;
        return this;
    }

    public boolean hasFlag(int flag) {
        return mConfigFlags.contains(flag);
    }

    public boolean isFloatType(int type) {
        return this.mFloatType == type;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getFloatType() {
        return mFloatType;
    }

    public float getWidthRatio() {
        return mWidthRatio;
    }

    public float getHeightRatio() {
        return mHeightRatio;
    }

    /**
     * Returns the builder's own Rect, so edits to it change the settings and the result of
     * hasChanged.
     */
    public Rect getMargins() {
        return mMargins;
    }

    /**
     * Hashes a string of all settings and compares it with the hash kept from the previous call;
     * since lastHash starts at 0, the first call returns true unless that hash is 0.
     */
    public boolean hasChanged(){
        String tmpHash = mFloatType + "-" + mBackgroundColor + "-" + mWidthRatio + "-" + mHeightRatio + "-" + mMargins + "-" + mConfigFlags;
        int current = tmpHash.hashCode();
        boolean flag = false;
        if(lastHash != current) {
            lastHash = current;
            flag = true;
        }
        return flag;
    }

    /**
     * Returns null when parent is null; otherwise the found or new frame is cast to this builder's
     * generic types.
     */
    public <T> FloatMaskFrame<T, FloatBuilder> show(ViewGroup parent, T data) {
        FloatMaskFrame<T, FloatBuilder> frame = (FloatMaskFrame<T, FloatBuilder>) getOrCreateFrame(parent, true);
        if(frame != null) {
            frame.bindFloat(data, this);
        }
        return frame;
    }

    @Override
    public String toString() {
        return "FloatBuilder{" +
                "mFloatType=" + mFloatType +
                ", mMargins=" + mMargins +
                ", mConfigFlag=" + mConfigFlags +
                '}';
    }

    public static FloatBuilder create(int type) {
        return new FloatBuilder(type);
    }

    /**
     * Never adds a frame, so nothing happens when none is found.
     */
    public static void dismiss(ViewGroup parent) {
        FloatMaskFrame frame = getOrCreateFrame(parent, false);
        if(frame != null){
            frame.refresh();
        }
    }

    // Searches the view tree below parent, up to dep levels deep, for a FloatMaskFrame.
    private static View findFrame(ViewGroup parent, int dep) {
        View provider = null;
        ViewGroup group = parent;
        if(group instanceof FloatMaskFrame) {
            return group;
        }
        if(group != null) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                // Each level down lowers dep by one; a group reached at 0 is itself checked but
                // its children are not, so the search covers five levels below parent and the
                // first match in child order wins.
                if(dep > 0 && child instanceof ViewGroup) {
                    provider = findFrame((ViewGroup) child, dep - 1);
                    if(provider != null) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null parent yields null in both modes; only with create true is a new frame added when the
     * search fails.
     */
    private static FloatMaskFrame getOrCreateFrame(ViewGroup parent, boolean create) {
        Object frame = null;
        if(parent != null) {
            frame = findFrame(parent, 5);
            if(create) {
                if(frame == null) {
                    frame = new FloatMaskFrame<>(parent.getContext());
                    // The frame covers the whole parent.
                    parent.addView((View) frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
        return (FloatMaskFrame) frame;
    }
}
