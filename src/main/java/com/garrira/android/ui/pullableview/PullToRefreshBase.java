/*
 * Lays the refreshable view out as its single child and moves it with scrollTo, while the loading
 * layouts, which hosts place behind it, stay put. Touches go through onInterceptTouchEvent, which
 * decides that a pull has begun once the finger passes the touch slop at an edge the subclass
 * reports ready. They then go to onTouchEvent, which feeds each step through onPtrPullDelta to
 * pullBy, and pullBy updates the offset and the state. setState alone changes mState, drives the
 * current edge's loading layout and calls the subclass hooks.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.garrira.android.ui.pullableview.loading.LoadingLayout;

/**
 * A vertical pull-to-refresh wrapper around one refreshable view. A pull moves the content away
 * from the edge and uncovers the header (or footer) loading layout lying behind it; releasing past
 * the layout's size starts a refresh, which lasts until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    /** Content moves one pixel for every two the finger moves. */
    private static final float FRICTION = 2.0f;
    /** Pull distance that arms a refresh while a loading layout has not been measured yet. */
    private static final int DEFAULT_TRIGGER_DP = 60;
    /**
     * These are the bundle keys for the saved mode and the parent's own saved state, so subclasses
     * that add to the same bundle must use other keys.
     */
    private static final String STATE_MODE = "ptr_mode";
    private static final String STATE_SUPER = "ptr_super";

    /**
     * The states are listed in the order a pull progresses through them; mState starts at rest and
     * only setState writes it.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Public for hosts; the constructor sets it once from createRefreshableView.
     */
    public V mRefreshableView;
    /** Public: hosts put the loading layouts into their own layout and resize their views. */
    public LoadingLayout mHeaderLayout;
    public LoadingLayout mFooterLayout;

    /**
     * mMode is the set of edges allowed; mCurrentMode is the single edge chosen by startDrag, and
     * it decides which loading layout setState drives.
     */
    private PullFrom mMode = PullFrom.PULL_FROM_START;
    private PullFrom mCurrentMode = PullFrom.PULL_FROM_START;
    private OnRefreshListener<V> mOnRefreshListener;
    private int mState = STATE_RESET;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    /**
     * mPullDistance keeps the fractional offset so that halved steps add up exactly, and
     * mPullOffset is that value rounded for scrollTo. Both are negative for a pull from the start
     * and positive for one from the end.
     */
    private int mPullOffset;
    private float mPullDistance;
    /**
     * A move must carry the finger more than this far from the down point before it counts as a
     * pull.
     */
    private final int mTouchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createRefreshableView runs inside this constructor, before a subclass's own fields are
        // initialised, so an implementation must not rely on them.
        mRefreshableView = (V) createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public abstract ScrollDirection getPullToRefreshScrollDirection();

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Subclasses add their own state to the bundle that this view saves. */
    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    /**
     * Runs after the mode and the parent's state have been restored.
     */
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Called when a pull starts, when a refresh starts, and when the view is back at rest. */
    protected void onPtrPullStarted() {
    }

    protected void onPtrRefreshing() {
    }

    protected void onPtrReset() {
    }

    /** Lets a subclass take part of each drag step (deltaY < 0 pulls down); returns what is left. */
    protected int onPtrPullDelta(int deltaY) {
        return deltaY;
    }

    public final V getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(PullFrom mode) {
        mMode = mode;
    }

    public final PullFrom getMode() {
        return mMode;
    }

    /** The edge of the pull in progress or of the last one. */
    public final PullFrom getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<V> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    public final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public final void setHeaderLoadingLayout(LoadingLayout layout) {
        mHeaderLayout = layout;
    }

    public final void setFooterLoadingLayout(LoadingLayout layout) {
        mFooterLayout = layout;
    }

    /**
     * Ends a refresh, or any pull state, by resetting: the content goes back to offset 0, both
     * layouts are reset and onPtrReset is called.
     */
    public final void onRefreshComplete() {
        if (mState != STATE_RESET) {
            setState(STATE_RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the view is disabled or refreshing, no new pull can start, and returning false
        // leaves the gesture to the children.
        if (mMode == PullFrom.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point, used for the slop test, and the last point, used for step
                // sizes, both begin at the down position.
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved down. For example, with a 24px slop, a move
                // to 30px below the down point starts a pull from the start edge if the mode
                // allows it and isReadyForPullStart reports the content at its top.
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    startDrag(PullFrom.PULL_FROM_START, event.getY());
                } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    startDrag(PullFrom.PULL_FROM_END, event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Once a drag has begun this returns true, which takes the rest of the gesture away from
        // the children and into onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == PullFrom.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no child took the down, and returning true keeps the
                // gesture here so that later moves can still start a pull.
                mInitialY = mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Reuses the intercept test to decide whether this move begins a pull.
                    onInterceptTouchEvent(event);
                }
                if (mIsBeingDragged) {
                    // A finger moving down gives a negative deltaY, which is a pull toward the
                    // start edge.
                    int deltaY = Math.round(mLastY - event.getY());
                    pullBy(onPtrPullDelta(deltaY));
                    // mLastY moves by the rounded step rather than to the event's y, so the
                    // rounding remainder carries over: from 100 to 103.4 the step is -3 and mLastY
                    // becomes 103. It advances by the whole step even when onPtrPullDelta kept
                    // part of it.
                    mLastY -= deltaY;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Released past the trigger with a listener set, the view refreshes. Released
                    // short of the trigger, or with no listener set, it goes back to rest.
                    if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(STATE_REFRESHING);
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Clears the offsets so that every pull counts from zero, and fixes which edge, and so which
     * loading layout, this pull uses.
     */
    private void startDrag(PullFrom from, float y) {
        mIsBeingDragged = true;
        mCurrentMode = from;
        mLastY = y;
        mPullOffset = 0;
        mPullDistance = 0;
        onPtrPullStarted();
    }

    /** Moves the content by deltaY finger pixels, never past the edge the pull started from. */
    private void pullBy(int deltaY) {
        float moved = deltaY / FRICTION;
        boolean fromStart = mCurrentMode == PullFrom.PULL_FROM_START;
        // Clamping at zero keeps a pull from crossing to the other side: pushing back past the
        // start leaves the content at rest instead of scrolling it the other way.
        mPullDistance = fromStart ? Math.min(0, mPullDistance + moved) : Math.max(0, mPullDistance + moved);
        mPullOffset = Math.round(mPullDistance);
        scrollTo(0, mPullOffset);
        LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
        int trigger = triggerSize(layout);
        if (layout != null) {
            layout.pull(Math.abs(mPullOffset) / (float) trigger);
        }
        // Example: with a 180px trigger, a finger that moves 400px down gives steps summing to
        // -400, so the content moves -200. Since 200 is at least 180, the refresh is armed, and
        // the layout gets 200/180, about 1.11.
        setState(Math.abs(mPullOffset) >= trigger ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
    }

    private int triggerSize(LoadingLayout layout) {
        int size = layout == null ? 0 : layout.getContentSize();
        // A layout that is missing or not yet measured (height 0) falls back to 60dp, which is
        // 180px at density 3; this also keeps the division in pullBy from being by zero.
        return size > 0 ? size : Math.round(DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private void setState(int state) {
        // Repeated states are ignored, so pullBy can call this on every step while the layouts and
        // hooks hear only the changes.
        if (mState == state) {
            return;
        }
        mState = state;
        // The layout follows mCurrentMode, so it belongs to the edge of the latest pull.
        LoadingLayout layout = mCurrentMode == PullFrom.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                if (layout != null) layout.pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (layout != null) layout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                // The content stays pulled just far enough to keep the loading layout in view.
                int size = triggerSize(layout);
                // A negative scroll holds the content down for the header, and a positive one
                // holds it up for the footer.
                scrollTo(0, mCurrentMode == PullFrom.PULL_FROM_START ? -size : size);
                if (layout != null) layout.refreshing();
                onPtrRefreshing();
                break;
            default:
                // Rest resets both layouts, not just the current one, and clears the offset;
                // startDrag clears mPullDistance later.
                mPullOffset = 0;
                scrollTo(0, 0);
                if (mHeaderLayout != null) mHeaderLayout.reset();
                if (mFooterLayout != null) mFooterLayout.reset();
                onPtrReset();
                break;
        }
    }

    /** Shows a fling's overscroll past an edge as a bounce of the content (see OverScrollHelper). */
    final void setOverScroll(int offset) {
        // Works only at rest and without a drag, so a fling bounce never moves content that a pull
        // or a refresh is holding.
        if (mState == STATE_RESET && !mIsBeingDragged) {
            scrollTo(0, offset);
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The subclass hook writes first, and then the mode and the parent's state are added.
        onPtrSaveInstanceState(bundle);
        // The mode is stored by its ordinal, so reordering PullFrom would change what a saved
        // state restores to.
        bundle.putInt(STATE_MODE, mMode.ordinal());
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        mMode = PullFrom.values()[bundle.getInt(STATE_MODE)];
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
        onPtrRestoreInstanceState(bundle);
    }

    public enum PullFrom {
        PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED;

        /**
         * BOTH allows each edge; DISABLED allows neither and also stops the touch handlers before
         * any test runs.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum ScrollDirection {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Makes the loading layouts that the pull-to-refresh containers put behind their content. */
    public static class RefreshOptions {

        /**
         * Returns a new options object on each call, and that object keeps no state.
         */
        public static RefreshOptions defaults() {
            return new RefreshOptions();
        }

        public LoadingLayout createLoadingLayout(Context context, PullFrom pullFrom, ScrollDirection scrollDirection,
                TypedArray attrs) {
            // Always builds the concrete loading layout of the loading package, whatever the mode.
            return new LoadingLayout(context, pullFrom, scrollDirection, attrs);
        }
    }
}
