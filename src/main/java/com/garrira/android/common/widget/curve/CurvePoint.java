package com.garrira.android.common.widget.curve;

/**
 * The point a curve data set yields at an index: its series and item, with the index and value
 * found there (CurveDataSet.getPointAt).
 */
public class CurvePoint<M extends CurveDataSet, N extends CurveItem> extends CurveDataType<M, N> {

    public CurvePoint(M series, N data) {
        super(series, data);
    }
}
