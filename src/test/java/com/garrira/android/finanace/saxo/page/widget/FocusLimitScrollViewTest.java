/*
 * Builds a FocusLimitScrollView holding a vertical layout whose limit view sits 3000 px down, and
 * marks that view as the limit. It then gives the view focus and checks that the scroll stays at
 * 0. The main looper is idled before focus is requested, so layout has given the limit view its
 * position first.
 */
package com.garrira.android.finanace.saxo.page.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The open-account form's scroll view: focus moved onto its limit view does not scroll the form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FocusLimitScrollViewTest {

    @Test
    public void focusOnALimitViewBelowTheTopKeepsTheScroll() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FocusLimitScrollView scrollView = new FocusLimitScrollView(page);
        LinearLayout layout = new LinearLayout(page);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A 3000 px spacer puts the limit view well below the top, where a plain ScrollView would
        // scroll to bring a newly focused child into view.
        layout.addView(new View(page), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3000));
        View limit = new View(page);
        layout.addView(limit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        scrollView.addView(layout);
        scrollView.setLimitFocusView(limit);
        page.setContentView(scrollView);
        // Layout must finish before focus moves; otherwise the limit view has no position to
        // scroll to, and the check would pass for any scroll view.
        ShadowLooper.idleMainLooper();

        // The view becomes focusable only now, so nothing takes focus during setup and the scroll
        // starts at 0.
        limit.setFocusable(true);
        limit.setFocusableInTouchMode(true);
        limit.requestFocus();

        assertEquals(0, scrollView.getScrollY());
    }
}
