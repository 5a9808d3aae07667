/*
 * Builds a DropDownTitleView inside a RelativeLayout page and gives it three items with index 0
 * selected, the page as its mask container, and a callback that records positions. A click must
 * lay a visible FloatMaskFrame into the page. Clicking "Week" there must report position 1, show
 * "Week" in the title and hide the mask. find is a depth-first search by view class and optional
 * text.
 */
package com.garrira.android.common.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.widget.filter.FloatMaskFrame;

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
import static org.junit.Assert.assertNotNull;

/**
 * The H5 page's drop-down title: a tap lays the item list over the page, a picked item goes to
 * the callback and becomes the title, and the list closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DropDownTitleViewTest {

    /**
     * Pre-order search: returns the view itself if it matches, else the first match among its
     * children in child order, else null. When text is given, the cast to TextView assumes type is
     * TextView or a subclass.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the given type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTapOpensTheListAndAPickedItemBecomesTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout page = new RelativeLayout(activity);
        activity.setContentView(page);
        DropDownTitleView title = new DropDownTitleView(activity);
        page.addView(title);
        title.setItems(new String[]{"Day", "Week", "Month"}, 0);
        // The mask is added to this container, which is why the test searches the page and not the
        // title.
        title.setDropMaskContainer(page);
        final List<Integer> picked = new ArrayList<Integer>();
        title.setCallback(new DropDownTitleView.SelectionCallback() {
            @Override
            public void onSelected(int position) {
                picked.add(position);
            }
        });

        title.performClick();
        // Runs main-looper work queued up to one second ahead, so the list has been laid over the
        // page before visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FloatMaskFrame mask = find(page, FloatMaskFrame.class, null);
        assertNotNull(mask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // Picks the first TextView reading "Week" inside the mask; 1 is that item's index in the
        // array passed to setItems.
        find(mask, TextView.class, "Week").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[1]", picked.toString());
        assertNotNull("the title shows the picked item", find(title, TextView.class, "Week"));
        // The same mask object stays in the page but is hidden once an item is picked.
        assertEquals(View.GONE, mask.getVisibility());
    }
}
