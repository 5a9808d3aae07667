package com.garrira.android.common.widget.curve;

/**
 * The point series of a smoothed curve under the name its drawers use; it is a CurveSeries.
 */
public class BezierPath extends CurveSeries {

    public BezierPath(int initialSize, float smoothness) {
        super(initialSize, smoothness);
    }
}
