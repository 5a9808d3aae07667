/*
 * Header for a pull-to-refresh list: an avatar with a progress ring around it, plus a rotating
 * circle while refreshing. Once setPullBody registers this view on the pull body's view tree, each
 * scroll there recomputes the avatar's bounds and feeds them, with the body's scroll offsets, to
 * the ring. The three state methods switch which of the ring and the circle is visible, and clicks
 * go to the avatar.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.zalderel.quote.view.CircleImageView;
import com.garrira.android.ui.pullableview.PullToRefreshBase;

public class PullLoadingHead extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {

    private final Animation rotateAnimation;

    private CircleImageView avatarView;
    private OnClickListener clickListener;
    private ProgressBarAccount progressBar;

    private int progressWidth = 3;
    private ImageView circleView;
    private ImageView rankView;

    private PullToRefreshBase pullBody;

    public PullLoadingHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_pull_head, this);
        avatarView = (CircleImageView) findViewById(R.id.pull_loading_head_avatar);
        progressBar = (ProgressBarAccount) findViewById(R.id.pull_loading_head_progress_bar);
        circleView = (ImageView) findViewById(R.id.pull_loading_head_circle);
        rankView = (ImageView) findViewById(R.id.pull_loading_head_rank);
        // The rotation is loaded once and reused; the linear interpolator keeps its speed
        // constant.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Same dimension as the ring's stroke width, used by insetBounds.
        progressWidth = context.getResources().getDimensionPixelSize(R.dimen.pull_heading_progress_width);
    }

    public PullLoadingHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * onScrollChanged reads pullBody and is registered only here, so scroll tracking starts once
     * this is called.
     */
    public void setPullBody(PullToRefreshBase pullBody) {
        this.pullBody = pullBody;
        pullBody.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public void onPullToRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        // Detaches the rotation started in onRefreshing before hiding the circle.
        circleView.clearAnimation();
        circleView.setVisibility(View.GONE);
    }

    public void onRefreshing() {
        circleView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Raised above the other children of its parent so the spinner draws over them.
        circleView.bringToFront();
        circleView.startAnimation(rotateAnimation);
    }

    public void onReset() {
        progressBar.setVisibility(View.GONE);
        circleView.setVisibility(View.GONE);
        circleView.clearAnimation();
    }

    @Override
    public void onScrollChanged() {
        Rect coord = insetBounds(avatarView);
        RectF rect = new RectF(coord);
        // The body's vertical scroll is the value that sets the ring's sweep; the horizontal
        // scroll fills the ring's scroolY slot.
        progressBar.updateProgress(rect, pullBody.getScrollX(), pullBody.getScrollY());
    }

    /**
     * Shrinks the avatar's frame by half the stroke width on each side, because a stroke is
     * centered on its path. For example, avatar bounds 10,10,110,110 with width 6 give
     * 13,13,107,107.
     */
    private Rect insetBounds(View avatarView) {
        Rect rect = new Rect();
        rect.left = avatarView.getLeft() + progressWidth / 2;
        rect.bottom = avatarView.getBottom() - progressWidth / 2;
        rect.right = avatarView.getRight() - progressWidth / 2;
        rect.top = avatarView.getTop() + progressWidth / 2;
        return rect;
    }

    /**
     * Only the avatar gets the listener; the layout itself is not made clickable, and the listener
     * is also kept in clickListener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        avatarView.setOnClickListener(listener);
    }

}
