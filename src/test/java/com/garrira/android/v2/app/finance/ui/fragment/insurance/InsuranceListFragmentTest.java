/*
 * Runs the insurance list fragment inside a BaseActivity2 against a LocalServer rule that serves
 * canned replies keyed by request code. The first test turns insuranceAPISwitch on and answers
 * M7500 with one group of two products. It checks that M7081 and M7500 go to the insurance service
 * path and that the list shows the group as one row followed by its products. The second test
 * serves a first page that announces a next page and makes that page fail, then checks that a
 * later load-more asks for page 2 again.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.finance.model.InsuranceListItem;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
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

/**
 * Insurance tab page: with "insuranceAPISwitch" on, banners (M7081) and the product list (M7500)
 * come from the insurance service, and the list shows a group row and its products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class InsuranceListFragmentTest {

    /**
     * The rule is public because JUnit requires it; each test sets its answers on it and reads
     * back the requests it recorded.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void switchedOnTheTabLoadsBannersAndRowsFromTheInsuranceService() throws Exception {
        // The switch is stored before the fragment is created, so the fragment sees it when it
        // makes its first requests.
        ConfigStorage.putBoolean("insuranceAPISwitch", true);
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // One group "Health" with two products should become three rows: the group row at index 0,
        // then Care A at 1 and Care B at 2.
        local.answer("M7500", "{\"currentPage\":1,\"nextPage\":0,\"data\":[{\"name\":\"Health\",\"productInfoGsonList\":["
                + "{\"id\":11,\"displayName\":\"Care A\",\"minInvestAmount\":100,\"productCategory\":\"901\"},"
                + "{\"id\":12,\"displayName\":\"Care B\",\"minInvestAmount\":200,\"productCategory\":\"901\"}]}]}");
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();

        // commitNow attaches the fragment synchronously, so its first requests have been issued
        // before the path checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InsuranceListFragment()).commitNow();

        // M7081 gets no answer here; only the path its request went to is checked.
        assertTrue(local.request("requestCode=M7081").startsWith("/mapp-insurance/service/public"));
        assertTrue(local.request("requestCode=M7500").startsWith("/mapp-insurance/service/public"));
        final ListView list = (ListView) host.findViewById(R.id.list_view);
        // Rows arrive after the reply is handled off the test thread, so the count is polled; 3
        // means 1 group row plus 2 product rows.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        ListAdapter rows = list.getAdapter();
        // Rows are read back as InsuranceListItem, with the group's name on the first row and
        // product fields on the later rows.
        assertEquals("Health", ((InsuranceListItem) rows.getItem(0)).name);
        assertEquals("Care B", ((InsuranceListItem) rows.getItem(2)).displayName);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextLoadMore() throws Exception {
        ConfigStorage.putBoolean("insuranceAPISwitch", true);
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // nextPage 2 tells the page that more can be loaded; one group with one product gives the
        // 2 rows awaited below.
        local.answer("M7500", "{\"currentPage\":1,\"nextPage\":2,\"data\":[{\"name\":\"Health\",\"productInfoGsonList\":["
                + "{\"id\":11,\"displayName\":\"Care A\",\"minInvestAmount\":100,\"productCategory\":\"901\"}]}]}");
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        InsuranceListFragment page = new InsuranceListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));

        // Replacing the M7500 answer with error code 1001 makes the page-2 request fail.
        local.answer("M7500", "{\"code\":\"1001\",\"message\":\"busy\"}");
        page.onLoadMore();
        // The requested page is sent as the JSON string "2", so requests are matched on that exact
        // text.
        assertTrue(LocalServer.await(() -> local.requests.stream().filter(r -> r.contains("\"currentPage\":\"2\"")).count() == 1));
        // About 1.5 s of wall time is left for the failed reply to be handled; await is used only
        // as a delay here and its result is ignored.
        final long answered = System.currentTimeMillis() + 1500;
        LocalServer.await(() -> System.currentTimeMillis() > answered);
        page.onLoadMore();
        // A second page-2 request shows that the failed page was not counted as loaded.
        assertTrue("page 2 was skipped", LocalServer.await(() -> local.requests.stream()
                .filter(r -> r.contains("\"currentPage\":\"2\"")).count() == 2));
    }
}
