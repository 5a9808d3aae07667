/*
 * A LinearLayout that, while needInterceptEvent is true, takes every touch gesture away from its
 * children and swallows BACK key presses that reach its onKeyDown. When the flag is false, which
 * is the default, both go through LinearLayout's normal handling.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLockLinearLayout extends LinearLayout {

    private boolean needInterceptEvent;

    public GestureLockLinearLayout(Context context) {
        super(context);
    }

    public GestureLockLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the rest of each gesture to this layout's own onTouchEvent instead of
        // to the child under the finger.
        return needInterceptEvent ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && needInterceptEvent) ? true : super.onKeyDown(keyCode, event);
    }

    public void setNeedInterceptEvent(boolean needInterceptEvent) {
        this.needInterceptEvent = needInterceptEvent;
    }
}
