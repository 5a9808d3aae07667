/*
 * Routes a financelist URI from a plain activity and checks that the started Intent targets
 * FinanceListActivity hosting SlideFinanceListFragment. It then launches that activity and checks
 * that the filter request and the first-page request both carry the listtype from the URI, as
 * recorded by LocalServer.
 */
package com.garrira.android.v2.app.finance.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment;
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

/** Route financelist of a custom list type: the product list screen asks for that type's filters (M3025) and first page (M3024). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FinanceListActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeOpensTheSlideListOfItsListType() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The listtype value dingqi given here is what both request bodies must carry later.
        Intent started = LocalServer.route(top, "garrira://financelist?listtype=dingqi&sortid=2");
        assertEquals(FinanceListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SlideFinanceListFragment.class.getName(), started.getStringExtra("fragment_instace"));

        // setup runs the whole lifecycle, and only then does the fragment send its filter and
        // first-page requests.
        Robolectric.buildActivity(FinanceListActivity.class, started).setup();

        assertTrue(local.request("requestCode=M3025").contains("\"listType\":\"dingqi\""));
        String list = local.request("requestCode=M3024");
        // The first page is asked as the string "1", not a number.
        assertTrue(list, list.contains("\"listType\":\"dingqi\"") && list.contains("\"currentPage\":\"1\""));
    }
}
