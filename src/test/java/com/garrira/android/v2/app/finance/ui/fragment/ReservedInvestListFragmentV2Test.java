/*
 * Opens my reserved plans through ReservedInvestNavigator.openInvestList from a
 * GarriraBaseFragmentV2 added to a BaseActivity2. It then builds whichever activity class the
 * started intent names. The logged-in tests serve M3065 with different validData and invalidData
 * halves and read the labels of PagerSlidingTabStrip. The first label counts validData rows and
 * the second counts invalidData rows. One test follows the empty view's button to a finance list.
 * The logged-out test expects a started activity and no server requests, and tearDown clears login
 * on the shared user.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.ui.widget.PagerSlidingTabStrip;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garrira.android.fragment.GarriraBaseFragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My reserved plans: both tabs load M3065; the tabs show the counts and the "ended" tab lists the ended plans; no plans
 * show the start-invest empty view, which opens the finance list; logged out, the tabs open the login page and load nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReservedInvestListFragmentV2Test {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // Clears login after each test, so a logged-in state never reaches the logged-out test or
        // other classes.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void tabsCountThePlansAndTheEndedTabListsTheEndedOnes() throws Exception {
        GlobalApp.user.setLoginState(true);
        // Two validData rows and one invalidData row give labels ending in (2) and (1).
        local.answer("M3065", "{\"planSwitch\":true,\"validData\":{\"data\":[{\"planId\":1,\"productDisplayName\":\"Plan A\",\"investAmount\":100},"
                + "{\"planId\":2,\"productDisplayName\":\"Plan B\",\"investAmount\":200}]},"
                + "\"invalidData\":{\"data\":[{\"planId\":3,\"productDisplayName\":\"Plan C\"}]}}");
        FragmentActivity host = open();
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) host.findViewById(R.id.pagerSlideTab);
        // The wait covers the second label, since both labels come from the same answer. The first
        // label is then read once without waiting.
        assertTrue(LocalServer.await(() -> tabs.getChildCount() == 2 && "已结束(1)".equals(((TextView) tabs.getChildAt(1)).getText().toString())));
        assertEquals("进行中(2)", ((TextView) tabs.getChildAt(0)).getText().toString());

        ReservedInvestEndFragment ended = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The ended list is a child of a top-level fragment, so the child managers are
            // scanned. If none is found, ended stays null and the next line throws.
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof ReservedInvestEndFragment) ended = (ReservedInvestEndFragment) child;
            }
        }
        final ListView list = (ListView) ended.getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1));
        // Item 0 of the ended list must be Plan C, the only invalidData row.
        assertEquals("Plan C", ((ReservedProductsListModel.ReservedProductGsonEntity) list.getAdapter().getItem(0)).productDisplayName);
    }

    @Test
    public void anEndedHalfWithoutDataCountsNoEndedPlans() throws Exception {
        GlobalApp.user.setLoginState(true);
        // invalidData has no data key at all, and the ended label must still show (0).
        local.answer("M3065", "{\"planSwitch\":true,\"validData\":{\"data\":[{\"planId\":1,\"productDisplayName\":\"Plan A\"}]},\"invalidData\":{}}");
        FragmentActivity host = open();
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) host.findViewById(R.id.pagerSlideTab);
        assertTrue(LocalServer.await(() -> tabs.getChildCount() == 2 && "已结束(0)".equals(((TextView) tabs.getChildAt(1)).getText().toString())));
        assertEquals("进行中(1)", ((TextView) tabs.getChildAt(0)).getText().toString());
    }

    @Test
    public void noPlansShowTheStartInvestEmptyView() throws Exception {
        GlobalApp.user.setLoginState(true);
        local.answer("M3065", "{\"planSwitch\":true,\"validData\":{\"data\":[]},\"invalidData\":{\"data\":[]}}");
        final FragmentActivity host = open();
        // The empty view appears only after the answer, so it is looked up again on each poll.
        assertTrue("no empty view", LocalServer.await(() -> host.findViewById(R.id.reverved_empty_startinvest) != null));
        android.view.View start = host.findViewById(R.id.reverved_empty_startinvest);
        assertTrue(start.isEnabled());
        start.performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        // Any started activity whose class name contains "FinanceList" is accepted.
        assertTrue(String.valueOf(list), list != null && list.getComponent().getClassName().contains("FinanceList"));
    }

    @Test
    public void loggedOutEndedTabOpensLoginInsteadOfLoading() throws Exception {
        // No login is set here; tearDown leaves the shared user logged out after the other tests.
        FragmentActivity host = open();
        // Idling lets the tab's redirect to login run before the started activity is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(host).getNextStartedActivity() != null);
        // The request count on local.server must be 0, meaning neither tab asked for M3065.
        assertEquals(0, local.server.getRequestCount());
    }

    /**
     * Starts the list page as a real caller would and rebuilds the activity the navigator started.
     * asSubclass throws ClassCastException if the named class is not a FragmentActivity.
     */
    private static FragmentActivity open() throws Exception {
        BaseActivity2 caller = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        GarriraBaseFragmentV2 page = new GarriraBaseFragmentV2();
        // commitNow attaches the fragment at once, so the navigator can use it on the very next
        // line.
        caller.getSupportFragmentManager().beginTransaction().add(page, "menu").commitNow();

        ReservedInvestNavigator.openInvestList(page);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ReservedInvestListFragmentV2.class.getName(), started.getStringExtra("fragment_instace"));
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
    }
}
