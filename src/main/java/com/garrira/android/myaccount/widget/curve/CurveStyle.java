/*
 * Holds the style values shared by settings and series, with density as the factor that turns
 * unscaled lengths into pixels. scaleValue, toPixels and toPx all give value × density.
 */
package com.garrira.android.myaccount.widget.curve;

import com.garrira.android.common.component.BitFlags;

public class CurveStyle implements Cloneable {
    /**
     * Bit masks matching the gesture timer bits; CurveSettings.createDefault removes them from its
     * flags.
     */
    public final int flagWaitOne = 1;
    public final int flagWaitTwo = 2;
    public final int flagCleanUp = 4;
    public final int flagCleanDown = 8;
    public final int flagExtra16 = 16;
    public final int flagExtra32 = 32;
    protected float density = 1.0f;
    protected BitFlags flags = BitFlags.obtain(0);
    protected int selectedIndex;
    protected int accentColor;
    protected int baseColor;
    protected float labelSize;
    protected float baseline;
    protected float zoom;
    protected float innerMargin;
    protected float outerMargin;
    protected int[] colors;

    /**
     * A null style leaves density 1 and empty flags. Otherwise fields are copied, the colors array
     * by reference.
     */
    protected CurveStyle(CurveStyle style) {
        if(style != null){
            this.density = style.density;
            this.selectedIndex = style.selectedIndex;
            this.accentColor = style.accentColor;
            this.baseColor = style.baseColor;
            this.colors = style.colors;
            this.innerMargin = style.innerMargin;
            this.outerMargin = style.outerMargin;
            this.zoom = style.zoom;
            this.labelSize = style.labelSize;
            this.baseline = style.baseline;
            this.flags = BitFlags.obtain(style.flags.getFlags());
        }
    }

    public float scaleValue(float value){
        return value * this.density;
    }

    public float toPixels(float value){
        return scaleValue(value);
    }

    public float toPx(float value){
        return scaleValue(value);
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    public int getSelectedIndex(){
        return this.selectedIndex;
    }

    public void setColors(int[] colors){
        this.colors = colors;
    }

    public int[] getColors(){
        return this.colors;
    }

    public float getBaseline(){
        return this.baseline;
    }

    public float getZoom(){
        return this.zoom;
    }

    public void setOuterMargin(float value){
        this.outerMargin = value;
    }

    public void setInnerMargin(float value){
        this.innerMargin = value;
    }

    public float getInnerMargin(){
        return this.innerMargin;
    }

    public float getOuterMargin(){
        return this.outerMargin;
    }

    public float getLabelSize(){
        return this.labelSize;
    }

    public int getAccentColor(){
        return this.accentColor;
    }

    public int getBaseColor(){
        return this.baseColor;
    }

    public boolean contains(int flag){
        return hasFlag(flag);
    }

    public boolean hasFlag(int flag){
        return this.flags.contains(flag);
    }

    /**
     * Replaces the whole flag set rather than adding bits.
     */
    public void setFlag(int flags){
        this.flags.setFlags(flags);
    }
}
