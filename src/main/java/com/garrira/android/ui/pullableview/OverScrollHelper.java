package com.garrira.android.ui.pullableview;

/**
 * Turns the overscroll of a fling inside a refreshable view into a bounce of the pull view's
 * content, on the edges its mode allows.
 */
final class OverScrollHelper {

    private OverScrollHelper() {
    }

    static void onOverScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            int scrollRange, boolean isTouchEvent) {
        onOverScroll(view, deltaX, scrollX, deltaY, scrollY, scrollRange, 0, 1.0f, isTouchEvent);
    }

    /**
     * @param fuzzyThreshold pixels around an edge that count as being at it
     * @param scaleFactor    how much stronger the bounce is than the overscroll
     */
    static void onOverScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {
        // A finger's overscroll is the pull itself; only flings bounce.
        if (isTouchEvent || view.isRefreshing()) {
            return;
        }
        int newScrollY = deltaY + scrollY;
        if (newScrollY < -fuzzyThreshold && view.getMode().permitsPullFromStart()) {
            view.setOverScroll(Math.round(scaleFactor * newScrollY));
        } else if (newScrollY > scrollRange + fuzzyThreshold && view.getMode().permitsPullFromEnd()) {
            view.setOverScroll(Math.round(scaleFactor * (newScrollY - scrollRange)));
        } else if (Math.abs(newScrollY) <= fuzzyThreshold || Math.abs(newScrollY - scrollRange) <= fuzzyThreshold) {
            view.setOverScroll(0);
        }
    }
}
