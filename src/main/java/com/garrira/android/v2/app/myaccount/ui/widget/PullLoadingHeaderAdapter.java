/*
 * Adapts LoadingLayout's refresh lifecycle to a PullLoadingHead: the pull-to-refresh, refreshing
 * and reset states are forwarded to it, while pull progress, release-to-refresh and the drawable
 * hooks do nothing. getContentSize reports the contentSize field.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.graphics.drawable.Drawable;

import com.garrira.android.ui.pullableview.layout.LoadingLayout;

public class PullLoadingHeaderAdapter extends LoadingLayout {
    private int contentSize;
    private PullLoadingHead pullLoadingHead;

    /**
     * Must be called before the layout reaches any forwarded state, because those overrides call
     * pullLoadingHead without a null check.
     */
    public void setPullLoadingHead(PullLoadingHead pullLoadingHead) {
        this.pullLoadingHead = pullLoadingHead;
    }

    @Override
    protected int getDefaultDrawableResId() {
        // Zero means no default drawable resource.
        return 0;
    }

    @Override
    protected void setLoadingDrawable(Drawable imageDrawable) {

    }

    @Override
    protected void onPull(float scaleOfLayout) {

    }

    @Override
    protected void onPullToRefresh() {
        pullLoadingHead.onPullToRefresh();
    }

    @Override
    protected void onRefreshing() {
        pullLoadingHead.onRefreshing();
    }

    @Override
    protected void onReleaseToRefresh() {

    }

    @Override
    protected void onReset() {
        pullLoadingHead.onReset();
    }

    @Override
    public int getContentSize() {
        return contentSize;
    }

    protected PullLoadingHeaderAdapter() {
        super(null, null, null, null);
    }
}
