/*
 * Supplies a FrameLayout as the refreshable view and answers the base class's edge tests from a
 * target view. It forwards the base class's hooks to two optional listeners.
 * PullableScrollListener sees each drag step before the content moves, and PullListener hears when
 * a pull starts, when a refresh comes from either edge and when the group returns to rest.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a FrameLayout that callers fill. A pull may start when the target scroll
 * view (or else the first child) is at its edge; a {@link Pullable} child decides for itself.
 */
public class PullableViewGroup extends PullToRefreshBase<FrameLayout> {

    /**
     * When this is null, the first child of the frame is the target.
     */
    private View mTargetScrollView;
    /**
     * Blocks new pulls from both edges, but a pull already under way is not stopped, since
     * readiness is only checked when a drag starts.
     */
    private boolean mDisallowRefresh;
    private PullListener mPullListener;
    private PullableScrollListener mScrollListener;

    public PullableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the base constructor before this class's fields are set, so it only creates
        // the frame.
        return new FrameLayout(context);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    public void setTargetScrollView(View targetScrollView) {
        mTargetScrollView = targetScrollView;
    }

    public void setDisallowRefresh(boolean disallowRefresh) {
        mDisallowRefresh = disallowRefresh;
    }

    public void setmPullListener(PullListener pullListener) {
        mPullListener = pullListener;
    }

    public void setRewriteScrollToListener(PullableScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    private View target() {
        if (mTargetScrollView != null) {
            return mTargetScrollView;
        }
        return mRefreshableView.getChildCount() > 0 ? mRefreshableView.getChildAt(0) : null;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View target = target();
        if (mDisallowRefresh) {
            return false;
        }
        if (target instanceof Pullable) {
            return ((Pullable) target).canPullDown();
        }
        // A missing target, as with an empty frame, counts as ready. Otherwise the group is ready
        // when the target cannot scroll any further up (-1 tests upward).
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View target = target();
        if (mDisallowRefresh) {
            return false;
        }
        if (target instanceof Pullable) {
            return ((Pullable) target).canPullUp();
        }
        // The same test toward the bottom: 1 asks whether the target can still scroll down.
        return target == null || !target.canScrollVertically(1);
    }

    @Override
    protected int onPtrPullDelta(int deltaY) {
        // The listener's return value is the part the group moves, so returning 0 keeps the
        // content still for that step.
        return mScrollListener == null ? deltaY : mScrollListener.onPullableScroll(this, deltaY);
    }

    @Override
    protected void onPtrPullStarted() {
        if (mPullListener != null) {
            mPullListener.onPullStarted();
        }
    }

    @Override
    protected void onPtrRefreshing() {
        if (mPullListener != null) {
            // Picks the callback by the edge of the pull that armed the refresh.
            if (getCurrentMode() == PullFrom.PULL_FROM_START) {
                mPullListener.onPullDownRefresh();
            } else {
                mPullListener.onPullUpLoad();
            }
        }
    }

    @Override
    protected void onPtrReset() {
        // Runs on every return to rest, including a pull released short of the trigger and a call
        // to onRefreshComplete.
        if (mPullListener != null) {
            mPullListener.onPullFinished();
        }
    }

    /** Told when a pull starts, when it refreshes from either edge and when the group is at rest again. */
    public interface PullListener {
        /**
         * The default forwards to onPullStart, so a listener may override either one, but
         * overriding this one bypasses onPullStart. onPullFinished and onPullEnd pair up the same
         * way.
         */
        default void onPullStarted() {
            onPullStart();
        }

        default void onPullFinished() {
            onPullEnd();
        }

        default void onPullStart() {
        }

        default void onPullEnd() {
        }

        default void onPullDownRefresh() {
        }

        default void onPullUpLoad() {
        }
    }

    /** Sees each drag step first (deltaY < 0 pulls down) and returns the part the group still moves. */
    public interface PullableScrollListener {
        int onPullableScroll(PullableViewGroup v, int deltaY);
    }
}
