/*
 * Insurance product list that sits below a tab strip inside an InsuranceListScrollView and shares
 * vertical drags with it. While the scroll view is not parked at the tabs, a drag scrolls the
 * parent instead of the list. On release, the last move is extrapolated so the parent settles
 * toward the tabs and any surplus goes to the list. A fling that reaches the list's top is handed
 * back to the parent. The first visible position is reported as a category change, and
 * scrollToCategory jumps to a category by computed pixel offsets. The tabIndicatorEnabled flag
 * suppresses both behaviours during programmatic scrolls and is switched back on by the next touch
 * down or by going idle.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.CategoryChangeCallback;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;

import java.util.ArrayList;

public class InsuranceActionSlideExpandBottomFloatListView extends FinanceActionSlideExpandBottomFloatListView {

    /**
     * Fed every touch event so horizontal swipes can be detected and released to ancestor
     * containers.
     */
    private GestureDetector gestureDetector;
    private InsuranceListScrollView parentScrollView;
    /**
     * Y of the previous event; comparing it with the current Y gives the direction of the finger.
     */
    private float lastTouchY = 0;
    /**
     * Reference Y for parent-drag deltas. It is reset on touch down and whenever the list takes
     * over the scrolling.
     */
    private float moveStartY = 0;
    /**
     * Static and therefore shared by all instances: it starts at 20 px and is overwritten with 7
     * dp in pixels by each instance's init.
     */
    public static int touchSlop = 20;
    /**
     * Cleared once a parent-driven drag passes touchSlop, so the following ACTION_UP is consumed
     * rather than passed to the list as a tap.
     */
    private boolean interceptFlag = true;
    private int moveDeltaY = 0;
    private int totalDeltaY = 0;
    private int scrollState = 0;
    private int prevScrollOffset = 0;
    /**
     * Change in estimated list offset between two fling callbacks; negative while moving toward
     * the top.
     */
    private int scrollDelta = 0;
    private long lastTouchTime = 0;
    /**
     * True when this touch down came more than 400 ms after the previous one; only such gestures
     * may pass release momentum on to the list.
     */
    private boolean isNewGesture = false;
    private CategoryChangeCallback categoryChangeCallback;
    private int lastFirstVisiblePosition = 0;
    /**
     * Pixel heights used by scrollToCategory: 42 dp and 130 dp, set on attach.
     */
    private int headerItemHeight = 0;
    private int headerHeight = 0;
    private boolean tabIndicatorEnabled = true;

    public InsuranceActionSlideExpandBottomFloatListView(Context context) {
        super(context);
        init(context);
    }

    public InsuranceActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InsuranceActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
        touchSlop = DensityUtil.dip2px(context, 7.0F);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a grandparent of type InsuranceListScrollView is recognised, that is, the list
        // wrapped in a single container inside the scroll view. Otherwise parentScrollView stays
        // null and all parent coordination is skipped.
        if (getParent() != null && getParent().getParent() instanceof InsuranceListScrollView) {
            parentScrollView = (InsuranceListScrollView) getParent().getParent();
        }

        headerItemHeight = DensityUtil.dpToPx(42.0F);
        headerHeight = DensityUtil.dpToPx(130.0F);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A first child pushed down from the top edge means the list content is offset, so the
        // direct parent is asked not to steal the gesture.
        if (getChildAt(0) != null && getChildAt(0).getTop() > 0) {
            setParentDisallowIntercept(true);
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            moveStartY = event.getY();
            if (!interceptFlag) {
                interceptFlag = true;
            }
            // Starts each gesture with zeroed drag accumulators and over-scroll enabled, because
            // the fling hand-off may have set it to never.
            goToTop();
            if (getOverScrollMode() != OVER_SCROLL_ALWAYS) {
                setOverScrollMode(OVER_SCROLL_ALWAYS);
            }

            long newTime = System.currentTimeMillis();
            // For example, a down 300 ms after the last one counts as a repeat (false), and one
            // 500 ms later counts as new.
            isNewGesture = System.currentTimeMillis() - lastTouchTime > 400;
            lastTouchTime = newTime;

            setTabIndicatorAnim(true);
            break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentY = event.getY();
        // 用于横向滑动时，不滑动纵向
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
            goToTop();
            break;
        case MotionEvent.ACTION_MOVE: // 手势未结束时的事件处理
            if (parentScrollView != null) {
                // The list scrolls itself when the parent sits at the tabs and the finger moves
                // up, or when it moves down while the list is not at its first item. Otherwise the
                // parent scroll view is moved.
                if (!parentScrollView.isScrolledAwayFromTabs() && (lastTouchY - currentY >= 0 || (!isFirstItemAtTop() && lastTouchY - currentY < 0))) {
                    // 交给列表自身滚动
                    moveStartY = currentY;
                    goToTop();
                } else {
                    // 父ScrollView跟随手指逐像素滚动
                    moveDeltaY = Math.round(moveStartY - currentY);
                    parentScrollView.scrollBy(0, moveDeltaY);
                    lastTouchY = currentY;
                    totalDeltaY += moveDeltaY;

                    if (Math.abs(totalDeltaY) > touchSlop) {
                        if (interceptFlag) {
                            interceptFlag = false;
                        }
                    } else {
                        if (!interceptFlag) {
                            interceptFlag = true;
                        }
                    }
                    // Consumes the move so the list itself stays still while the parent scrolls.
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP: // 手势结束时的事件处理
            if (parentScrollView != null && Math.abs(totalDeltaY) > touchSlop) {
                // 按最后一次移动量放大8倍，决定父ScrollView还要滚动的距离
                int dy = moveDeltaY * 8;
                int targetDy = parentScrollView.getCrossAreaLineDistance();

                if (moveDeltaY > 0 && dy > targetDy) {
                    // 超出tabs位置的部分交给列表继续滚动
                    int inertia = dy - targetDy;
                    parentScrollView.scrollBy(0, Math.min(targetDy, dy));
                    if (!parentScrollView.isScrolledAwayFromTabs() && isNewGesture) {
                        smoothScrollBy(inertia, Math.min(500, inertia * 2));
                    }
                } else {
                    parentScrollView.smoothScrollBy(0, Math.min(targetDy, dy));
                }

                goToTop();
                if (!interceptFlag) {
                    interceptFlag = true;
                    // Consumes the release of a drag that moved the parent, so the list does not
                    // treat it as a click.
                    return true;
                }
            }
            goToTop();
            break;
        }

        // Every event that was not consumed above ends by recording its Y for the next direction
        // check.
        lastTouchY = currentY;
        return super.onTouchEvent(event);
    }

    /*
     * 阻止父ScrollView滚动事件拦截事件
     */
    private void setParentDisallowIntercept(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * True only when position 0 is visible and its top edge is exactly at the list's top.
     */
    public boolean isFirstItemAtTop() {
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() == 0;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            // Going idle clears fling tracking and re-enables category reporting after a
            // programmatic scroll.
            showGoTop();
            setTabIndicatorAnim(true);
            break;
        }

        // Stored after the switch so onScroll can tell whether the list is flinging.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            View c = view.getChildAt(0);
            if (c != null) {
                // Estimates pixel offset from the first child's height. For example, item 3 with
                // 100 px height and top -20 gives 320.
                int offset = firstVisibleItem * c.getHeight() - c.getTop();
                scrollDelta = offset - prevScrollOffset;
                prevScrollOffset = offset;
            }
            // When a fling reaches the very top, its last per-callback delta times 8 is passed to
            // the parent. The delta is negative, so the parent scrolls up toward its header.
            // Over-scroll is turned off so the list shows no edge effect meanwhile.
            if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                if (parentScrollView != null && tabIndicatorEnabled) {
                    parentScrollView.smoothScrollBy(0, scrollDelta * 8);

                    if (getOverScrollMode() != OVER_SCROLL_NEVER) {
                        setOverScrollMode(OVER_SCROLL_NEVER);
                    }
                }
            }
        }

        // Reports source 2 only when the first visible position has changed and reporting is
        // enabled, so programmatic category jumps do not feed back into the tabs.
        if (lastFirstVisiblePosition != getFirstVisiblePosition() && tabIndicatorEnabled) {
            lastFirstVisiblePosition = getFirstVisiblePosition();
            if (categoryChangeCallback != null) {
                categoryChangeCallback.onCategoryChanged(getFirstVisiblePosition(), 2);
            }
        }
    }

    private void showGoTop() {
        // Resets the fling baseline so the next fling's first delta is measured from zero.
        scrollDelta = 0;
        prevScrollOffset = 0;
    }

    private void goToTop() {
        // Clears the drag accumulators so a new drag starts counting its distance from zero.
        if (moveDeltaY != 0) {
            moveDeltaY = 0;
        }

        if (totalDeltaY != 0) {
            totalDeltaY = 0;
        }
    }

    public void setCategoryChangeCallback(CategoryChangeCallback categoryChangeCallback) {
        this.categoryChangeCallback = categoryChangeCallback;
    }

    /**
     * Converts both the current first item and the target position into pixel distances from the
     * list top. The list then smooth-scrolls by their difference for min(350, 2·|offset|) ms.
     * Category reporting stays off until the next idle or touch down.
     */
    public void scrollToCategory(ArrayList<Integer> accumHeaderCounts, int pos) {
        setTabIndicatorAnim(false);

        // 获取当前第一个可见item的位置
        final int startItem = getFirstVisiblePosition();
        final View firstChild = getChildAt(0);

        if (firstChild != null) {
            int[] startCategoryItemPosition = locatePosition(accumHeaderCounts, startItem);

            // The first child's top is zero or negative while partly scrolled, so its absolute
            // value adds the part already scrolled past.
            int start = startCategoryItemPosition[0] * headerItemHeight + startCategoryItemPosition[1] * headerHeight + Math.abs
                (firstChild.getTop());

            int[] targetCategoryItemPosition = locatePosition(accumHeaderCounts, pos);

            int target = targetCategoryItemPosition[0] * headerItemHeight + targetCategoryItemPosition[1] * headerHeight;

            int offset = target - start;
            smoothScrollBy(offset, Math.min(350, Math.abs(offset) * 2));
        }
    }

    public void setTabIndicatorAnim(boolean enabled) {
        if (tabIndicatorEnabled != enabled) {
            tabIndicatorEnabled = enabled;
        }
    }

    /**
     * Finds the last cumulative count that is at most pos, scanning from the end, which assumes
     * ascending counts. Slot 0 gets that index, or index + 1 when the count is below pos, and slot
     * 1 gets pos minus slot 0. Example: counts [0, 3, 7] with pos 5 give [2, 3], and pos 3 gives
     * [1, 2]. If no count is at most pos, including an empty list, the result stays [0, 0].
     */
    private int[] locatePosition(ArrayList<Integer> accumHeaderCounts, int pos) {
        int i = accumHeaderCounts.size() - 1;

        final int locationP = 0;
        final int locationQ = 1;
        final int[] locatedCategoryItemPosition = new int[2];
        while (i >= 0) {
            final int targetCount = accumHeaderCounts.get(i);

            if (targetCount <= pos) {
                locatedCategoryItemPosition[locationP] = (targetCount == pos ? i : i + 1);
                locatedCategoryItemPosition[locationQ] = Math.max(0, pos - locatedCategoryItemPosition[locationP]);
                break;
            }

            i--;
        }
        return locatedCategoryItemPosition;
    }

    class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Horizontal means |distanceX| > |distanceY|. Both this list's parent and the scroll
            // view's parent may then intercept, so a horizontal container can take the swipe.
            // Vertical movement changes nothing here.
            boolean isHorizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
            if (isHorizontalScroll) {
                // 横向滑动时允许父容器拦截事件
                setParentDisallowIntercept(false);

                if (parentScrollView != null) {
                    parentScrollView.setParentDisallowIntercept(false);
                }
            }
            return isHorizontalScroll;
        }
    }
}
