/*
 * Adds pinch scaling to pointer-tracked scrolling using the platform ScaleGestureDetector. While
 * enabled, each event is fed to the scale detector; it then goes to the inherited scroll handling
 * whether enabled or not. Finite scale factors go to the listener together with the focus point.
 * Disabling in the middle of a touch feeds the scale detector a synthetic cancel, so it does not
 * stay in a half-finished gesture.
 */
package com.garrira.android.common.widget.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ScaleScrollDetector extends PointerScrollDetector {
    public ScaleScrollDetector(Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // NaN or infinite factors are dropped and reported as unhandled.
                boolean handled = !Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor);
                if (handled) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return handled;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting at begin lets every pinch produce onScale calls.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    protected final ScaleGestureDetector scaleDetector;
    /**
     * True between a down and an up or cancel seen while enabled; it tells setEnabled whether a
     * cancel is owed.
     */
    private boolean touching = false;

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (this.enabled && touching) {  // 曾经ACTION_DOWN
                long now = System.currentTimeMillis();
                scaleDetector.onTouchEvent(MotionEvent.obtain(now - 1, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                touching = false;
            }
            this.enabled = enabled;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        try {
            if (enabled) {
                int a = event.getAction();
                if (a == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else if (a == MotionEvent.ACTION_CANCEL || a == MotionEvent.ACTION_UP) {
                    touching = false;
                }
                scaleDetector.onTouchEvent(event);
            }
            // super runs even when scaling is disabled, so scroll and fling detection continue. It
            // is skipped only if the scale detector throws.
            handled = super.onTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
        }
        return handled;
    }
}
