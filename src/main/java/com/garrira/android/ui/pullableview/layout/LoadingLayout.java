package com.garrira.android.ui.pullableview.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.garrira.android.ui.pullableview.PullToRefreshBase.PullFrom;
import com.garrira.android.ui.pullableview.PullToRefreshBase.ScrollDirection;

/**
 * The layout a pull uncovers at one edge of a PullToRefreshBase. The pull view drives it through
 * the public state methods; an implementation shows each state through the hooks.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final PullFrom mMode;
    protected final ScrollDirection mScrollDirection;

    public LoadingLayout(Context context, PullFrom mode, ScrollDirection scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
    }

    /** @param scaleOfLayout pulled distance over the distance that arms a refresh */
    public final void pull(float scaleOfLayout) {
        onPull(scaleOfLayout);
    }

    public final void pullToRefresh() {
        onPullToRefresh();
    }

    public final void releaseToRefresh() {
        onReleaseToRefresh();
    }

    public final void refreshing() {
        onRefreshing();
    }

    public final void reset() {
        onReset();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void setLoadingDrawable(Drawable imageDrawable);

    protected abstract void onPull(float scaleOfLayout);

    protected abstract void onPullToRefresh();

    protected abstract void onRefreshing();

    protected abstract void onReleaseToRefresh();

    protected abstract void onReset();

    /** The pull distance, in pixels, that arms a refresh; 0 while not measured. */
    public abstract int getContentSize();
}
