/*
 * Makes the scroll detector follow one chosen pointer in multi-touch input. It remembers the
 * active pointer id and hands off to another pointer when that one lifts. Before each event it
 * points pointerIndex at the active pointer, so the base class's coordinate reads use that
 * pointer. Processing happens only while active.
 */
package com.garrira.android.common.widget.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class PointerScrollDetector extends ScrollDetector {
    private int activePointerId = -1;
    public PointerScrollDetector(Context context) {
        super(context);
    }

    /**
     * If pointerIndex is invalid, such as -1 from findPointerIndex, the indexed read throws and
     * the primary pointer's coordinates are used instead.
     */
    @Override
    float getPointerX(MotionEvent event) {
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    float getPointerY(MotionEvent event) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    int pointerIndex = 0;
    /**
     * Extracts the pointer index packed into the action. For action 0x0106, a pointer-up of index
     * 1, masking with 0xff00 and shifting by 8 gives 1. Below API 11 the older ID constants are
     * used; they carry the same mask and shift.
     */
    public static int getActionPointerIndex(int action)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> (MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        } else {
            return (action & MotionEvent.ACTION_POINTER_ID_MASK) >> (MotionEvent.ACTION_POINTER_ID_SHIFT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (active) {
            final int action = event.getAction();
            // Only the masked action is used here. The base class compares the raw action, so
            // pointer-down and pointer-up events fall through its switch.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = getActionPointerIndex(action);
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        downX = event.getX(newPointerIndex);
                        downY = event.getY(newPointerIndex);
                    }
                }
                break;
            }
            // With no active pointer, id 0 is looked up. findPointerIndex returns -1 when the id
            // is absent, and the coordinate getters then fall back to the primary pointer.
            pointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            handled = true;
            try {
                handled = super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // The event still counts as handled
            }
        }
        return handled;
    }
}
