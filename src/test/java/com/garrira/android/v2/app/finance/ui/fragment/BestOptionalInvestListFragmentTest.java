/*
 * Routes bestrecommendlist and checks that the Intent names BestOptionalInvestListFragment. It
 * launches CommonActivity with that Intent, checks that M6023 was requested, and waits until the
 * cover flow's adapter holds one entry per amount level in the reply.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.garrira.android.finance.R;
import com.garrira.android.fragment.CommonActivity;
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

/** Route bestrecommendlist: the M6023 amount levels fill the cover flow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class BestOptionalInvestListFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsTheM6023AmountLevels() throws Exception {
        // Two amount levels, 1000 and 5000, each pointing at one recData product by id, so the
        // cover flow should end with 2 entries.
        local.answer("M6023", "{\"responseBody\":{\"recData\":[{\"id\":1,\"productDisplayName\":\"Alpha\"},{\"id\":2,\"productDisplayName\":\"Beta\"}],"
                + "\"extraRecData\":{\"investAmountLevelList\":[{\"investAmountDisplay\":\"1000\",\"productExtraInfoList\":[{\"id\":1}]},"
                + "{\"investAmountDisplay\":\"5000\",\"productExtraInfoList\":[{\"id\":2}]}]}}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://bestrecommendlist");
        assertEquals(BestOptionalInvestListFragment.class.getName(), started.getStringExtra("fragment_instace"));

        // setup starts the fragment, which sends M6023.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        assertTrue(local.request("requestCode=M6023") != null);
        final AdapterView<?> levels = (AdapterView<?>) page.findViewById(R.id.fancyCoverFlow);
        // Polls both for the adapter and for its count, since the adapter may be attached only
        // after the reply arrives.
        assertTrue(LocalServer.await(() -> levels.getAdapter() != null && levels.getAdapter().getCount() == 2));
    }
}
