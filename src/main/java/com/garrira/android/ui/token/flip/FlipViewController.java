package com.garrira.android.ui.token.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one item of an adapter, like one card of a flip clock: setAdapter(adapter, index) shows
 * that item, and a downward drag flips the card to item 0 with a turn about the horizontal axis.
 */
public class FlipViewController extends FrameLayout {

    private static final long FLIP_DURATION = 300L;

    private Adapter adapter;
    private int initialIndex;
    private int shownIndex = -1;
    private float downY;
    private boolean paused;

    public FlipViewController(Context context) {
        super(context);
    }

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter, int index) {
        this.adapter = adapter;
        this.initialIndex = index;
        show(index, false);
    }

    /** Shows the item given with the adapter again. */
    public void reset() {
        show(initialIndex, false);
    }

    public void onResume() {
        paused = false;
    }

    /** Ends a running flip at once; flips while paused show without the turn. */
    public void onPause() {
        paused = true;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.animate().cancel();
            child.setRotationX(0f);
        }
    }

    private void show(int index, boolean animate) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        View recycled = getChildCount() > 0 ? getChildAt(0) : null;
        View view = adapter.getView(index, null, this);
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shownIndex = index;
        if (animate && !paused && recycled != null) {
            view.setRotationX(-90f);
            view.animate().rotationX(0f).setDuration(FLIP_DURATION).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (event.getY() - downY > getTouchSlop() && shownIndex != 0) {
                    show(0, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float getTouchSlop() {
        return android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
