/*
 * Walks the dreamfinance route from the cover to the result page against a LocalServer rule that
 * answers each service code with a canned result and records the request sent for it. The guide
 * activity is built from the intent the route produces. The plan row is tapped to load the input
 * fragment, and the filled input starts the result activity, which is built so that its own
 * request goes out. find() locates fragments by type in the guide's fragment manager.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceGuideActivity;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceResultActivity;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route dreamfinance: the M8099 cover lists the plans; a tapped plan loads its M8100 inputs, and
 * the filled inputs open the result page, which asks M8101 with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DreamFinanceCoverFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Returns the first attached fragment of the given type, or null; the await below relies on
     * null while the input page has not been added yet.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void planInputsLeadToTheResult() throws Exception {
        // All three answers are queued before any page is built, because the cover request goes
        // out as soon as the guide activity is set up.
        local.answer("M8099", "{\"plans\":[{\"name\":\"House\",\"investPlansType\":\"7\",\"desc\":\"Buy a house\"}]}");
        local.answer("M8100", "{\"showType\":\"0\",\"dreamPlansDetailDTOList\":[{\"plansName\":\"Invest\",\"plansUnit\":\"yuan\","
                + "\"plansLower\":\"100\",\"plansUpper\":\"100000\",\"planType\":\"2\"}]}");
        local.answer("M8101", "{\"investPlansTypeName\":\"House\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // LocalServer.route turns the garrira link into the intent, and building the guide from it
        // hosts the cover page.
        DreamFinanceGuideActivity guide = Robolectric.buildActivity(DreamFinanceGuideActivity.class,
                LocalServer.route(top, "garrira://dreamfinance")).setup().get();

        assertNotNull(local.request("M8099"));
        final LinearLayout plans = (LinearLayout) guide.findViewById(R.id.dream_finance_cover_content);
        // The plans arrive asynchronously, so the test waits until the one House row has been
        // added.
        assertTrue("no plans", LocalServer.await(() -> plans.getChildCount() == 1));
        assertEquals("House", ((TextView) plans.getChildAt(0).findViewById(R.id.title1)).getText().toString());
        // Tapping the row sends M8100 carrying the plan's investPlansType 7, which the next
        // assertion checks in the recorded body.
        plans.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(local.request("M8100"), local.request("M8100").contains("\"investPlansType\":\"7\""));
        // The input fragment counts as ready only once its submit button is visible, not merely
        // once it is attached.
        assertTrue("input page not shown", LocalServer.await(() -> find(guide, DreamFinanceInputFragment.class) != null
                && find(guide, DreamFinanceInputFragment.class).getView().findViewById(R.id.input_final_submit).getVisibility() == View.VISIBLE));
        View input = find(guide, DreamFinanceInputFragment.class).getView();
        ((EditText) input.findViewById(R.id.input_line_edit)).setText("6000");
        input.findViewById(R.id.input_final_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Submitting starts DreamFinanceResultActivity, but Robolectric does not launch it, so it
        // is built from the intent before M8101 can be recorded.
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(DreamFinanceResultActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(DreamFinanceResultActivity.class, started).setup();
        String result = local.request("M8101");
        assertNotNull("no result request", result);
        // The result request must carry both the typed amount and the plan type 7, the latter as
        // financialMgmtScenario.
        assertTrue(result, result.contains("6000") && result.contains("\"financialMgmtScenario\":\"7\""));
    }
}
