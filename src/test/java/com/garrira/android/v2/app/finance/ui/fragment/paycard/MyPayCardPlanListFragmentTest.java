/*
 * Checks that the salaryinvestplanlist route opens PayCardActivity, asks M3154 once, and splits
 * the reply's invest and repay lists into two tabs. The rig queues one reply, routes the link and
 * confirms the request code. It then idles until the reply is handled before any view is read. The
 * child fragments of MyPayCardPlanListFragment are mapped from their LIST_PLAN_TYPE argument to
 * their row counts, so the checks hold whichever tab comes first.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.net.NetTestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plan list: route salaryinvestplanlist shows the M3154 plans in the transfer-in and transfer-out tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MyPayCardPlanListFragmentTest {

    /**
     * A new rig comes with each test instance; start in setUp and stop in tearDown bracket its
     * server and the login state.
     */
    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void bothTabsShowTheirPlans() throws Exception {
        String card = "\"bankAccountDetailGson\":{\"isValid\":\"1\",\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\"}";
        // The same card JSON is spliced into every plan, so each row has a valid bound card.
        // investList holds one plan (id 1, isValid 0) and repayList holds two, which gives the
        // counts 1 and 2 asserted at the end.
        rig.answer("{\"allowToAddInvestPlan\":false,\"allowToAddRepayPlan\":false,"
                + "\"investList\":[{\"planGson\":{\"planId\":1,\"isValid\":\"0\",\"planType\":\"9\",\"investAmount\":100,\"periodDesc\":\"1st\"}," + card + "}],"
                + "\"repayList\":[{\"planGson\":{\"planId\":2,\"planType\":\"11\",\"investAmount\":50,\"periodDesc\":\"2nd\"}," + card + "},"
                + "{\"planGson\":{\"planId\":3,\"planType\":\"11\",\"investAmount\":60,\"periodDesc\":\"3rd\"}," + card + "}]}");
        // The current-item check below expects selectedindex=1 from this link, so the pager opens
        // on the second tab.
        PayCardActivity page = rig.open("garrira://salaryinvestplanlist?needlogin=1&selectedindex=1");
        assertTrue(rig.nextRequest().contains("requestCode=M3154"));
        // Waiting for one served request and then idling lets the M3154 reply reach the views
        // before they are read.
        rig.awaitRequests(1);

        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Map<String, Integer> rows = new HashMap<>();
        for (Fragment tab : PayCardTestRig.find(page, MyPayCardPlanListFragment.class).getChildFragmentManager().getFragments()) {
            ListView list = (ListView) tab.getView().findViewById(R.id.my_pay_card_lv);
            rows.put(tab.getArguments().getString("LIST_PLAN_TYPE"), list.getAdapter().getCount());
            // Only the invest list has a single row here, so this branch picks out the paused plan
            // whose status view is checked.
            if (list.getAdapter().getCount() == 1) {
                // the transfer-in plan that the server paused keeps its pause mark beside its bound card
                TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pay_card_plan_status_tv);
                assertEquals("暂停", status.getText().toString());
            }
        }
        // Two keys means the tabs carry different LIST_PLAN_TYPE values. The values 1 and 2 tie
        // each tab to one of the two lists.
        assertEquals(2, rows.size());
        assertTrue(rows.containsValue(1));
        assertTrue(rows.containsValue(2));
    }
}
