/*
 * Opens the income-detail page through the incomedetail route with month 202405, while LocalServer
 * answers getIncomeDetail with two rows. It then checks that the sent request carries the month
 * and that the fragment's list adapter holds both rows in answer order. The host activity class is
 * read from the routed Intent, so the test is not tied to one host class. setUp and tearDown
 * bracket the run with the user's login state.
 */
package com.garrira.android.myaccount.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Route incomedetail with a month: the income details of that month are asked for and listed, one row each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountBillIncomeDetailFragmentTest {

    /**
     * LocalServer as a JUnit rule: answer sets the reply for a request name, and request reads
     * back what was sent under that name.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the first AccountBillIncomeDetailFragment in the host's support fragment manager, or
     * null while none has been added yet. This is why the await below checks for null before it
     * reads the adapter.
     */
    private static AccountBillIncomeDetailFragment find(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountBillIncomeDetailFragment) return (AccountBillIncomeDetailFragment) f;
        }
        return null;
    }

    @Test
    public void routeListsTheAnsweredIncomesOfTheMonth() throws Exception {
        local.answer("getIncomeDetail", "{\"incomeDetails\":{\"currentPage\":\"1\",\"totalCount\":\"2\",\"data\":["
                + "{\"remark\":\"fund A\",\"amount\":\"1.20\"},{\"remark\":\"fund B\",\"amount\":\"3.40\"}]}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://incomedetail?month=202405");
        assertNotNull("route opened nothing", started);
        final FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();

        String request = local.request("getIncomeDetail");
        assertNotNull("no income request", request);
        assertTrue(request, request.contains("month=202405"));
        // find is called again on each check, because the fragment may be added after the activity
        // is set up. Both items must have arrived, not just the first.
        assertTrue(LocalServer.await(() -> find(host) != null && find(host).listAdapter.getCount() == 2));
        assertEquals("fund A", find(host).listAdapter.getItem(0).remark);
        assertEquals("3.40", find(host).listAdapter.getItem(1).amount);
    }
}
