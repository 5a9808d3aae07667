/*
 * A ListView that reports to a pull-to-refresh parent through Pullable and asks for more data when
 * scrolled to the end. It is its own scroll and touch listener. onScroll keeps the atTop flag that
 * canPullDown returns and starts loads. loading stays set until the caller calls finishLoading, so
 * onScroll starts no second load before then.
 */
package com.garrira.android.v2.app.finance.ui.widget.autoinvest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrira.android.ui.pullableview.Pullable;

public class LoadMoreListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener, Pullable {

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    private boolean atTop = false;

    private boolean loading = false;

    private OnLoadMoreListener loadMoreListener;

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public LoadMoreListView(Context context) {
        super(context);
        initListeners();
    }

    private void initListeners() {
        // Registering itself replaces any earlier scroll or touch listener. A listener set later
        // replaces these and stops both atTop tracking and automatic loading.
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean canPullUp() {
        View child = getChildAt(getChildCount() - 1);
        // True only when the last item is visible and its bottom lines up with the list's bottom
        // edge. An empty list has no child, so it returns false.
        return child != null && getLastVisiblePosition() == getCount() - 1 && child.getBottom() == getHeight();
    }

    @Override
    public boolean canPullDown() {
        return atTop;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            // atTop becomes true only when the first item is visible with its top exactly at the
            // list's top edge.
            if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                atTop = true;
            } else {
                atTop = false;
            }
        } else {
            atTop = false;
        }

        // firstVisibleItem > 0 keeps a list whose items all fit on screen from loading. With 20
        // items counting footers, first visible 15 and 5 visible, 15 + 5 = 20 triggers a load. A
        // footer view must also be present.
        if (!loading && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount && getFooterViewsCount() > 0) {
            loadMore();
        }
    }

    public void loadMore() {
        if (null != loadMoreListener) {
            // Set before the callback, so a scroll event during it does not load twice. With no
            // listener the flag stays clear.
            this.loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public void finishLoading() {
        this.loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!atTop) {
            // Away from the top, the parent is told not to intercept this gesture, so the list
            // scrolls instead of the parent starting a pull.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!atTop) {
            // v is this list, so the event still reaches its own onTouchEvent. Returning true
            // stops normal dispatch from delivering it a second time.
            v.onTouchEvent(event);
            return true;
        }
        return false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
