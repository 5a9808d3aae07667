package service.garrira.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** Route "risknuts": the risk page gets the RISK page JSON, its last-page data kept as JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PageJsonBuilderTest {

    @Test
    public void riskRouteOpensTheRiskPageWithItsLastPageData() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent risk = LocalServer.route(top, "garrira://risknuts");
        assertEquals(RootControllerActivity.class.getName(), risk.getComponent().getClassName());
        // The fragment is passed by its class name as a string extra.
        assertEquals(RiskFragment.class.getName(), risk.getStringExtra("fragment_instace"));
        // LAST_PAGE_DATA holds JSON as text, parsed here to reach its fields.
        JSONObject page = new JSONObject(risk.getStringExtra("LAST_PAGE_DATA"));
        // Only the end of the path is fixed; the host and any prefix before /mres/ are not
        // checked.
        assertTrue(page.getString("webUrl"), page.getString("webUrl").endsWith("/mres/myaccount/risk/risk_assess.html"));
        // get(...).toString() works whether lastPageData is stored as a nested object or as a JSON
        // string.
        String last = page.get("lastPageData").toString();
        assertTrue(last, last.contains("\"from\":\"" + RiskFragment.backTag + "\""));
    }
}
