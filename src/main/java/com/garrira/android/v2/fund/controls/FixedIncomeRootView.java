/*
 * A FrameLayout whose touch interception is offered first to an optional top listener. When that
 * listener is absent or returns false, interception falls back to the FrameLayout default, but
 * only while scrollerAble is true. Any exception from the default is printed and counted as not
 * intercepted.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FixedIncomeRootView extends FrameLayout {

    private boolean scrollerAble = true;
    /**
     * Both this public field and setTopTouchListener set the same listener.
     */
    public OnTouchListener topTouchListener = null;

    public FixedIncomeRootView(Context context) {
        super(context);
    }

    public FixedIncomeRootView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FixedIncomeRootView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public boolean isScrollerAble() {
        return scrollerAble;
    }

    public void setScrollerAble(boolean scrollerAble) {
        this.scrollerAble = scrollerAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (this.topTouchListener != null) {
            handled = this.topTouchListener.onTouch(this, ev);
        }
        if (!handled && isScrollerAble()) {
            try {
                handled = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    public void setTopTouchListener(OnTouchListener topTouchListener) {
        this.topTouchListener = topTouchListener;
    }
}
