package com.garrira.android.v2.fund;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Route fundsearch: FundSearchControllerV2 shows the M6021 recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundSearchControllerV2Test {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsTheM6021Recommendations() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://fundsearch");
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        local.answer("M6021", "{\"rcmdList\":[{\"productId\":\"1\",\"productNameDisplay\":\"Alpha Fund\"},"
                + "{\"productId\":\"2\",\"productNameDisplay\":\"Beta Fund\"}]}");

        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        assertNotNull(local.request("requestCode=M6021"));
        final GridView grid = (GridView) page.findViewById(R.id.gv_recommendation);
        assertTrue(LocalServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
    }
}
