/*
 * Combines the platform GestureDetector with a ScrollDetector variant chosen by API level, and
 * forwards every resulting callback to a delegate listener. Each touch event goes first to the
 * GestureDetector and then, while the scroll detector is active or enabled, to the scroll
 * detector. Both report back to this object, which acts as their listener. The showPressed flag
 * tells the single-tap-up callback whether onShowPress fired for the current press.
 */
package com.garrira.android.common.widget.gesture;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDispatcher extends GestureListener {

    protected ScrollDetector scrollDetector;
    protected GestureDetector gestureDetector;

    public GestureDispatcher(Context context, GestureListener delegate) {
        // Below API 5 the detector does single-pointer scrolling only; API 5 to 7 adds
        // active-pointer tracking; API 8 and up also adds pinch scaling.
        int api = android.os.Build.VERSION.SDK_INT;
        if (api < Build.VERSION_CODES.ECLAIR) {
            scrollDetector = new ScrollDetector(context);
        } else if (api < Build.VERSION_CODES.FROYO) {
            scrollDetector = new PointerScrollDetector(context);
        } else { // api>=Build.VERSION_CODES.FROYO
            scrollDetector = new ScaleScrollDetector(context);
        }
        this.delegate = delegate;
        // The detectors call back into this object, which relays each callback to the delegate.
        scrollDetector.setListener(this);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setActive(boolean active) {
        scrollDetector.setActive(active);
    }

    public void setEnabled(boolean enabled) {
        scrollDetector.setEnabled(enabled);
    }

    protected GestureListener delegate;

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (scrollDetector.isActive() || scrollDetector.isEnabled()) {
            // The scroll detector call is written first, so it runs even when the GestureDetector
            // has already handled the event.
            handled = scrollDetector.onTouchEvent(event) || handled;
        }
        return handled;
    }

    /**
     * Set by onShowPress and cleared by onDown and onSingleTapConfirmed, so it describes only the
     * current press.
     */
    boolean showPressed = false;

    @Override
    public void onScroll2(float x, float y, float distanceX, float distanceY) {
        if (delegate != null) {
            delegate.onScroll2(x, y, distanceX, distanceY);
        }
    }

    @Override
    public void onFling2(float x, float y, float velocityX, float velocityY) {
        if (delegate != null) {
            delegate.onFling2(x, y, velocityX, velocityY);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (delegate != null) {
            delegate.onScale(scaleFactor, focusX, focusY);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Without a delegate, this falls back to this object's own onSingleTapUp2.
        return delegate == null ? onSingleTapUp2(e, showPressed) : delegate.onSingleTapUp2(e, showPressed);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (delegate != null) {
            delegate.onLongPress(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return delegate == null ? false : delegate.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return delegate == null ? false : delegate.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        showPressed = true;
        if (delegate != null) {
            delegate.onShowPress(e);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Clearing the flag at each down starts every press fresh, before onShowPress may set it.
        showPressed = false;
        return delegate != null ? delegate.onDown(e) : false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return delegate == null ? false : delegate.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return delegate == null ? false : delegate.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent e) {
        showPressed = false;
        return delegate != null ? delegate.onSingleTapConfirmed(e) : false;
    }
}
