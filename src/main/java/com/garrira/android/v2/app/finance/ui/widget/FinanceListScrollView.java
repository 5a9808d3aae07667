/*
 * A vertical scroll container that tells a pull-to-refresh host when the list is at its top or
 * bottom, and drives two listeners from the scroll position. onScrollChanged sorts each new
 * position into top, bottom or middle. At the top it hides the go-top control, in the middle it
 * shows it, and on reaching the bottom it asks the load-more listener for the next page once.
 * canPullDown and canPullUp return the flags that onScrollChanged leaves behind.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.garrira.android.ui.pullableview.Pullable;
import com.garrira.android.util.Logger;

public class FinanceListScrollView extends ScrollView implements Pullable {

    private LoadMoreListener loadMoreListener;
    private GoTopListener goTopListener;
    /**
     * Starts true so a list that has just appeared and never scrolled can be pulled down straight
     * away.
     */
    private boolean atTop = true;
    private boolean atBottom = false;
    private boolean loadingMore = false;
    private View contentView;
    private int scrollOffset = 0;

    public FinanceListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setGoTopListener(GoTopListener listener) {
        goTopListener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface GoTopListener {
        void showGoTop();

        void hideGoTop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The first child is looked up on the first scroll and kept for all later ones.
        if (contentView == null) {
            contentView = getChildAt(0);
        }

        Logger.debug("ScrollTrace","getMeasuredHeight=====" + contentView.getMeasuredHeight());
        Logger.debug("ScrollTrace","getScrollY=====" + getScrollY());

        if(getScrollY() == 0){
            atTop = true;
            atBottom = false;
            loadingMore = false;
            if (goTopListener != null) {
                goTopListener.hideGoTop();
                Logger.debug("ScrollTrace","hideGoTopIcon");
            }
        }else if(contentView != null && (contentView.getMeasuredHeight()) <= getScrollY() + getHeight()){
            atBottom = true;
            atTop = false;
            // loadingMore stops further scroll events at the bottom from calling onLoadMore again.
            // It is cleared only when the view scrolls back to the middle or the top, so the next
            // page is requested after the user leaves the bottom. The go-top control is not
            // changed in this branch.
            if(!loadingMore && loadMoreListener != null){
                loadingMore = true;
                loadMoreListener.onLoadMore();
                Logger.debug("ScrollTrace","loadMore");
            }
        }else {
            atBottom = false;
            atTop = false;
            loadingMore = false;
            if (goTopListener != null) {
                goTopListener.showGoTop();
                Logger.debug("ScrollTrace","showGoTopIcon");
            }
        }

    }

    /**
     * 判断是否滚动到最下方
     */
    @Override
    public boolean canPullUp() {
        return atBottom;
    }

    @Override
    public boolean canPullDown() {
        return atTop;
    }
}
