package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.FinanceListActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route financelist: the pager page of the list type shows the first M3024 page, and scrolling
 * its list to the end asks page 2 and appends it.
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
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FinanceListActivity host = Robolectric.buildActivity(FinanceListActivity.class,
                LocalServer.route(top, "garrira://financelist?listtype=dingqi")).setup().get();
        final SlideFinanceListFragment slide = (SlideFinanceListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(LocalServer.await(() -> !slide.getChildFragmentManager().getFragments().isEmpty()
                && slide.getChildFragmentManager().getFragments().get(0).getView() != null));
        Fragment page = slide.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof FinanceListFragment);
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getCount() > 15));
        final int firstPage = list.getCount();
        assertNull(local.find("\"currentPage\":\"2\""));

        list.setSelection(firstPage - 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(local.request("\"currentPage\":\"2\"") != null);
        assertTrue(LocalServer.await(() -> list.getCount() >= firstPage + 15));
    }
}
