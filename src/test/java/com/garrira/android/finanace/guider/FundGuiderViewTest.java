/*
 * Builds a fund guide overlay inside a parent layout from a JSON rule with numbering turned on,
 * and checks the numbered text lines. It then clicks confirm and expects the overlay removed from
 * the parent, the dismiss callback run and the guide's view reference cleared.
 */
package com.garrira.android.finanace.guider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FundGuiderViewTest {

    @Test
    public void showsNumberedLinesAndConfirmRemovesTheOverlay() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Fragment fragment = new Fragment();
        // commitNow adds the fragment at once, so it is already in place when FundGuiderView
        // receives it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        JSONObject rule = new JSONObject();
        // "1" turns on the number prefix for each text line.
        rule.put("is_show_index", "1");
        rule.put("title", "如何选基金");
        // There are two texts with an "img::" entry between them. The numbers follow array
        // position, so the last text reads "3." even though it is only the second child of the
        // lines container.
        rule.put("content", new JSONArray().put("看收益").put("img::missing_art").put("看风险"));
        final boolean[] dismissed = {false};
        FundGuiderView guider = new FundGuiderView(fragment, parent, rule, new FundGuiderView.DismissCallback() {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        });

        // The guide adds exactly one overlay view to the parent; confirm later takes it out again.
        assertEquals(1, parent.getChildCount());
        ViewGroup lines = (ViewGroup) parent.findViewById(R.id.lay_guider_content);
        assertEquals("1.看收益", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("3.看风险", ((TextView) lines.getChildAt(1)).getText().toString());

        parent.findViewById(R.id.bt_guider_confirm).performClick();
        assertEquals(0, parent.getChildCount());
        assertTrue(dismissed[0]);
        assertNull(guider.getGuiderView());
    }
}
