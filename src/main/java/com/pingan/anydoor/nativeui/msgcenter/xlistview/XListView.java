/*
 * Extends ListView with pull-up-to-load-more: when the footer is the last visible row and the user
 * drags up, the footer grows, and on release either a load starts or the footer scrolls back.
 * onTouchEvent drives the drag, updateFooterHeight resizes the footer and sets its state,
 * triggerLoad calls the listener, and resetFooter starts a Scroller whose positions computeScroll
 * writes into the footer height. The caller ends a load with stopLoading. The list is its own
 * scroll listener, tracking the item count and forwarding events to any listener set through
 * setOnScrollListener. With pull disabled, touches don't scroll and short taps call the item-click
 * listener.
 */
package com.pingan.anydoor.nativeui.msgcenter.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pingan.anydoor.R;

public final class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Raw Y of the last touch point; -1 means no gesture in progress.
     */
    private float startY = -1.0F;

    public XListView(Context context) {
        super(context);
        initListView(context);
    }

    private XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context);
    }

    private XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView(context);
    }

    private boolean pullEnabled = false;
    private boolean footerEnabled;
    private boolean loadingMore;
    /**
     * Item count from the last onScroll, footer included, so totalItemCount - 1 is the footer's
     * position.
     */
    private int totalItemCount;

    private XListFooterView footerView;
    private RelativeLayout footerContent;

    /**
     * Release threshold for starting a load. It stays 0 until the first layout, and while it is 0
     * any positive pull height passes it.
     */
    private int footerContentHeight;
    private XListViewFooterListener footerListener;
    private Scroller mScroller;
    private int scrollBackPending;
    private OnScrollListener scrollListener;
    private boolean footerAdded = false;

    private void initListView(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super so the overridden setOnScrollListener, which only stores a client listener,
        // does not capture the list itself.
        super.setOnScrollListener(this);
        footerView = new XListFooterView(context);
        footerContent = (RelativeLayout) footerView.findViewById(R.id.xlistview_footer_content);
        final XListView xl = this;

        // Reads the content height after layout, then removes the listener so the read runs once.
        footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (null != footerContent) {
                    footerContentHeight = footerContent.getHeight();
                }
                xl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void resetPull() {
    }

    /**
     * The state is decided from the height before the delta is added: ready above
     * footerContentHeight times 1.2, e.g. above 120 for a content height of 100, otherwise idle.
     * While loading only the height changes.
     */
    private void updateFooterHeight(float delta) {
        if (footerView == null) {
            return;
        }
        if (footerEnabled && !loadingMore) {
            if (footerView.getFooterHeight() > footerContentHeight * PULL_RATIO) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setFooterHeight((int) delta + footerView.getFooterHeight());
    }

    private void resetFooter() {
        if (footerView == null) {
            return;
        }
        int height = footerView.getFooterHeight();
        if (height == 0) {
            return;
        }
        // While loading, a footer at or below content height stays put so the spinner remains in
        // view.
        if (loadingMore && height <= footerContentHeight) {
            return;
        }
        // The target is content height when loading and pulled past it, else 0. Example: content
        // 100, height 180 while loading scrolls by -80 over 400 ms; not loading, it goes from 180
        // to 0.
        int finalHeight = 0;
        if (loadingMore && height > footerContentHeight) {
            finalHeight = footerContentHeight;
        }
        // Marks the scroll as a footer scroll so computeScroll applies the Scroller's Y to the
        // footer.
        scrollBackPending = STATE_PULLING;
        if (null != mScroller) {
            mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        }
        invalidate();
    }

    /**
     * loadingMore is set before the listener runs so later releases don't start a second load.
     */
    private void triggerLoad() {
        loadingMore = true;
        if (footerView != null) {
            footerView.setState(2);
        }
        if (footerListener != null) {
            footerListener.onLoadMore();
        }
    }

    public void setFooterListener(XListViewFooterListener listener) {
        footerListener = listener;
    }

    public interface XListViewFooterListener {
        void onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final AdapterView.OnItemClickListener listener = getOnItemClickListener();
        if(startY == -1){
            // 没有收到down事件就直接move时的保护
            startY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveCount++;
                // With pull disabled the move is consumed without reaching super, so the list does
                // not scroll.
                if(!pullEnabled){
                    return true;
                }
                // deltaY is per event, not since the down, because startY moves each time; upward
                // drags give negative values.
                final float deltaY = ev.getRawY() - startY;
                startY = ev.getRawY();
                // footerEnabled才能加载更多
                if (footerEnabled && footerView != null && getLastVisiblePosition() == totalItemCount - 1 ) {
                    // Growth only starts with an upward drag; once the footer has height, downward
                    // moves shrink it. The move is damped by 1.2, so 60 px up adds 50.
                    if(footerView.getFooterHeight() > 0 || deltaY < 0){
                        updateFooterHeight(-deltaY / PULL_RATIO);
                    }
                }
                break;
            // Up, cancel and any other action end the gesture here.
            default:
                // With pull disabled the release returns true without reaching super, and the
                // click listener gets null views and position 0.
                if(!pullEnabled){
                    // move次数很少时视为未拖动，按点击处理，触发onItemClick
                    if(touchMoveCount <= 4 && listener != null){
                        listener.onItemClick(null, null, 0, 0);
                    }
                    touchMoveCount = 0;
                    return true;
                }
                touchMoveCount = 0;
                startY = -1f;
                // On release at the bottom, a footer taller than its content starts a load, then
                // the footer scrolls back to content height or to zero.
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (footerView != null && footerEnabled) {
                        if (footerView.getFooterHeight() > footerContentHeight && !loadingMore) {
                            loadingMore = true;
                            footerView.setState(2);
                            triggerLoad();
                        }
                    }
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Counts moves in the current gesture; reset on each release.
     */
    private int touchMoveCount = 0;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int SCROLL_DURATION = 400; // scroll back duration
    private static final float PULL_RATIO = 1.2f;

    @Override
    public void computeScroll() {
        // Each frame advances the Scroller and requests another draw until it finishes.
        if (mScroller.computeScrollOffset()) {
            if (scrollBackPending == STATE_PULLING && footerView != null) {
                footerView.setFooterHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }
    
    /**
     * Clears the flag before resetFooter so it takes the not-loading path and scrolls the footer
     * to 0.
     */
    public void stopLoading(){
        if(this.loadingMore){
            this.loadingMore = false;
            resetFooter();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Stored for the touch checks, which compare it with getLastVisiblePosition.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    /**
     * 在setAdapter之前加上footer，只添加一次。
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if(!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the client listener; the list's own registration from initListView stays in
        // place.
        this.scrollListener = l;
    }

    /**
     * Besides visibility and dividers, footerEnabled gates growth and loading in onTouchEvent;
     * nothing changes if the footer view is null.
     */
    public void setFooterEnabled(boolean enabled) {
        if (footerView != null) {
            footerEnabled = enabled;
            if (!footerEnabled) {
                setFooterDividersEnabled(false);
                footerView.setVisibility(View.INVISIBLE);
            } else {
                setFooterDividersEnabled(true);
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface XListViewScrollListener extends OnScrollListener {
        public void onScrollFinished();
    }
}
