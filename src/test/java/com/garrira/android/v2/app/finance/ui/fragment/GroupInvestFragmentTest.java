/*
 * Robolectric test that routes financelist with listtype package from a plain activity. It checks
 * that the intent names GroupInvestFragment in its "fragment_instace" extra, builds
 * FinanceListActivity from that intent, and expects an M6101 request whose two combos fill the
 * list.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route financelist of the combo list type: the combo list shows the M6101 combos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class GroupInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void comboListShowsTheM6101Combos() throws Exception {
        local.answer("M6101", "{\"pageIndex\":1,\"pageSize\":10,\"totalPage\":1,\"data\":[{\"id\":\"g1\",\"displayName\":\"Combo A\"},"
                + "{\"id\":\"g2\",\"displayName\":\"Combo B\"}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://financelist?listtype=package");
        assertEquals(GroupInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));

        FinanceListActivity page = Robolectric.buildActivity(FinanceListActivity.class, started).setup().get();

        assertTrue(local.request("requestCode=M6101") != null);
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // Header and footer views are subtracted from the adapter count, so the wait ends only
        // when exactly the two served combos are listed, whatever rows the list adds around them.
        assertTrue(LocalServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
    }
}
