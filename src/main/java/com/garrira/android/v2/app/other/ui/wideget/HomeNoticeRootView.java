/*
 * Relative layout that claims every touch reaching it, so a touch no child handles ends here
 * instead of passing to views behind it; key handling stays the default.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class HomeNoticeRootView extends RelativeLayout {
    public HomeNoticeRootView(Context context) {
        super(context);
    }

    public HomeNoticeRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeNoticeRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true also makes this view receive the rest of each gesture after its down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume all touch events
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
