/*
 * Tracks whether the list sits at its top and requests more rows near its end, all from its own
 * scroll and touch callbacks. onScroll recomputes atTop, tells a GoTopListener when the top is
 * reached or left, and calls LoadMoreListener near the last rows. canPullDown and canPullUp let a
 * surrounding pullable container choose a pull direction, and onTouch uses atTop to decide whether
 * the parent may intercept.
 */
package com.garrira.android.lumiworld;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.garrira.android.ui.floatlistview.BottomFloatBaseListView;
import com.garrira.android.ui.pullableview.Pullable;

public class LumiListView extends BottomFloatBaseListView implements View.OnTouchListener, Pullable {
    
    private boolean atTop = false;
    /**
     * loading blocks repeat load-more calls until the item count differs from loadingTotal, the
     * count when the request fired, for example 20 growing to 40.
     */
    private boolean loading = false;
    private int loadingTotal = 0;
    
    private LoadMoreListener loadMoreListener;
    private HeaderListener headerListener = null;
    private GoTopListener goTopListener;
    
    private Activity activity;
    private float scrollOffset = 0;
    
    public LumiListView(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        setMyListener();
    }
    
    public LumiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMyListener();
    }
    
    public LumiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMyListener();
    }
    
    private void setMyListener() {
        this.setOnTouchListener(this);
        this.setOnScrollListener(this);
    }
    
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
    
    public void setGoTopListener(GoTopListener listener) {
        this.goTopListener = listener;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        // Position 0 must also have its top exactly at 0, so a first row scrolled partly off still
        // counts as away from the top.
        if (firstVisibleItem == 0) {
            if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                atTop = true;
                if (this.goTopListener != null) {
                    this.goTopListener.onReachedTop();
                }
            } else {
                if (goTopListener != null && getChildAt(0) != null && getChildAt(0).getTop() != 0) {
                    this.goTopListener.onScrolledAwayFromTop();
                }
                atTop = false;
            }
        } else {
            if (this.goTopListener != null) {
                this.goTopListener.onScrolledAwayFromTop();
            }
            atTop = false;
        }
        
        if (loading && totalItemCount != loadingTotal) {
            loading = false;
        }
        // Fires near the end: 5 rows visible from position 16 of 22 gives 16 + 5 = 21 >= 21. A
        // first position of 0 never loads, and without a listener loading stays false.
        if (firstVisibleItem != 0 && !loading && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
            if (loadMoreListener != null) {
                loading = true;
                loadingTotal = totalItemCount;
                loadMoreListener.onLoadMore();
            }
        }
    }
    
    @Override
    public boolean canPullUp() {
        // True only when the last adapter row is visible and its bottom equals the view height; an
        // empty list has no child and returns false.
        View lastChild = getChildAt(getChildCount() - 1);
        return (lastChild != null && getLastVisiblePosition() == getCount() - 1 && lastChild.getBottom() == getHeight());
    }
    
    @Override
    public boolean canPullDown() {
        return atTop;
    }
    
    public void setHeaderListener(HeaderListener listener){
        this.headerListener = listener;
    }

    public boolean dispatchTouchEvent(MotionEvent ev){
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Away from the top, with rows besides headers and footers, the parent may not intercept
        // and the event goes straight to the view; otherwise the parent may take the gesture.
        if (!atTop && getChildCount() > (getFooterViewsCount() + getHeaderViewsCount())) {
            getParent().requestDisallowInterceptTouchEvent(true);
            v.onTouchEvent(event);
            return true;
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface GoTopListener {
        void onScrolledAwayFromTop();
        void onReachedTop();
    }
    
    public interface HeaderListener{
    }
}
