/*
 * Logs the shared user in, serves one M7569 policy, and follows myinsurancelist?status=0 into
 * CommonActivity. It then checks that the first list item's title comes from the nested
 * productInfo.productName. Login state lives on GlobalApp.user, which other classes share, so
 * tearDown clears it.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.finance.model.InsuranceItem;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route myinsurancelist, logged in: my policies page lists the M7569 policies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MyInsuranceListContainerFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // Runs after each test whether it passes or fails, so the login set below does not carry
        // into other classes.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void routeListsTheM7569Policies() throws Exception {
        // Login is set before routing, so the route and the page both see a logged-in user.
        GlobalApp.user.setLoginState(true);
        // The policy list sits under data.paginationGson.data. nextPage 2 is served but no second
        // page is asked for here.
        local.answer("M7569", "{\"data\":{\"paginationGson\":{\"currentPage\":1,\"nextPage\":2,\"data\":[{\"policyNo\":\"P1\","
                + "\"orderStatusDisplay\":\"active\",\"productInfo\":{\"productName\":\"Health\",\"productCategory\":\"901\"}}]}}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://myinsurancelist?status=0");
        assertEquals(MyInsuranceListContainerFragment.class.getName(), started.getStringExtra("fragment_instace"));

        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        assertTrue(local.request("requestCode=M7569") != null);
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // The adapter can still be null until the answer arrives, so it is null-checked inside the
        // poll.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Item 0 must be an InsuranceItem whose title is the product name "Health", not the policy
        // number.
        assertEquals("Health", ((InsuranceItem) list.getAdapter().getItem(0)).title);
    }
}
