/*
 * Opens FundPeriodicalInvestOperateRecordFragment in CommonActivity with buyPlanNo B1, then checks
 * the M11015 request and the list built from its reply. A two-record reply must give exactly two
 * data rows, with the PAUSE row showing its type label. An empty reply must bring up an
 * EmbedDynamicFrame in the list container with show type 4. Each test logs in, and login is
 * cleared after it.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A plan's operation records, opened with its plan number as its detail page opens them, list the M11015 operations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundPeriodicalInvestOperateRecordFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void logOut() {
        // Login is held in the shared GlobalApp.user, so it is reset here; otherwise the next test
        // would start logged in.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void planOperationsAreListed() throws Exception {
        GlobalApp.user.setLoginState(true);
        // Two records in order, CREATE then PAUSE, so the PAUSE record is the second data row.
        local.answer("M11015", "{\"currentPage\":1,\"totalPage\":1,\"totalCount\":2,\"data\":[{\"status\":\"SUCCESS\",\"operateType\":\"CREATE\","
                + "\"operateTime\":\"2025-11-01\"},{\"status\":\"SUCCESS\",\"operateType\":\"PAUSE\",\"operateTime\":\"2025-12-01\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_instace", FundPeriodicalInvestOperateRecordFragment.class.getName())
                .putExtra("buyPlanNo", "B1");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        String request = local.request("M11015");
        // The request must name plan B1 and ask for the first page, with pageNo sent as the string
        // "1".
        assertTrue(request, request.contains("\"buyPlanNo\":\"B1\"") && request.contains("\"pageNo\":\"1\""));
        final ListView list = (ListView) host.findViewById(R.id.list_view);
        // The adapter count includes header and footer views, so they are subtracted to leave only
        // data rows; the wait ends once exactly two remain.
        assertTrue("no records", LocalServer.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
        // Position header count plus one is the second data row, the PAUSE record, and its tv_type
        // text is compared with that type's label.
        View paused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("暂停定投计划成功", ((TextView) paused.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void emptyOperationListShowsTheEmptyState() throws Exception {
        GlobalApp.user.setLoginState(true);
        // An empty data array with zero total pages and count.
        local.answer("M11015", "{\"currentPage\":1,\"totalPage\":0,\"totalCount\":0,\"data\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_instace", FundPeriodicalInvestOperateRecordFragment.class.getName())
                .putExtra("buyPlanNo", "B1");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        final ViewGroup listArea = (ViewGroup) host.findViewById(R.id.lay_list_container);
        // The wait needs findFrame to return a frame for the list container, and that frame's
        // getShowType to be 4, the value this test expects for the empty case.
        assertTrue("no empty state", LocalServer.await(() -> EmbedDynamicFrame.findFrame(listArea) != null
                && ((EmbedDynamicFrame) EmbedDynamicFrame.findFrame(listArea)).getShowType() == 4));
    }
}
