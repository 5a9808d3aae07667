/*
 * A horizontal tab strip that decides when a horizontal drag should go back to the views that
 * contain it, when it sits two levels inside an InsuranceListScrollView. onAttachedToWindow stores
 * that grandparent. Every touch then passes through a GestureDetector, whose onScroll clears
 * disallow-intercept on both the direct parent and the list scroll view when the drag is
 * horizontal and the strip is at an edge or cannot scroll. scrollToTab changes only the case where
 * the target tab lies to the left of the visible area.
 */
package com.garrira.android.v2.app.finance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.listview.InsuranceListScrollView;

public class InsuranceHorizonalSlideTabV2 extends HorizonalSlideTab {

    private InsuranceListScrollView listScrollView;
    private GestureDetector gestureDetector;

    public InsuranceHorizonalSlideTabV2(Context context) {
        this(context, null);
    }

    public InsuranceHorizonalSlideTabV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsuranceHorizonalSlideTabV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setScrollOffset(0);
    }

    @Override
    protected void onTabChanged(int oldIndex, int index, boolean isGesture) {
        // Reselecting the current index does nothing. The third argument to selectTab is true only
        // when there are more than four tabs.
        if (oldIndex != index) {
            selectTab(oldIndex, false, getTabItemCount() > 4);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an InsuranceListScrollView grandparent is stored. Otherwise listScrollView stays
        // null and onScroll never changes the intercept flags.
        if (getParent() != null && getParent().getParent() instanceof InsuranceListScrollView) {
            listScrollView = (InsuranceListScrollView) getParent().getParent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, but its result is ignored, and the superclass decides
        // whether the event is consumed.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void setParentDisallowIntercept(boolean b) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(b);
        }
    }

    @Override
    protected void scrollToTab(int index, int offset, boolean smooth) {
        // An index past the child count, or an empty tab set, makes this a no-op.
        if (index < getTabContainer().getChildCount() && getTabItemCount() != 0) {
            int left = getTabContainer().getChildAt(index).getLeft() + offset;
            int right = getTabContainer().getChildAt(index).getRight() + offset;
            int scrollX = getScrollX();
            int scrollWidth = getWidth();
            if (getTabContainer().getWidth() > scrollWidth) {
                // Scrolling happens only when the tab's left or right edge, relative to the
                // current scroll, falls outside the visible width.
                if (left - scrollX < 0 || right - scrollX > scrollWidth) {
                    if (left < scrollX) {
                        // Example: if tab 5 is hidden on the left, the strip scrolls so that tab
                        // 2's left edge (plus offset) is at the start, which shows up to three
                        // tabs before the target. For index 1, max clamps the anchor to tab 0.
                        int newScrollX = getTabContainer().getChildAt(Math.max(0, index - 3)).getLeft() + offset;
                        // Skips a scroll to the same position as the last one, which is tracked
                        // through set/getLastScrollX.
                        if (newScrollX != getLastScrollX()) {
                            setLastScrollX(newScrollX);
                            if (smooth) {
                                smoothScrollTo(newScrollX, 0);
                            } else {
                                scrollTo(newScrollX, 0);
                            }
                        }
                    } else {
                        // A tab cut off on the right edge is left to the superclass.
                        super.scrollToTab(index, offset, smooth);
                    }
                }
            } else {
                super.scrollToTab(index, offset, smooth);
            }
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distanceX as the previous x minus the current x, so a
            // negative value means the finger moved right, toward the start of the strip.
            boolean isHorizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
            if (isHorizontalScroll && listScrollView != null && getChildAt(0) != null) {
                boolean parentScrollenabled = false;
                View child = getChildAt(0);
                boolean isWidthEqual = child.getWidth() == getWidth();
                boolean isScrollLeft = false;
                boolean isScrollRight = false;
                // Edges are checked only when the content is wider than the strip. Content
                // narrower than the strip matches none of the three cases, so nothing is released.
                if (child.getWidth() > getWidth()) {
                    isScrollLeft = getScrollX() <= 0 && distanceX <= 0;
                    isScrollRight = getScrollX() >= (child.getWidth() - getWidth())
                            && distanceX >= 0;
                }
                if (isWidthEqual || isScrollLeft || isScrollRight) {
                    // Passing false lets both the direct parent and the list scroll view intercept
                    // again. For example, dragging right while at scrollX 0 hands the gesture
                    // upward.
                    setParentDisallowIntercept(parentScrollenabled);
                    listScrollView.setParentDisallowIntercept(parentScrollenabled);
                }
            }
            return isHorizontalScroll;
        }
    }

}
