package com.zenvavo.listener;

import android.graphics.PointF;

/**
 * Told where a finger goes down on a chart, moves and comes up, so that another chart can follow.
 */
public interface OnTouchChartListener {

    void onTouchDown(PointF point);

    void onTouchMoved(PointF point);

    void onTouchUp(PointF point);
}
