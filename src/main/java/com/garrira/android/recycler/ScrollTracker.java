/*
 * Tracks the first and last visible adapter positions of a RecyclerView while it scrolls, and
 * calls onReachedEnd() when scrolling settles with the last item in view. onScrolled detects the
 * layout manager type once and caches it in layoutType. On every scroll event it then refreshes
 * firstVisiblePosition and lastVisiblePosition. onScrollStateChanged reads the lastVisiblePosition
 * left by the latest onScrolled call, so the end check uses positions from the most recent scroll
 * event. Subclasses override onReachedEnd().
 */
package com.garrira.android.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 滑动监听：记录第一个和最后一个可见Item的Position，
 * 滑动停止且已到达列表底部时回调 onReachedEnd()
 */
public class ScrollTracker extends RecyclerView.OnScrollListener {
    //用于记录，当前列表的样式
    protected LayoutType layoutType;

    private String tag = this.getClass().getSimpleName();

    /**
     * Per-span buffers for StaggeredGridLayoutManager. They are sized by the span count at first
     * use and then reused on every scroll.
     */
    private int[] firstPositions;
    private int[] lastPositions;

    /**
     * Both stay 0 until the first onScrolled call.
     */
    private int lastVisiblePosition;
    private int firstVisiblePosition;

    //默认是 未滑动的状态
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The type is detected on the first scroll only. After that the cached layoutType is used
        // even if the RecyclerView later gets another layout manager.
        if (layoutType == null) {
            //判断recycleView的显示方式
            if (layoutManager instanceof LinearLayoutManager) {
                // GridLayoutManager extends LinearLayoutManager, so a grid also matches this test
                // and is read through the same finder methods.
                layoutType = LayoutType.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutType = LayoutType.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutType.STAGGERED_GRID;
            } else {
                // Any other layout manager ends here with an exception on the first scroll.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        //通过不同的显示方式使用不同的方法,获取 position
        switch (layoutType) {
            case LINEAR:
                firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                // Each span reports its own last visible position, and the largest is taken as the
                // list's last. Example: spans reporting 17 and 19 give lastVisiblePosition 19.
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = findMax(lastPositions);

                if (firstPositions == null) {
                    firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                // The smallest first position across spans is taken. For example, spans reporting
                // 3 and 4 give 3.
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
                firstVisiblePosition = findMin(firstPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Stored before the check, so the condition below tests the new state.
        this.scrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //ItemCount
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Fires only when the view has children, scrolling has stopped, and the last visible
        // position has reached the final adapter index. Example: with 20 items,
        // lastVisiblePosition 19 gives 19 >= 19, so onReachedEnd() runs; with 18 it does not. It
        // fires again each time scrolling returns to idle at the bottom.
        if (visibleItemCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= totalItemCount-1) {
            onReachedEnd();
        }
    }


    /**
     * 获取列表中第一个可见Item的Position
     */
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * 当RecyclerView滑动到底部的时候回调
     */
    public void onReachedEnd() {

    }

    /**
     * recycleView的显示方式
     */
    public enum LayoutType {
        LINEAR, GRID, STAGGERED_GRID
    }


    /**
     * Linear scan for the largest entry. It seeds from index 0, so the array needs at least one
     * element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Same scan as findMax, returning the smallest entry.
     */
    private int findMin(int[] lastPositions) {
        int min = lastPositions[0];
        for (int value : lastPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }
}
