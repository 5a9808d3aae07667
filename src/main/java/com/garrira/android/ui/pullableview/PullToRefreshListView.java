/*
 * Pull-to-refresh wrapper around a PinnedHeaderListView that uses the list's own scroll callbacks
 * to decide when a pull may begin. setupListView builds the list and registers this object as its
 * scroll and touch listener. onScroll keeps mAtTopScroll current, and both isReadyForPullStart and
 * onTouch read it, so while the list is not at its top position touches go straight to the list.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrira.android.component.R;
import com.garrira.android.util.Logger;

import garrira.android.widget.PinnedHeaderListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements View.OnTouchListener,
        AbsListView.OnScrollListener {

    /**
     * True only when item 0 is first on screen and its top sits exactly at the
     * storelist_head_height offset.
     */
    private boolean mAtTopScroll = false;

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs) {
        return setupListView(context, attrs);
    }

    public PullToRefreshListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    /**
     * Subclasses may return another ListView type; setupListView applies the same listeners, id
     * and background to it.
     */
    protected ListView createListView(final Context context, final AttributeSet attrs) {
        return new PinnedHeaderListView(context, attrs);
    }

    protected ListView setupListView(final Context context, final AttributeSet attrs) {

        final ListView lv = createListView(context, attrs);

        lv.setOnScrollListener(this);

        // Gives the list the platform's standard list id.
        lv.setId(android.R.id.list);

        lv.setBackgroundColor(getResources().getColor(R.color.color_main_bg));

        lv.setOnTouchListener(this);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0 && mAtTopScroll;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        if (null != scrollViewChild) {
            // The last adapter item must be on screen with its bottom inside the list's height; an
            // empty list has no child and returns false.
            return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                    && scrollViewChild.getBottom() <= mRefreshableView.getHeight();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (firstVisibleItem == 0) {
            if (getRefreshableView() != null && getRefreshableView().getChildAt(0) != null) {
                // The dimension is truncated to an int before the exact comparison, so a top that
                // is off by one pixel leaves pulling disabled.
                if (getRefreshableView().getChildAt(0).getTop() == ((int) getResources().getDimension(R.dimen.storelist_head_height))) {
                    mAtTopScroll = true;
                } else {
                    mAtTopScroll = false;
                }
            } else {
                mAtTopScroll = false;
            }
        } else {
            mAtTopScroll = false;
        }
        Logger.e("LISTVIEW", "firstVisibleItem:" + firstVisibleItem + "\t ====visibleItemCount :" + visibleItemCount
                + "\t ====totalItemCount:" + totalItemCount);

    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // Away from the top, the event is fed to the list's own onTouchEvent and reported as
        // handled; at the top, returning false lets normal dispatch proceed.
        if (!mAtTopScroll) {
            v.onTouchEvent(event);
            result = true;
        }

        return result;

    }

}
