/*
 * Tests the filter bar built from parsed filter JSON, with filter id 11 preselected. The bar's
 * view is added to a FrameLayout that stands in for the list. A listener records every change as
 * the map and the query string joined by a space. The test checks that nothing fires for the
 * preselection, then clicks the first tab, finds the options list that opens and picks the second
 * option.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.WrapViewList;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.finance.ui.adapter.FilterSortPanel;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter bar of a product list as the list loader builds it: the list's default filter id is
 * shown without being sent again; a tab opens its options, and the one picked reaches the list as
 * its filter key and value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FilterSortTabTest {

    /**
     * One filter group with two options under the key period; ids 11 and 12 let the test preselect
     * the first option and then pick the second.
     */
    static final String FILTERS = "{\"filterSorts\":[{\"filterSortName\":\"Period\",\"filterSortStyle\":\"1000\",\"items\":["
            + "{\"filterValueId\":11,\"filterKey\":\"period\",\"filterValue\":\"30\",\"filterSortValueName\":\"30 days\"},"
            + "{\"filterValueId\":12,\"filterKey\":\"period\",\"filterValue\":\"90\",\"filterSortValueName\":\"90 days\"}]}]}";

    /**
     * Depth-first search for the first shown WrapViewList under a view; isShown() skips lists that
     * are attached but hidden, and null means none is visible.
     */
    private static WrapViewList find(View view) {
        if (view instanceof WrapViewList && view.isShown()) {
            return (WrapViewList) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WrapViewList found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDefaultOptionReachesTheListAsItsFilter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        // Copy-on-write, so the await poll can read the list while the listener appends to it,
        // without a lock.
        final List<String> changes = new CopyOnWriteArrayList<String>();
        // The second argument is the default filter value id; "11" matches the 30 days option.
        FilterSortTab bar = new FilterSortTab(new Gson().fromJson(FILTERS, FilterSortsGson.class), "11");

        list.addView(bar.createView(activity, list, new FilterSortPanel.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(Map<String, String> map, String qs) {
                changes.add(map + " " + qs);
            }
        }));

        // Running queued main-looper work first lets any deferred listener call happen, so the
        // emptiness check that follows means something.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the default id is shown, not sent again", changes.isEmpty());
        // The tab strip is the last child of the FrameLayout, that is, the view createView
        // returned.
        HorizonalSlideTab tabs = (HorizonalSlideTab) list.getChildAt(list.getChildCount() - 1);
        tabs.getTabContainer().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searched from the window's decor view rather than from the bar, so the list is found
        // wherever in the activity's window it was attached.
        WrapViewList options = find(activity.getWindow().getDecorView());
        assertEquals(2, options.getAdapter().getCount());
        // Position 1 is the 90 days option; the view and id arguments only mirror what a real
        // click passes.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);

        assertTrue(LocalServer.await(() -> !changes.isEmpty()));
        // Expected record: the map with key period and value 90, then the option name as the query
        // string. A single entry means the pick fired once and the default never did.
        assertEquals("[{period=90} 90 days]", changes.toString());
    }
}
