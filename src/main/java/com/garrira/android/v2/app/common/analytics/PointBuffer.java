/*
 * Holds one process-wide list of StreamEvent points, created lazily with double-checked locking on
 * the class; getPoints hands out that same list, so callers add to it and read it directly, and
 * clearPoints empties it in place.
 */
package com.garrira.android.v2.app.common.analytics;

import com.garrira.android.v2.app.common.analytics.model.StreamEvent;

import java.util.ArrayList;
import java.util.List;

public class PointBuffer {

    private List<StreamEvent> points = new ArrayList<StreamEvent>();

    private volatile static PointBuffer mInstance;

    public static PointBuffer getInstance() {
        if (mInstance == null) {
            synchronized (PointBuffer.class) {
                if (mInstance == null) {
                    mInstance = new PointBuffer();
                }
            }
        }
        return mInstance;
    }

    public List<StreamEvent> getPoints() {
        return points;
    }

    public void clearPoints() {
        points.clear();
    }

}
