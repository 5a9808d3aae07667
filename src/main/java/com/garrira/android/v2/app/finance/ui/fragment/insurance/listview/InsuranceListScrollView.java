/*
 * ScrollView holding a header, a tab strip and the insurance list. It records where the tab strip
 * sits in its content so the list can ask whether the parent is parked at the tabs and how far
 * away they are. Touches inside the list's on-screen area are never intercepted and are left to
 * the list. The scroll view only scrolls itself for touches outside the list while the list is at
 * its top or empty. As a Pullable it allows pull-down at scroll 0 with the list at top or empty,
 * and pull-up only when parked at the tabs with the list at its bottom.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.garrira.android.insurance.R;
import com.garrira.android.ui.pullableview.Pullable;
import com.garrira.android.v2.app.finance.ui.InsuranceHorizonalSlideTabV2;

public class InsuranceListScrollView extends ScrollView implements Pullable {

    private GestureDetector gestureDetector;
    private InsuranceActionSlideExpandBottomFloatListView listView;
    private int lastTouchY = 0;
    private InsuranceHorizonalSlideTabV2 tabs;
    /**
     * Set on each touch down and cleared the first time a downward pull at scroll 0 gives the
     * gesture back to ancestors.
     */
    private boolean headerGestureActive = false;
    /**
     * Tab-strip position in content coordinates, independent of the current scroll. A y of 0 means
     * it has not been measured yet.
     */
    private int[] tabsLocation = new int[2];

    public InsuranceListScrollView(Context context) {
        super(context);
        init(context);
    }

    public InsuranceListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InsuranceListScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once scrolled away from the top, ancestors may not intercept, so a pull-to-refresh
        // container cannot take the gesture.
        if (getScrollY() > 0) {
            setParentDisallowIntercept(true);

        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Tabs are measured lazily on the first touch down after layout; later downs reuse the
            // stored value.
            if (tabs != null && tabsLocation[1] == 0) {
                updateTabsLocation(tabs);
            }

            headerGestureActive = true;
            lastTouchY = (int) event.getY();

            break;
        }

        // Returns false for touches inside the list so they reach the list unintercepted; other
        // touches use normal ScrollView interception.
        return !isTouchInsideView(event, listView) ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int currentY = (int) event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Fires once per gesture, when the view is at the top and the finger moves down
            // (current Y below last Y).
            if (headerGestureActive && getScrollY() == 0 && lastTouchY - currentY < 0) {
                // 已在顶部且向下拉时，允许父容器拦截
                setParentDisallowIntercept(false);
                headerGestureActive = false;
            }
            break;
        }

        // The scroll view handles a touch itself only outside the list while the list is at its
        // top, empty or hidden. Otherwise it returns false, which leaves list-area and
        // scrollable-list gestures to the list.
        if (isTouchInsideView(event, listView)) {
            lastTouchY = currentY;
        } else if (hasScrollableListView()) {
            lastTouchY = currentY;
        } else {
            lastTouchY = currentY;
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (InsuranceActionSlideExpandBottomFloatListView) findViewById(R.id.list_view);
        tabs = (InsuranceHorizonalSlideTabV2) findViewById(R.id.insurance_tabs);
    }

    private boolean isTouchInsideView(MotionEvent ev, View view) {
        boolean inside = false;
        if (view != null) {
            int tabsHeight = tabs.getHeight();
            int viewX = tabsLocation[0];
            // The list is assumed to start right below the tab strip: tabs y + tabs height −
            // scroll, clamped at 0 once the tabs are scrolled off. Its x is taken from the tabs'
            // x.
            int viewY = Math.max(0, tabsHeight + tabsLocation[1] - getScrollY());
            int tx = (int) ev.getX();

            final int touchY = (int) ev.getY();

            inside = !(tx < viewX || tx > viewX + view.getWidth() || touchY < viewY || touchY > viewY + view.getHeight());
        }
        return inside;
    }

    public void setParentDisallowIntercept(boolean disallow) {
        getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    /*
     * 计算view相对于本ScrollView的位置，确定滚动到tabs位置的距离
     */
    public float updateTabsLocation(final View view) {
        float currentScale = 1.0f;

        if (view != null) {
            float[] pos = {0.0f, 0.0f};
            // Each step applies the view's transform matrix to the point and then adds its
            // left/top minus its scroll. This repeats up to but excluding this ScrollView, so its
            // own scroll is left out. The return value is the product of the scaleX values along
            // the way.
            view.getMatrix().mapPoints(pos);

            currentScale *= view.getScaleX();
            pos[0] += view.getLeft();
            pos[1] += view.getTop();

            ViewParent vp = view.getParent();

            while ((vp instanceof View) && vp != this) {
                final View vpView = (View) vp;

                vpView.getMatrix().mapPoints(pos);

                currentScale *= vpView.getScaleX();
                pos[0] += vpView.getLeft() - vpView.getScrollX();
                pos[1] += vpView.getTop() - vpView.getScrollY();

                vp = vpView.getParent();
            }

            tabsLocation[0] = Math.round(pos[0]);
            tabsLocation[1] = Math.round(pos[1]);
        }

        return currentScale;
    }

    public boolean isScrolledAwayFromTabs() {
        // Parked means the scroll offset equals the tabs' content y exactly; any other offset
        // counts as away, whether above or below.
        return getScrollY() != tabsLocation[1];
    }

    public int getCrossAreaLineDistance() {
        // Remaining scroll needed to bring the tabs to the top, never negative. Example: tabs at
        // 300 with scrollY 120 give 180.
        return Math.max(0, tabsLocation[1] - getScrollY());
    }

    // 停在tabs位置且listView到底时可上拉
    @Override
    public boolean canPullUp() {
        return !isScrolledAwayFromTabs() && (listView == null || listView != null && listView.isAtBottom());
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0 &&
            (listView == null || listView != null && (listView.isAtTop() || listView.getChildCount() == 0));
    }

    public boolean scrollToTabs() {
        // Scrolls only when a positive tab offset has been measured; otherwise it returns false
        // and does not move.
        if (tabsLocation[1] > 0) {
            smoothScrollTo(tabsLocation[0], tabsLocation[1]);
            return true;
        } else {
            return false;
        }
    }

    private boolean hasScrollableListView() {
        // Hidden or empty lists, and lists at their top, are not scrollable here.
        return listView != null && listView.getVisibility() == VISIBLE && listView.getChildCount() > 0 && !listView.isAtTop();
    }

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when |distanceY| > |distanceX|, meaning the drag is mainly vertical.
            boolean isVerticalScroll = Math.abs(distanceY) > Math.abs(distanceX);
            return isVerticalScroll;
        }
    }
}
