package com.garrira.android.v2.app.common.analytics;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a view inside a scrolling container for exposure tracking: on every scroll its state
 * becomes STATE_VISIBLE or STATE_HIDDEN, and onScrollUpdated runs while it is visible.
 */
public abstract class ListScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public static final int STATE_DETACHED = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_VISIBLE = 2;

    private View target;
    private View container;
    private int state = STATE_DETACHED;

    /** Watches target (the item at position, which names it to the caller) inside container, and checks it at once. */
    public void attach(int position, View target, View container) {
        this.target = target;
        this.container = container;
        onScrollChanged();
    }

    public int getState() {
        return state;
    }

    @Override
    public void onScrollChanged() {
        if (target == null || container == null) {
            return;
        }
        Rect visible = new Rect();
        state = target.isShown() && target.getLocalVisibleRect(visible) ? STATE_VISIBLE : STATE_HIDDEN;
        if (state == STATE_VISIBLE) {
            onScrollUpdated();
        }
    }

    public abstract void onScrollUpdated();
}
