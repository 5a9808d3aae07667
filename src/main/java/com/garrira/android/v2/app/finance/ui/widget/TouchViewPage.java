/*
 * A ViewPager whose touch interception can be taken over by an external OnTouchListener or
 * switched off with a flag.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

public class TouchViewPage extends ViewPager {

    Scroller scroller = null;
    Scroller backupScroller = null;


    public TouchViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to true; when false, the pager no longer intercepts touches from its children.
     */
    private boolean scrollerEnabled = true;

    public boolean isScrollerEnabled() {
        return scrollerEnabled;
    }

    public void setScrollerAble(boolean enable) {
        scrollerEnabled = enable;
    }

    public OnTouchListener topTouchListener = null;

    /**
     * The top listener is asked first, and if it returns true the pager's own logic is skipped.
     * Otherwise ViewPager intercepts only when enabled. Exceptions thrown by ViewPager's
     * interception are printed and treated as no interception. Touches delivered straight to the
     * pager are not affected by the flag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (topTouchListener != null)
            result = topTouchListener.onTouch(this, ev);
        if (!result && isScrollerEnabled()) {
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return result;
    }


    public void setTopTouchListener(OnTouchListener topTouchListener) {
        this.topTouchListener = topTouchListener;
    }
}
