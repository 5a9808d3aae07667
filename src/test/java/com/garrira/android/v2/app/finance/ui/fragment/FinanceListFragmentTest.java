package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.FinanceListActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.pingan.anydoor.AnydoorTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route financelist: the pager page of the list type shows the first M3024 page, and scrolling
 * its list to the end asks page 2 and appends it; its M3025 filter tab opens the options over the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FinanceListFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void reachingTheEndAsksPageTwo() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"displayName\":\"Bond ").append(i).append("\"}");
        }
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":2,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\",\"selected\":true}],"
                + "\"data\":[" + rows + "]}");
        // As under a finger: no row is selected, so only scrolling moves the list.
        new Instrumentation().setInTouchMode(true);
        Fragment page = openListPage();
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getCount() > 15));
        final int firstPage = list.getCount();
        assertNull(local.find("\"currentPage\":\"2\""));

        list.setSelection(firstPage - 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(local.request("\"currentPage\":\"2\"") != null);
        assertTrue(LocalServer.await(() -> list.getCount() >= firstPage + 15));
    }

    @Test
    public void filterTabOpensItsOptionsOverTheList() throws Exception {
        local.answer("M3025", "{\"filterSorts\":[{\"filterSortName\":\"Term\",\"filterSortStyle\":\"1000\",\"items\":["
                + "{\"filterValueId\":1,\"filterKey\":\"term\",\"filterValue\":\"1\",\"filterSortValueName\":\"All\"},"
                + "{\"filterValueId\":2,\"filterKey\":\"term\",\"filterValue\":\"3\",\"filterSortValueName\":\"3 months\"}]}]}");
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":1,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\",\"selected\":true}],"
                + "\"data\":[{\"displayName\":\"Bond 1\"},{\"displayName\":\"Bond 2\"}]}");
        Fragment page = openListPage();
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getCount() >= 2 && AnydoorTestServer.find(page.getView(), HorizonalSlideTab.class) != null));

        AnydoorTestServer.find(page.getView(), HorizonalSlideTab.class).getTabContainer().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WrapViewList options = AnydoorTestServer.find(page.getView(), WrapViewList.class);
        assertEquals(2, options.getAdapter().getCount());
    }

    /** Opens route financelist of type dingqi and waits for the pager's first page, a FinanceListFragment. */
    private static Fragment openListPage() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FinanceListActivity host = Robolectric.buildActivity(FinanceListActivity.class,
                LocalServer.route(top, "garrira://financelist?listtype=dingqi")).setup().get();
        final SlideFinanceListFragment slide = (SlideFinanceListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(LocalServer.await(() -> !slide.getChildFragmentManager().getFragments().isEmpty()
                && slide.getChildFragmentManager().getFragments().get(0).getView() != null));
        Fragment page = slide.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof FinanceListFragment);
        return page;
    }
}
