/*
 * Pairs a series with one item from it, plus a fractional index and value that stay NaN until a
 * caller assigns them.
 */
package com.garrira.android.common.widget.curve;

public class CurveDataType<M extends CurveDataSet, N extends CurveItem> {
    /**
     * data-type-row
     */
    public final M series;
    /**
     * data row
     */
    public final N data;
    public float floatIndex = Float.NaN, floatValue = Float.NaN;

    public CurveDataType(M series, N data) {
        this.series = series;
        this.data = data;
    }

    @Override
    public String toString() {
        return "CurveDataType{" +
                "TYPE=" + series +
                ", DATA=" + data +
                ", mFloatIndex=" + floatIndex +
                ", mFloatValue=" + floatValue +
                '}';
    }
}
