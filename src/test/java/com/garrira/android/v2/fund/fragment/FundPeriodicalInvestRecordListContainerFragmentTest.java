/*
 * Posts goFundPeriodicalInvestRecordList on EventBus2 with a registered FundFacade and an attached
 * caller fragment. It checks that the started Intent names
 * FundPeriodicalInvestRecordListContainerFragment and then builds that page in CommonActivity. The
 * canned M11012 reply holds two in-progress plans and one ended plan. The test waits until the
 * first record list with rows shows exactly two.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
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

import garrira.android.fragment.GarriraBaseFragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodical-invest records asked for on the bus: the "in progress" page lists the M11012 plans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundPeriodicalInvestRecordListContainerFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /** Rows of the first record list that holds any: the "in progress" page comes first. */
    private static int rows(View view) {
        // For a list_view with an adapter, header and footer views are subtracted so only data
        // rows count.
        if (view instanceof ListView && view.getId() == R.id.list_view && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order, and a count of 0 means keep looking. With B1 and
                // B2 in progress and B3 ended, the in-progress list gives 2.
                int rows = rows(((ViewGroup) view).getChildAt(i));
                if (rows > 0) {
                    return rows;
                }
            }
        }
        return 0;
    }

    @Test
    public void recordListShowsTheM11012Plans() throws Exception {
        FundFacade facade = new FundFacade();
        EventBus2.getInstance().registerTarget(facade);
        local.answer("M11012", "{\"goingProtocolList\":[{\"buyPlanNo\":\"B1\",\"displayName\":\"Alpha\",\"amount\":\"100\"},"
                + "{\"buyPlanNo\":\"B2\",\"displayName\":\"Beta\",\"amount\":\"200\"}],\"endProtocolList\":[{\"buyPlanNo\":\"B3\",\"displayName\":\"Gamma\"}]}");
        local.delayMillis = 300;
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        GarriraBaseFragmentV2 caller = new GarriraBaseFragmentV2();
        // commitNow attaches the caller at once, so it is in the host before the bus post uses it.
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();

        EventBus2.getInstance().post("FundFacade/goFundPeriodicalInvestRecordList", caller, null, "0");
        // Unregistering right after the post keeps the facade off the shared bus for later tests.
        EventBus2.getInstance().unregister(facade);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The fragment is named in the "fragment_instace" extra, spelled as the host reads it.
        assertEquals(FundPeriodicalInvestRecordListContainerFragment.class.getName(), started.getStringExtra("fragment_instace"));
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, started).setup().get();

        // The M11012 request is looked up by the text "requestCode=M11012" and must have been
        // sent.
        assertTrue(local.request("requestCode=M11012") != null);
        final View root = page.getWindow().getDecorView();
        assertTrue(LocalServer.await(() -> rows(root) == 2));
    }
}
