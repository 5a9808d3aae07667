/*
 * Checks that `LinearLayoutListView` asks for a new layout when its adapter is replaced by null.
 * Without that layout the rows built for the old adapter would stay drawn. The test fills the list
 * with two rows, lets the layout settle, and then clears the adapter.
 */
package com.garrira.android.stock.page.widget;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The broker page's nested list: a list emptied by a null adapter is laid out again, so its old rows leave the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LinearLayoutListViewTest {

    @Test
    public void emptiedListAsksForALayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayoutListView list = new LinearLayoutListView(activity);
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"Alpha", "Beta"}));
        // Runs the pending layout so that no request is still outstanding; otherwise the assertion
        // after `setAdapter(null)` would pass whether or not clearing the adapter asked for a
        // layout.
        ShadowLooper.idleMainLooper();
        assertFalse(list.isLayoutRequested());
        list.setAdapter(null);
        assertTrue(list.isLayoutRequested());
    }
}
