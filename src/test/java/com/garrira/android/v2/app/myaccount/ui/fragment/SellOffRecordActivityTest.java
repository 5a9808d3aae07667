/*
 * Drives the sell-off record activity through the "selloffrecord" route with canned buyback and
 * M3205 answers from the local server. The first test expects the B, E and HuiXiang tab fragments
 * once the name list is answered, with the HuiXiang tab visible for index 1 and listing both
 * answered rows. The second test checks row recycling in the EXiang list. A row built for a record
 * with one product bar, when reused for a record without products, must end with no bars. find
 * picks fragments by type, and rows counts data rows without list headers or footers.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sell-off records as route selloffrecord opens them: three tabs once the name list is answered, the HuiXiang tab listing its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SellOffRecordActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first fragment of the given type in the host's manager, or null if none is
     * attached yet.
     */
    private static <T extends Fragment> T find(SellOffRecordActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with headers or footers wraps its adapter, so the wrapped adapter is asked for
        // the count; for 2 data rows plus a footer this gives 2, not 3.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    @Test
    public void routeOpensThreeTabsAndTheHuiXiangTabListsTheAnsweredRows() throws Exception {
        // The single category "hx01" is what the buyback/list request is later checked to carry.
        local.answer("buyback/nameList", "{\"nameList\":[{\"category\":\"hx01\",\"name\":\"汇享\"}]}");
        local.answer("buyback/filter", "{\"filterSorts\":[{\"filterSortName\":\"状态\",\"items\":[{\"filterValueId\":1,"
                + "\"filterKey\":\"status\",\"filterValue\":\"all\",\"filterSortValueName\":\"全部\"}]}]}");
        local.answer("buyback/list", "{\"currentPage\":1,\"totalPage\":1,\"totalCount\":2,\"dataList\":["
                + "{\"productName\":\"p1\",\"status\":\"1\",\"transferAmount\":\"100\"},"
                + "{\"productName\":\"p2\",\"status\":\"1\",\"transferAmount\":\"200\"}]}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The query parameter picks the starting tab: index=1 in this test, and index=0 in the
        // next, which opens on the EXiang list.
        Intent started = LocalServer.route(top, "garrira://selloffrecord?index=1");
        assertNotNull("route opened nothing", started);
        assertEquals(SellOffRecordActivity.class.getName(), started.getComponent().getClassName());
        SellOffRecordActivity host = Robolectric.buildActivity(SellOffRecordActivity.class, started).setup().get();

        assertTrue(LocalServer.await(() -> find(host, BXianListFragment.class) != null));
        assertNotNull(find(host, EXiangListFragment.class));
        HuiXiangListFragment huiXiang = find(host, HuiXiangListFragment.class);
        assertNotNull("no HuiXiang tab", huiXiang);
        // Shows that index=1 made HuiXiang the selected tab.
        assertTrue(huiXiang.isVisible());

        assertTrue(local.request("buyback/list").contains("hx01"));
        ListView list = (ListView) huiXiang.getView().findViewById(R.id.list_view);
        // The wait's result is ignored here; the assertEquals below reports the actual count if it
        // was never reached.
        LocalServer.await(() -> rows(list) == 2);
        assertEquals(2, rows(list));
    }

    @Test
    public void eXiangRowRecycledForARecordWithoutProductsDropsTheOldBars() throws Exception {
        // The first record has one product bar and the second has none, the case this test is
        // about.
        local.answer("M3205", "{\"currentPage\":1,\"totalPage\":1,\"mappList\":["
                + "{\"productName\":\"p1\",\"product\":[{\"title\":\"本金\",\"value\":\"100\"}]},"
                + "{\"productName\":\"p2\"}]}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://selloffrecord?index=0");
        SellOffRecordActivity host = Robolectric.buildActivity(SellOffRecordActivity.class, started).setup().get();

        assertTrue(LocalServer.await(() -> find(host, EXiangListFragment.class) != null));
        ListView list = (ListView) find(host, EXiangListFragment.class).getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> rows(list) == 2));
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Passing null as convertView builds a fresh row for record p1 with its single bar.
        View row = rows.getView(0, null, list);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.detail_info_layout_ll)).getChildCount());

        // Passing the same row back as convertView reuses it for p2, which has no product list, so
        // any bar left from p1 would stay visible.
        rows.getView(1, row, list);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.detail_info_layout_ll)).getChildCount());
    }
}
