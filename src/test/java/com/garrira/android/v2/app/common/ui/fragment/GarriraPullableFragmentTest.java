/*
 * Hosts a small GarriraPullableFragment subclass in BaseActivity2 and sends it a synthetic
 * downward drag. ListPage fills the content with one TextView row and logs each pull callback it
 * gets. pullDown sends a touch down at y=50, ten moves of 40 px each and a release at y=450, 400
 * px in all. The tests set the refresh mode before pulling: mode 1 must log one "down" and
 * finishRefresh must end refreshing, while mode -1 must log nothing.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.activity.BaseActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pull-to-refresh base of the list pages: in refresh mode 1 a pull down reaches the page's
 * onPullDown and finishRefresh ends it; in mode -1 a pull does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GarriraPullableFragmentTest {

    public static class ListPage extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener {
        /**
         * Records each pull callback in the order it arrives, so a test compares the whole list as
         * a string.
         */
        final List<String> pulls = new ArrayList<String>();

        @Override
        protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
            TextView row = new TextView(getActivity());
            row.setText("row");
            container.addView(row);
        }

        @Override
        public void onPullDown() {
            pulls.add("down");
        }

        @Override
        public void onPullUp() {
            pulls.add("up");
        }
    }

    private static ListPage show() {
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        ListPage page = new ListPage();
        // commitNow attaches the page right away, and the idle then runs anything it queued on the
        // main looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move is 40 px further down: 90, 130, and so on up to 450 on the tenth, one
            // millisecond apart.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 50 + 40 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    @Test
    public void aPullDownInModeOneReachesThePageUntilFinished() {
        ListPage page = show();
        page.setRefreshMode(1);
        // The touch stream is sent straight to pullableViewGroup, so it runs the pull handling
        // without the activity's dispatch in between.
        pullDown(page.pullableViewGroup);

        assertEquals("[down]", page.pulls.toString());
        page.finishRefresh();
        // Pulling leaves the group refreshing until finishRefresh ends it.
        assertFalse(page.pullableViewGroup.isRefreshing());
    }

    @Test
    public void modeMinusOneTurnsPullingOff() {
        ListPage page = show();
        page.setRefreshMode(-1);
        pullDown(page.pullableViewGroup);

        // Mode -1 ignores the same 400 px drag, so neither callback runs.
        assertEquals("[]", page.pulls.toString());
    }
}
