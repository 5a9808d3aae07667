/*
 * Opens the ranking page through the rankinglist route, with title Top and needlogin=0, then
 * builds the started activity from the resulting intent. The page must request M5101 on the public
 * service path. It must fill its list with four rows, a header plus three products, and show the
 * link's title in its title bar. ImageDisplayer is initialized before the page is built.
 */
package com.garrira.android.v2.app.finance.rankinglist;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route rankinglist opens the ranking page, which shows the public M5101 list under the link's title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RankingListActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsThePublicRanking() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        local.answer("M5101", "{\"header\":{\"imgUrl\":\"http://img/h.png\",\"rate\":\"0.5\"},"
                + "\"similarProduct\":{\"title\":\"Hot\",\"productList\":[{},{},{}]}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Returns the intent started for this link; its query carries the title checked below and
        // needlogin=0.
        Intent started = LocalServer.route(top, "garrira://rankinglist?title=Top&needlogin=0");
        RankingListActivity page = Robolectric.buildActivity(RankingListActivity.class, started).setup().get();

        // The recorded M5101 request must begin with the public service path.
        assertTrue(local.request("M5101").startsWith("/mapp/service/public"));
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.qingtougu_listview);
        // One header row plus one row for each of the three products; the count is polled because
        // the answer is handled asynchronously.
        assertTrue("no rows", LocalServer.await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("Top", ((TextView) page.findViewById(R.id.title_bar_title_tv)).getText().toString());
    }
}
