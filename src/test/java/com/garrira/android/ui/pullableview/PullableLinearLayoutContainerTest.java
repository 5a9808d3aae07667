/*
 * Drives the pull-to-refresh view of a PullableLinearLayoutContainer with synthetic touch gestures
 * and records the mode of each refresh through the listener installed in setUp. The container is
 * measured and laid out at 480x800 first, so the pull view has real dimensions before any touch is
 * dispatched. The tests check three things. A long pull from the start refreshes and leaves the
 * view scrolled until onRefreshComplete. Many one-pixel moves still trigger a refresh. Short
 * pulls, pulls from the other edge and a disabled mode leave the view idle.
 */
package com.garrira.android.ui.pullableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullableLinearLayoutContainerTest {

    private PullToRefreshBase<LinearLayout> pullView;
    /**
     * Modes reported by onRefresh, in order; its size is the number of refreshes each test counts.
     */
    private final List<PullToRefreshBase.PullFrom> refreshes = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        PullableLinearLayoutContainer container = new PullableLinearLayoutContainer(RuntimeEnvironment.getApplication(), null);
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 800);
        pullView = container.getPullableView();
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
                refreshes.add(refreshView.getCurrentMode());
            }
        });
    }

    private void drag(float fromY, float toY) {
        drag(fromY, toY, 10);
    }

    /**
     * Sends DOWN at fromY, then MOVE events at evenly spaced y values that end on toY, then UP at
     * toY. x stays at 100 and each event is timed one millisecond after the previous one. For
     * example, drag(100, 700) moves in 60-pixel steps: 160, 220, and so on up to 700.
     */
    private void drag(float fromY, float toY, int steps) {
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / steps, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownPastTheHeaderRefreshesUntilComplete() {
        pullView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        pullView.getHeaderLayout().setVisibility(View.VISIBLE);
        drag(100, 700);

        assertEquals(1, refreshes.size());
        assertEquals(PullToRefreshBase.PullFrom.PULL_FROM_START, refreshes.get(0));
        assertTrue(pullView.isRefreshing());
        // A negative scrollY means the view stays pulled down, scrolled above its top, while it
        // refreshes.
        assertTrue(pullView.getScrollY() < 0);

        pullView.onRefreshComplete();
        assertFalse(pullView.isRefreshing());
        // Completion both ends the refreshing state and returns the scroll to exactly zero.
        assertEquals(0, pullView.getScrollY());
    }

    @Test
    public void aSlowPullOfOnePixelStepsStillArmsTheRefresh() {
        pullView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        // 600 steps over 600 pixels make each MOVE one pixel, so a refresh here shows the pull is
        // not lost when no single move is large.
        drag(100, 700, 600);

        assertEquals(1, refreshes.size());
        assertTrue(pullView.isRefreshing());
    }

    @Test
    public void shortPullsAndDisallowedEdgesDoNotRefresh() {
        pullView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        // A 30-pixel pull, expected to fall short of what starts a refresh.
        drag(100, 130);
        // a pull up while only pulls from the start are allowed
        drag(700, 100);
        // With DISABLED, the same 600-pixel pull that refreshes in the first test must do nothing.
        pullView.setMode(PullToRefreshBase.PullFrom.DISABLED);
        drag(100, 700);

        assertTrue(refreshes.isEmpty());
        assertFalse(pullView.isRefreshing());
        // Zero scroll shows that none of the three gestures left the view displaced.
        assertEquals(0, pullView.getScrollY());
    }
}
