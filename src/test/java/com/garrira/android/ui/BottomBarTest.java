/*
 * Checks two behaviours of `BottomBar`. A click on a tab's layout reaches the listener with that
 * tab's icon view, not with the clicked layout. `setCorner` shows the corner hint for a count of 2
 * and hides it for 0.
 */
package com.garrira.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomBarTest {

    @Test
    public void tabClickHandsTheTabsIconViewToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomBar bar = new BottomBar(activity, null);
        final View[] clicked = {null};
        bar.setTabClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        }, activity);

        // The click lands on the third tab's layout, yet the listener must receive
        // `ib_bottombar3`.
        bar.findViewById(R.id.layout_bottombar3).performClick();
        assertEquals(R.id.ib_bottombar3, clicked[0].getId());

        View hint = bar.findViewById(R.id.btn_conerhint);
        bar.setCorner(2);
        assertEquals(View.VISIBLE, hint.getVisibility());
        bar.setCorner(0);
        // A count of 0 gives `GONE`, not `INVISIBLE`, so the hint takes up no space.
        assertTrue(hint.getVisibility() == View.GONE);
    }
}
