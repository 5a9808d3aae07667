/*
 * Tests the recent-deals list against a local server that answers request M6152 with canned JSON.
 * Each test opens the page through JumpRouter, as the booking page does, and waits until the list
 * adapter holds the expected number of rows. It then reads row views straight from the adapter.
 * The second test passes one row back as convertView, to check that a recycled row gets its fields
 * reset.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.base.component.jump.JumpRouter;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Recent deals, opened as the booking page opens them: the M6152 orders list with their rates; a
 * recycled row of an order with no level keeps no earlier order's level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ReserveRecentDealListFragmentTest {

    /**
     * Canned answers are set with answer(code, json), and request(code) returns what the page sent
     * for that code.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /** Opens recent deals as the booking page does, through JumpRouter with its params. */
    private static Activity openPage() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        // The plan type travels as a JSON string under "params", not under its own key; the first
        // test checks that it reaches the M6152 request.
        bundle.putString("params", "{\"bookingPlanType\":\"2\"}");
        JumpRouter.of(top).withBundle(bundle).jump(ReserveRecentDealListFragment.class);
        Intent started = shadowOf(top).getNextStartedActivity();
        // The host class is read from the started Intent, so the test follows whichever activity
        // the router picks; the cast is unchecked because Class.forName returns Class<?>.
        @SuppressWarnings("unchecked")
        Class<Activity> host = (Class<Activity>) Class.forName(started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(host, started).setup().get();
        return page;
    }

    @Test
    public void ordersShowWithTheirRateInPercent() throws Exception {
        // One order plus a top section: sectionA holds the order's rate and interestRateQuick the
        // top rate, both already written as percent strings.
        local.answer("M6152", "{\"topSection\":{\"interestRateQuick\":\"7.20%\"},\"orders\":[{\"sectionA\":\"7.00%\",\"sectionB\":\"1\",\"sectionC\":\"15\",\"productName\":\"Plan A\",\"investTime\":\"03-18\"}]}");
        Activity page = openPage();

        // The request body doubles as the failure message, so a failing run shows what was sent.
        assertTrue(local.request("M6152"), local.request("M6152").contains("bookingPlanType"));
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // Loading is asynchronous, so the test polls until the adapter exists and holds one row,
        // instead of reading the list right after setup.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // A null convertView makes getView inflate a fresh row, so this checks the adapter's
        // binding without depending on ListView layout.
        TextView rate = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text4);
        assertEquals("7.00%", rate.getText().toString());
        assertEquals("7.20%", ((TextView) page.findViewById(R.id.top_rate)).getText().toString());
    }

    @Test
    public void aRecycledRowOfAnOrderWithoutLevelShowsNoEarlierLevel() throws Exception {
        // The first order carries a level named R3 in productPropDtoList and the second has none,
        // so the second row must blank the field rather than keep R3.
        local.answer("M6152", "{\"orders\":[{\"productName\":\"Plan A\",\"productPropDtoList\":[{\"name\":\"R3\"}]},{\"productName\":\"Plan B\"}]}");
        Activity page = openPage();

        final ListView list = (ListView) page.findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("R3", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        // Passing row 0's view as convertView for position 1 imitates ListView recycling; the
        // assertion fails if the adapter leaves text3 untouched when the level is absent.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.text3)).getText().toString());
    }
}
