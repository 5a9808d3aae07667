package jv.vendor.pullableview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.internal.LoadingLayout;

import jv.util.SizeUtility;

/**
 * Pull-to-refresh around a ScrollView that fills its viewport; views added to it go into the
 * ScrollView. Like JVPullToRefreshWebView, loading more at the end is gated by
 * isMoreHistoryContent and isPullUpRefreshing.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public boolean isMoreHistoryContent = true;
    public boolean isPullUpRefreshing;

    public PullToRefreshScrollView(Context context) {
        super(context);
        mHeaderLayout = new LoadingLayout(context, PullFrom.PULL_FROM_START, ScrollDirection.VERTICAL, null);
        mFooterLayout = new LoadingLayout(context, PullFrom.PULL_FROM_END, ScrollDirection.VERTICAL, null);
        mFooterLayout.setVisibility(View.GONE);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView != null && child != mRefreshableView) {
            mRefreshableView.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (mRefreshableView.getScrollY() == 0) {
            isMoreHistoryContent = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = mRefreshableView.getChildAt(0);
        return child != null && mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }

    /** True when a scroll to y comes within 200dp of the end while more content may be loaded. */
    public boolean isReadyTriggerPullEnd(int y) {
        View child = mRefreshableView.getChildAt(0);
        if (y == 0 || !isMoreHistoryContent || isPullUpRefreshing || child == null) {
            return false;
        }
        return y + SizeUtility.dip2px(getContext(), 200.0F) >= child.getHeight() - mRefreshableView.getHeight();
    }

    public void pullUpRefreshing() {
        isPullUpRefreshing = true;
    }

    /** Lets loading at the end start again 800 ms later; call on a thread with a Looper. */
    public void resetPullUpRefreshing() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPullUpRefreshing = false;
            }
        }, 800);
    }

    public void noMoreHistoryContent() {
        isMoreHistoryContent = false;
    }

    public void hasMoreHistoryContent() {
        isMoreHistoryContent = true;
    }
}
