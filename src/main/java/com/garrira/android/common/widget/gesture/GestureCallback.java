package com.garrira.android.common.widget.gesture;

/**
 * Receives scroll deltas, fling velocities, and pinch scale factors with focus points from the
 * scroll detectors.
 */
public interface GestureCallback {
    void onScroll2(float x, float y, float distanceX, float distanceY);
    void onFling2(float x, float y, float velocityX, float velocityY);
    void onScale(float scaleFactor, final float focusX, final float focusY);
}
