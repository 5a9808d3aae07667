/*
 * Copies axis geometry from a CurveSelectionAxis and keeps a style for drawing one series.
 * scaleValue applies the selection's relative scale.
 */
package com.garrira.android.myaccount.widget.curve;

public class CurveSeries extends CurveAxis {
    private float scale = 1.0f;
    private int selectedIndex = -1;
    private float baseline = Float.NaN;
    private CurveStyle style;

    protected CurveSeries(CurveStyle style) {
        super();
        this.style = style;
    }

    public void applyFrom(CurveSelectionAxis selection, CurveSettings settings, boolean canScroll){
        super.pixelsPerValue = selection.pixelsPerValue;
        super.originValue = selection.originValue;
        super.bottom = selection.bottom;
        super.pixelsPerUnit = selection.pixelsPerUnit;
        super.startValue = selection.startValue;
        super.endValue = selection.endValue;
        this.baseline = selection.pendingValue;
        this.scale = selection.getRelativeScale();
        // The index is only replaced when the first handle value is set, rounded to nearest: 2.6
        // selects 3.
        if(!Float.isNaN(selection.getHandleValues()[0])){
            this.selectedIndex = Math.round(selection.getHandleValues()[0]);
        }
        if(canScroll){
            this.bounds = selection.bounds;
            this.reversed= selection.reversed;
            this.offset = selection.offset;
        }
    }

    public float scaleValue(float value){
        return this.scale * value;
    }

    public boolean matchesIndex(int index){
        return this.selectedIndex == index;
    }

    /**
     * Outer margin times pixels per unit: 0.6 × 50 gives 30.
     */
    public float getScale(){
        return this.style.getOuterMargin() * this.pixelsPerUnit;
    }

    public float getBaseline(){
        return this.baseline;
    }

    public CurveStyle getStyle(){
        return style;
    }
}
