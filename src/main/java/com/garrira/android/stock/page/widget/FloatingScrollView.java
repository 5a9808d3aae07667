/*
 * A ScrollView that reports each scroll change to one optional listener, after the platform has
 * handled it. Once the content has been scrolled down from the top, it also stops ancestors from
 * taking its touch events.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FloatingScrollView extends ScrollView {

    private OnScrollChangedListener scrollListener;

    public FloatingScrollView(Context context) {
        super(context);
    }

    public FloatingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is kept at a time, and setting a new one replaces the old one.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * 已滚动时禁止父布局拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // At scroll position 0 the parent may still intercept, so a pull-down from the top can
        // reach the enclosing layout. Below the top, the request blocks interception for the rest
        // of the current gesture.
        if (getScrollY() > 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(ev);
    }

}
