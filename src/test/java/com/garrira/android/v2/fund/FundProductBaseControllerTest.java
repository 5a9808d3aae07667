/*
 * Drives a fund list page's JS bridge to show that its sort container stays hidden for empty sort
 * params and becomes visible once month data arrives. The list is opened through FundFacade on
 * EventBus2. The started intent is hosted in a RootControllerActivity, and the first tab's
 * controller is taken from the list's tab model. Each simulated JS call is followed by idling the
 * main looper, so that any work it posted runs before visibility is read.
 */
package com.garrira.android.v2.fund;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.bridge.FundFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A fund list page shows its sort tabs only once the page has sent sort (month) data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundProductBaseControllerTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Builds the showFootView bridge message with onSort as callback. params is embedded as a JSON
     * string inside this JSON, so the caller must pass it with its quotes already
     * backslash-escaped.
     */
    private static String foot(String params) {
        return "{\"task\":\"showFootView\",\"viewDisplay\":\"YES\",\"callback\":\"onSort\",\"params\":\"" + params + "\"}";
    }

    @Test
    public void sortTabsShowOnlyWithSortData() throws Exception {
        FundFacade facade = new FundFacade();
        EventBus2.getInstance().registerTarget(facade);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The arguments after the activity are the fund type gupiao and month type 3.
        // Unregistering right after the post keeps this facade off the shared bus singleton for
        // later tests.
        EventBus2.getInstance().post("FundFacade/gotoFundList", top, "gupiao", "3");
        EventBus2.getInstance().unregister(facade);
        Intent started = shadowOf(top).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Idling lets the list fragment attach before getTopFragment reads the host's fragment
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        FundProductListController list = (FundProductListController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        FundProductBaseController page = list.getTabModel().getControllers().get(0);

        // An empty params object carries no monthType, so the sort container must stay GONE.
        page.jvWebViewDidCallFromJS(foot("{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getFundSortContainer().getVisibility());

        // monthType carries a tab and a two-entry monthList, with the second entry, 3 months,
        // marked as default; this is the case where the container must turn visible.
        page.jvWebViewDidCallFromJS(foot("{\\\"monthType\\\":{\\\"tab\\\":\\\"gupiao\\\",\\\"monthList\\\":[{\\\"name\\\":\\\"1 month\\\",\\\"code\\\":\\\"1\\\"},"
                + "{\\\"name\\\":\\\"3 months\\\",\\\"code\\\":\\\"3\\\",\\\"isDefault\\\":true}]}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getFundSortContainer().getVisibility());
    }
}
