/*
 * Exercises the fund search page opened by route fundsearch against canned LocalServer answers.
 * Each test routes from a bare activity and registers the answer for a request code with
 * local.answer. It then builds the RootControllerActivity from the started intent and waits with
 * LocalServer.await for adapters to fill. The second test types into the SearchFrame and taps the
 * single result. It then builds a second activity from the same intent to read the history list,
 * which works only if the tapped result was stored beyond the first page instance.
 */
package com.garrira.android.v2.fund;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.controls.SearchFrame;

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

/**
 * Route fundsearch: FundSearchControllerV2 shows the M6021 recommendations; a typed word shows the M11027
 * results, and a tapped result loads the fund (M4100) and is kept in the search history the page shows when opened
 * again.
 */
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
        // The answer is registered before the host activity is built, because the M6021 request is
        // already expected right after setup.
        local.answer("M6021", "{\"rcmdList\":[{\"productId\":\"1\",\"productNameDisplay\":\"Alpha Fund\"},"
                + "{\"productId\":\"2\",\"productNameDisplay\":\"Beta Fund\"}]}");

        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        assertNotNull(local.request("requestCode=M6021"));
        final GridView grid = (GridView) page.findViewById(R.id.gv_recommendation);
        // await polls until the grid's adapter exists and holds exactly the two recommended
        // products.
        assertTrue(LocalServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
    }

    @Test
    public void typedWordShowsTheM11027ResultsAndATapLoadsTheFund() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://fundsearch");
        local.answer("M11027", "{\"currentPage\":\"1\",\"totalPage\":\"1\",\"totalCount\":\"1\","
                + "\"data\":[{\"id\":\"7\",\"fundName\":\"Alpha Fund\",\"fundCode\":\"000001\"}]}");
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        ((SearchFrame) page.findViewById(R.id.fund_search_frame)).getEditText().setText("alpha");
        // Setting the text alone must trigger the search, and the M11027 request body must carry
        // the typed word as searchWord.
        assertTrue(local.request("M11027"), local.request("M11027").contains("\"searchWord\":\"alpha\""));
        final ListView results = (ListView) page.findViewById(R.id.fund_search_result);
        // The adapter count includes footer views (for example a load-more row), so they are
        // subtracted, leaving the one returned fund.
        assertTrue(LocalServer.await(() -> results.getAdapter() != null && results.getAdapter().getCount() - results.getFooterViewsCount() == 1));
        assertEquals("Alpha Fund", ((FundSearchControllerV2.SearchResultItem) results.getAdapter().getItem(0)).fundName);

        // Set before the click so code that reads the static top activity finds this page.
        GlobalApp.topActivity = page;
        // Position 0 is Alpha Fund with id 7. The resulting M4100 request must carry that id in
        // single-quoted form, 'productId':'7'.
        results.performItemClick(null, 0, 0);
        String fund = local.request("M4100");
        assertNotNull("fund not opened", fund);
        assertTrue(fund, fund.contains("'productId':'7'"));

        // A fresh activity built from the same intent shows a history row only if the tapped
        // result was saved outside the first page instance.
        RootControllerActivity again = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        final ListView history = (ListView) again.findViewById(R.id.fund_search_history).findViewById(R.id.lv_history);
        assertTrue("not in history", LocalServer.await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        android.view.View row = history.getAdapter().getView(0, null, history);
        assertEquals("Alpha Fund", ((android.widget.TextView) row.findViewById(R.id.search_tv_title)).getText().toString());
    }
}
