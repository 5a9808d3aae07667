/*
 * A ListView that tracks whether it is scrolled fully to the top, requests more data near the end
 * of the list, and decides on each touch whether its parent may intercept the gesture. onScroll
 * sets atTop and notifies a GoTopListener. It also calls the LoadMoreListener once when the list
 * is within three items of the end, and then waits until resetLoadMore is called before it can
 * fire again. onTouch reads atTop to either keep the gesture or hand it to the parent.
 * onTouchEvent records in isLeftTouch which half of the screen each press started on.
 */
package com.garrira.android.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrira.android.util.Logger;

public class GiftListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    private LoadMoreListener loadMoreListener;
    private GoTopListener goTopListener;
    private HeaderListener headerListener;

    private boolean atTop = false;
    /**
     * Set when a load-more request is fired and cleared only by resetLoadMore, so one request is
     * outstanding at a time.
     */
    private boolean loadingMore = false;
    /**
     * True when the last press landed at or left of the screen's horizontal midpoint.
     */
    public boolean isLeftTouch;

    private float touchX = 0;
    private int halfScreenWidth;

    public GiftListView(Context context) {
        super(context);
        headerListener = null;
        // Screen width in pixels, halved. For example, 1080 gives 540, which onTouchEvent compares
        // against the raw x of each press.
        halfScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        initListeners();
    }

    public GiftListView(Context context, AttributeSet attr) {
        super(context, attr);
        headerListener = null;
        halfScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        initListeners();
    }

    public GiftListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerListener = null;
        halfScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        initListeners();
    }

    private void initListeners() {
        // The view listens to its own touch and scroll events, so the callbacks below are what
        // drive atTop and load-more.
        this.setOnTouchListener(this);
        this.setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener l) {
        this.loadMoreListener = l;
    }

    public void setGoTopListener(GoTopListener l) {
        this.goTopListener = l;
    }

    @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem == 0){
            // The list counts as at the top only when the first item is visible and its top edge
            // sits exactly at 0. A partly scrolled first item does not count.
            if(this.getChildAt(0) != null && this.getChildAt(0).getTop() == 0){
                atTop = true;
                if(goTopListener != null){
                    goTopListener.onReachTop();
                }
            }else{
                // If there are no child views yet, neither callback fires, but atTop still becomes
                // false.
                if(goTopListener != null && this.getChildAt(0) != null && this.getChildAt(0).getTop() != 0){
                    goTopListener.onLeaveTop();
                }
                atTop = false;
            }
        }else{
            // Away from the first item, onLeaveTop is called on every scroll callback, not only
            // when the list first leaves the top.
            if(goTopListener != null){
                goTopListener.onLeaveTop();
            }
            atTop = false;
        }

        // Load-more is never triggered while item 0 is the first visible item, so a short list
        // that fits from the top never asks for more.
        if(firstVisibleItem != 0 && loadingMore == false){
            int last = firstVisibleItem + visibleItemCount;
            // For example, with first visible item 5, 6 visible items and 14 in total, last is 11,
            // which is at least 14 - 3 = 11, so the load fires.
            if(last >= totalItemCount - 3){
                if(loadMoreListener != null){
                    // The flag is set before the call so that further scroll callbacks do not fire
                    // again. It is only set when a listener exists.
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Must be called after each load finishes, or no further load-more will fire.
     */
    public void resetLoadMore() {
        loadingMore = false;
    }

    public interface GoTopListener{
        void onReachTop();
        void onLeaveTop();
    }

    public interface LoadMoreListener{
        void onLoadMore();
    }

    public interface HeaderListener{
    }

    public void setHeaderListener(HeaderListener l) {
        headerListener = l;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        // 只有列表第一项可见并且第一项完全露出时，父控件才拦截事件，
        // 否则一直由自己处理滚动事件
        if (!atTop && (this.getChildCount() > (this.getFooterViewsCount() + this.getHeaderViewsCount()))) {
            // Stops the parent from intercepting, then feeds the event to the list's own
            // onTouchEvent. Returning true marks it as handled so it is not delivered a second
            // time.
            this.getParent().requestDisallowInterceptTouchEvent(true);
            view.onTouchEvent(motionEvent);
            return true;
        } else {
            // At the top, or when only header and footer views are attached, the parent may
            // intercept and the event continues through normal dispatch.
            this.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.log("gift", "gift list onInterceptTouchEvent");
        // Returning true makes the list intercept every gesture aimed at its rows, so touches are
        // handled by the list itself rather than by the row views.
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw x is in screen coordinates, so a press exactly on the midpoint counts as a
                // left touch.
                if (event.getRawX() > halfScreenWidth) {
                    isLeftTouch = false;
                } else {
                    isLeftTouch = true;
                }
                break;
            default:
                break;
        }
        // The ListView still receives every event, so scrolling and clicks keep working.
        return super.onTouchEvent(event);
    }
}
