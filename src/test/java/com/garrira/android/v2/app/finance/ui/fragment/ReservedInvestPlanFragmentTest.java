package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Modifying a reserved plan: M3057 fills the form with the plan, and confirming asks M3059 for a sid as action "2". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReservedInvestPlanFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void planToModifyFillsTheFormAndAsksForASidAsAModification() throws Exception {
        local.answer("M3057", "{\"planData\":{\"productDisplayName\":\"Plan A\",\"planType\":\"1\",\"specificDay\":3,\"periodDesc\":\"W3\",\"investAmount\":500},"
                + "\"data\":{\"bankAccountDetailDTO\":{\"bankName\":\"Bank\",\"bankCode\":\"100\",\"bankAccount\":\"6222001234\"},"
                + "\"productDetail\":{\"minInvestAmount\":\"100\",\"increaseInvestAmount\":\"10\"}}}");
        local.answer("M3059", "{\"data\":{\"sid\":\"SID1\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", ReservedInvestPlanFragment.class.getName())
                .putExtra("productId", "9001")
                .putExtra("for_modify", true);
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();

        assertTrue(local.request("M3057"), local.request("M3057").contains("9001"));
        final TextView title = (TextView) host.findViewById(R.id.reserved_invest_plan_title);
        assertTrue(LocalServer.await(() -> "Plan A".equals(title.getText().toString())));
        assertEquals("W3", ((TextView) host.findViewById(R.id.reserved_debit_date)).getText().toString());
        assertEquals("500", ((BasicEditItem) host.findViewById(R.id.reserved_invest_val)).getEditString());

        host.findViewById(R.id.btn_confirm).performClick();
        String sid = local.request("M3059");
        assertNotNull("no sid request", sid);
        assertTrue(sid, sid.contains("\"planActionType\":\"2\"") && sid.contains("500"));
    }
}
