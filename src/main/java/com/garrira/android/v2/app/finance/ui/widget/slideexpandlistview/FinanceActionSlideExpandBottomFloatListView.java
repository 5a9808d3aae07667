/*
 * Adds scroll tracking, a fading go-to-top button, paged loading through a footer, and
 * scroll-direction reports to the slide-expand list. init makes the view its own scroll listener,
 * so onScroll and onScrollStateChanged see each event first and then pass it to any listener set
 * through setScrollListener. onScroll stores the visible range, sets the flag that isAtTop
 * returns, shows or hides the go-top button, and fires LoadMoreListener once until resetLoadMore
 * clears the flag. When scrolling stops, updateScrollState compares the first item and its offset
 * with the last idle snapshot. initFooter must run before showLoadingMore or showRetry.
 */
package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.pullableview.Pullable;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

public class FinanceActionSlideExpandBottomFloatListView extends ActionSlideExpandBottomFloatListView implements Pullable {

    /**
     * True only while item 0 is first and its top edge sits at 0.
     */
    private boolean atTop = false;
    /**
     * Set when onLoadMore fires from scrolling; it blocks further calls until resetLoadMore runs.
     */
    private boolean loadingMore = false;
    /**
     * Receives each scroll event after this view has seen it. Setting it here leaves the view's
     * own registration in place.
     */
    AbsListView.OnScrollListener scrollListener = null;

    private LoadMoreListener loadMoreListener;
    private GoTopListener goTopListener;
    private DetectScrollListener detectScrollListener;
    private ImageView goTopButton;

    /**
     * The values from the latest onScroll call, which updateScrollState reads when scrolling
     * stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * The first item and its top offset at the previous idle state, used to judge the direction of
     * the next scroll.
     */
    private int lastFirstVisibleItem;
    private int lastFirstTop;

    private HeaderListener headerListener = null;

    private IconFontTextView footerTextView;
    private IconFontTextView loadingErrorIcon;
    private View footerView;
    private View progressBar = null;
    View mainBody;
    /**
     * Its callbacks fire only from updateScrollState, which runs when scrolling becomes idle.
     */
    public interface DetectScrollListener {
        public void onScrollUp();
        public void onScrollDown();
        public void onReachTop();
        public void onReachBottom();
    }

    public static interface GoTopListener {
        public void onGoTopShow();
        public void onGoTopHide();
    }

    public static interface HeaderListener {
    }

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    public FinanceActionSlideExpandBottomFloatListView(Context context) {
        super(context);
        init();
    }

    public FinanceActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FinanceActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the list always routes scroll events through its own
     * handlers.
     */
    private void init() {
        setOnScrollListener(this);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setGoTopListener(GoTopListener goTopListener) {
        this.goTopListener = goTopListener;
    }

    public void setDetectScrollListener(DetectScrollListener detectScrollListener) {
        this.detectScrollListener = detectScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // Only the idle state does work: the direction and edge checks run once when a scroll
        // ends, not on every frame.
        switch (scrollState) {
            case SCROLL_STATE_IDLE: {
                updateScrollState(view);
            }
            break;

            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

        // If item 0 is first but has no child view yet, neither go-top callback fires and atTop
        // becomes false.
        if (firstVisibleItem == 0) {
            if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                atTop = true;
                if (goTopListener != null) {
                    goTopListener.onGoTopHide();
                }
            }
            else {
                if (goTopListener != null && getChildAt(0) != null && getChildAt(0).getTop() != 0) {
                    goTopListener.onGoTopShow();
                }
                atTop = false;
            }
        }
        else {
            if (goTopListener != null) {
                goTopListener.onGoTopShow();
            }
            atTop = false;
        }

        // Example: first 10, 8 visible, 19 total gives 18 >= 18, so the call fires. Since first
        // must be non-zero, a list that fits on one screen never asks for more.
        if (firstVisibleItem != 0 && loadingMore == false) {
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && loadMoreListener != null) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * True only when the last adapter position is visible and the last child's bottom edge meets
     * the list's height exactly.
     */
    @Override
    public boolean isAtBottom() {
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild != null && (getLastVisiblePosition() == getCount() - 1)
              && lastChild.getBottom() == getHeight()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Call this after a page has loaded or failed, or scrolling will never ask for the next page.
     */
    public void resetLoadMore() {
        loadingMore = false;
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Replaces any GoTopListener set before, so the button's fades follow onScroll directly.
     */
    public void setGoTopButton(ImageView goTopButton) {
        this.goTopButton = goTopButton;

        this.goTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                goToTop();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        setGoTopListener(new GoTopListener() {
            @Override
            public void onGoTopShow() {
                showGoTop();
            }

            @Override
            public void onGoTopHide() {
                hideGoTop();
            }
        });
    }

    private void showGoTop() {
        // A fade starts only from alpha exactly 0, so repeated show calls while scrolling, or
        // calls during a fade, do not restart it. Older platforms switch visibility instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (goTopButton.getAlpha() == 0) {
                Animator alpha = ObjectAnimator.ofFloat(goTopButton, "alpha", 0.0f, 1.0f);
                alpha.setDuration(300);
                alpha.start();
            }
        }
        else {
            goTopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Jumps without animation to item 0 and fades the button out at once, before onScroll reports
     * the new position.
     */
    private void goToTop() {
        setSelection(0);
        hideGoTop();
    }

    private void hideGoTop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (goTopButton.getAlpha() == 1) {
                Animator alpha = ObjectAnimator.ofFloat(goTopButton, "alpha", 1.0f, 0.0f);
                alpha.setDuration(300);
                alpha.start();
            }
        }
        else {
            goTopButton.setVisibility(View.GONE);
        }
    }

    public void initFooter(Activity activity) {
        inflateFooter(activity);
    }

    /**
     * Runs only once, because footerView stays set. The main body begins hidden, so the footer
     * takes little space until a load starts.
     */
    private void inflateFooter(Activity activity) {
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.footer_storelist, null);
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		        footerView.setBackgroundColor(Color.parseColor("#E5E5E5"));
	        }
	        else {
		        footerView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	        }
            footerView.setPadding((int)getResources().getDimension(R.dimen.sotre_list_horizontal_padding),0,(int)getResources().getDimension(R.dimen.sotre_list_horizontal_padding),0);
            footerView.findViewById(R.id.layout_footer_tip_nomore).setVisibility(View.GONE);
            footerTextView = (IconFontTextView) footerView.findViewById(R.id.tv_storelist_footer);
            loadingErrorIcon = (IconFontTextView) footerView.findViewById(R.id.loading_error_icon);
            progressBar = footerView.findViewById(R.id.pb_circle_progress);
            mainBody = footerView.findViewById(R.id.layout_footview_mainbody);
            addFooterIfNeeded();
        }
    }

    /**
     * If the list already has any footer, this one is not added, but its child views are still
     * looked up.
     */
    private void addFooterIfNeeded() {
        if (this.getFooterViewsCount() == 0) {
            this.addFooterView(footerView);
            mainBody.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the retry click handler, so tapping the footer does nothing while a page loads.
     */
    public void showLoadingMore() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
        }
        footerTextView.setText("加载更多");
        ViewUtils.setVisibilityIfChanged(loadingErrorIcon, View.GONE);
        ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        footerTextView.setTextColor(Color.parseColor("#9dacb6"));
        mainBody.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped when initFooter has not run, since mainBody is then null.
     */
    public void hideFooter() {
        if (mainBody != null) {
            mainBody.setVisibility(View.GONE);
            ViewUtils.setVisibilityIfChanged(loadingErrorIcon, View.GONE);
            ViewUtils.setVisibilityIfChanged(progressBar, View.GONE);
        }
    }

    /**
     * Tapping the footer calls onLoadMore directly. It leaves the loadingMore flag unchanged, so a
     * retry does not depend on resetLoadMore.
     */
    public void showRetry() {
        ViewUtils.setVisibilityIfChanged(loadingErrorIcon, View.VISIBLE);
        footerTextView.setText("重新加载");
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footerTextView.setTextColor(Color.parseColor("#9dacb6"));
        if (footerView != null) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        ViewUtils.setVisibilityIfChanged(progressBar, View.GONE);
    }

    /**
     * With no child, top counts as 0. Reaching the top is reported on its own, and a direction is
     * then reported as well.
     */
    private void updateScrollState(AbsListView view) {
        View firstChild = view.getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();

        if (top == 0 && view.getFirstVisiblePosition() == 0) {
            if (detectScrollListener != null) {
                detectScrollListener.onReachTop();
            }
        }

        int lastItem = firstVisibleItem + visibleItemCount;
        // On the same first item, a larger top offset means the content moved down, which counts
        // as scrolling up. Equal offsets report no direction.
        if (firstVisibleItem == lastFirstVisibleItem) {
            if (top > lastFirstTop) {
                if (detectScrollListener != null) {
                    detectScrollListener.onScrollUp();
                }
            }
            else if (top < lastFirstTop) {
                if (detectScrollListener != null) {
                    detectScrollListener.onScrollDown();
                }
            }
        }
        else if (firstVisibleItem < lastFirstVisibleItem) {
            if (detectScrollListener != null) {
                detectScrollListener.onScrollUp();
            }
        }
        else {
            if (detectScrollListener != null) {
                detectScrollListener.onScrollDown();
            }
        }
        // Fires when the last visible position reaches the total count from the latest onScroll.
        if (lastItem == totalItemCount) {
            if (lastFirstVisibleItem <= lastItem) {
                if (detectScrollListener != null) {
                    detectScrollListener.onReachBottom();
                }
            }
            else {
                if (detectScrollListener != null) {
                    detectScrollListener.onScrollUp();
                }
            }
        }

        // Saves the snapshot last, so the next idle check compares against this stop.
        lastFirstTop = top;
        lastFirstVisibleItem = firstVisibleItem;
    }
}
