package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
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

/** Route autoinvest: the auto-invest entry lists the M3050 menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class AutoInvestEntryFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeListsTheM3050Menu() throws Exception {
        // Two menu entries, both with status "1", give the list count of 2 that the test waits
        // for.
        local.answer("M3050", "{\"menuInfo\":[{\"menuTitle\":\"Weekly\",\"imgName\":\"week\",\"status\":\"1\"},"
                + "{\"menuTitle\":\"Monthly\",\"imgName\":\"month\",\"status\":\"1\"}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // route returns the intent that was started, and its component is compared by class name.
        Intent started = LocalServer.route(top, "garrira://autoinvest");
        assertEquals(AutoInvestActivity.class.getName(), started.getComponent().getClassName());

        AutoInvestActivity page = Robolectric.buildActivity(AutoInvestActivity.class, started).setup().get();

        assertTrue(local.request("requestCode=M3050") != null);
        final ListView menu = (ListView) page.findViewById(R.id.auto_invest_entry_lv);
        // The adapter count is polled because the M3050 reply fills the list asynchronously.
        assertTrue(LocalServer.await(() -> menu.getAdapter().getCount() == 2));
    }
}
