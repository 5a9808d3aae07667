/*
 * Attaches a RefreshUiFragment subclass to a real activity, feeds its refresh layout a synthetic
 * drag, and checks the refresh callback and state. Page builds its content inside the container
 * the base passes to ensureUI and keeps that container, which the cast shows is a RefreshLayout,
 * so the test can send touches to it and read isRefreshing. The fragment must be committed and the
 * main looper idled before the gesture. Each later step idles the looper so posted work runs
 * before the asserts.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refresh base of the account pages: a pull down past the header starts a header refresh on
 * the page, and stopRefresh ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RefreshUiFragmentTest {

    /**
     * Minimal concrete page: only the hooks the base class leaves to subclasses are filled in.
     */
    public static class Page extends RefreshUiFragment {
        /**
         * One entry per onRefreshStarted call, holding its isHeader flag, so the test can check
         * both the count and the side.
         */
        final List<Boolean> started = new ArrayList<Boolean>();
        RefreshLayout layout;

        @Override
        protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
            layout = (RefreshLayout) container;
            TextView content = new TextView(getActivity());
            content.setText("content");
            container.addView(content);
        }

        @Override
        public void onRefreshPositionChanged(RefreshLayout refreshLayout, int refreshState, int lastState, int moveDistance) {
        }

        @Override
        public void onRefreshStarted(RefreshLayout refreshLayout, boolean isHeader) {
            started.add(isHeader);
        }
    }

    @Test
    public void aPullPastTheHeaderStartsAHeaderRefreshUntilStopped() {
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        Page page = new Page();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View layout = page.layout;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 25 px, one every 16 ms, carry the finger from y 50 to y 550, so the
            // pull is 500 px before the up event at the same y.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 50 + 25 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 550, 0));
        // Two seconds of looper time let any posted animation steps finish before the state is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Exactly one start, on the header side; a second entry would mean the drag started the
        // refresh twice.
        assertEquals("[true]", page.started.toString());
        assertTrue(page.layout.isRefreshing());
        page.stopRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(page.layout.isRefreshing());
    }
}
