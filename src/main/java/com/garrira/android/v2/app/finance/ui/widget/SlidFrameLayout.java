/*
 * Hosts exactly one child that can be scrolled vertically by code. When fillViewport is on, the
 * child is stretched to at least this layout's own height plus scrollRange, which leaves that many
 * pixels to scroll. smoothScrollBy animates through an OverScroller that computeScroll advances
 * frame by frame, but calls arriving within 250 ms of the previous one jump directly. Every scroll
 * change is forwarded to an optional ScrollListener.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class SlidFrameLayout extends FrameLayout {

    /**
     * Receives every onScrollChanged call, whether it comes from an animation or from a direct
     * scrollBy.
     */
    ScrollListener scrollListener;
    public static interface ScrollListener{
        public void onScrollChanged3(int l, int t, int oldl, int oldt);
    }

    public SlidFrameLayout(Context context) {
        super(context);
        init(context);
    }
    public SlidFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SlidFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        scroller = new OverScroller(context);
    }
    private int scrollRange = -1;
    /**
     * Negative values and unchanged values are ignored. forceLayout only marks the view, so the
     * new range takes effect on the next layout pass.
     */
    public void setSliderange(int r)
    {
        if(r >= 0 && scrollRange != r)
        {
            scrollRange = r;
            forceLayout();
        }
    }
    public int getScrollRange()
    {
        return scrollRange;
    }
    /**
     * When true (the default), onMeasure stretches a short child to create the scroll range.
     */
    private boolean fillViewport = true;
    public void setFillViewport(boolean can)
    {
        if(fillViewport != can)
        {
            fillViewport = can;
            forceLayout();
        }
    }


    /**
     * All four addView overloads reject a second child, because onMeasure and smoothScrollBy only
     * ever look at child 0.
     */
    @Override
    public void addView(View child) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("SlidFrameLayout can host only one direct child");
        }
        super.addView(child);
    }
    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("SlidFrameLayout can host only one direct child");
        }

        super.addView(child, index);
    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("SlidFrameLayout can host only one direct child");
        }

        super.addView(child, params);
    }
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("SlidFrameLayout can host only one direct child");
        }

        super.addView(child, index, params);
    }

    /**
     * After the normal measure, a child shorter than this layout's height plus scrollRange is
     * measured again to exactly that size minus vertical padding. For example, a height of 800,
     * range 200, no padding and a child of 600 gives a child of exactly 1000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!fillViewport) {
            return;
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An unspecified height mode gives no real height to extend, so the child keeps its
        // natural size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }

        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            final int height = getMeasuredHeight();
            final int neetHeight = height + scrollRange;
            if (child.getMeasuredHeight() < neetHeight) {
                final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // The width keeps the child's own layout width, resolved against this layout's
                // spec minus horizontal padding.
                final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(neetHeight
                        - (getPaddingBottom() + getPaddingTop()), MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    private OverScroller scroller;
    /**
     * Stays 0, so smoothScrollTo always passes a duration of 0 and the scroller's default duration
     * is used.
     */
    private int scrollDuration = 0;
    /**
     * Time of the previous smoothScrollBy call, used to tell isolated calls from rapid successive
     * ones.
     */
    private long lastScrollTime;
    private Rect tempRect = new Rect();

    public void stopScroll() {
        if (!scroller.isFinished())
            scroller.abortAnimation();
    }

    public boolean isScrollFinished()
    {
        return scroller.isFinished();
    }
    public final void smoothScrollBy(int dx, int dy, int duration) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        // More than 250 ms since the last call gives a clamped vertical animation in which dx is
        // not used. Quicker calls take the else branch.
        long duration1 = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;
        if (duration1 > 250) {
            final int height = getHeight() - getPaddingBottom() - getPaddingTop();
            final int bottom = getChildAt(0).getHeight();
            // Clamps the target to the scrollable range. With a viewport of 800 and a child of
            // 1000, maxY is 200; from scrollY 150 a dy of 100 becomes 50.
            final int maxY = Math.max(0, bottom - height);
            final int scrollY = getScrollY();

            dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
            // A duration of zero or less uses OverScroller's default duration.
            if (duration > 0) {
                scroller.startScroll(getScrollX(), scrollY, 0, dy, duration);
            } else {
                scroller.startScroll(getScrollX(), scrollY, 0, dy);
            }

            // Schedules computeScroll for the next frame, which starts stepping the animation.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Turns an absolute target into deltas from the current scroll position.
     */
    public final void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - getScrollX(), y - getScrollY(), scrollDuration);
    }

    /**
     * Each frame applies the scroller's current position and requests another frame until
     * computeScrollOffset reports that the animation has finished.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrollChanged3(l,t,oldl,oldt);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener  = listener;
    }
}
