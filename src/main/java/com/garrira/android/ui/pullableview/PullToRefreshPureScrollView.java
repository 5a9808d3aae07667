/*
 * Pull-to-refresh wrapper around a plain ScrollView. createScrollView picks a ScrollView subclass
 * by API level: on API 9 and above, one that also reports over-scroll through OverScrollHelper;
 * below that, one without it. Both subclasses pass every scroll change to the
 * ScrollChangedListener set by setScrollListener. The two readiness checks compare the scroll
 * offset against the single child's height.
 */
package com.garrira.android.ui.pullableview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshPureScrollView extends PullToRefreshBase<ScrollView> {

    /**
     * Optional; while null, scroll changes are not forwarded.
     */
    private ScrollChangedListener mScrollListener;

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public PullToRefreshPureScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollChangedListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    protected ScrollView createScrollView(final Context context, final AttributeSet attrs) {
        final ScrollView scrollView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView = new OverScrollScrollView(context, attrs);
        } else {
            scrollView = new LegacyScrollView(context, attrs);
        }

        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready to pull from the start only when scrolled to the very top.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // Compares against this wrapper's height, not the ScrollView's: a 1200 px child in an
            // 800 px wrapper is ready once scrollY reaches 400, and with no child it is never
            // ready.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

    public final class LegacyScrollView extends ScrollView {

        public LegacyScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mScrollListener != null) {
                mScrollListener.onScrollChanged2(l, t, oldl, oldt);
            }
        }
    }

    /**
     * overScrollBy is a View method from API 9, hence the target annotation and the version check
     * in createScrollView.
     */
    @TargetApi(9)
    public final class OverScrollScrollView extends ScrollView {

        public OverScrollScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {

            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Runs after the base class has applied the scroll, passing the scrollable range
            // computed below.
            OverScrollHelper.onOverScroll(PullToRefreshPureScrollView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);

            return returnValue;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mScrollListener != null) {
                mScrollListener.onScrollChanged2(l, t, oldl, oldt);
            }
        }

        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The range is the child height minus the padded inner height, floored at 0: a
                // 1500 px child in an 800 px view with 20 px top and bottom padding gives 740.
                scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }
    }

    /**
     * Callers implement this to observe scrolls; the arguments are the new and old horizontal and
     * vertical offsets.
     */
    public static interface ScrollChangedListener {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
