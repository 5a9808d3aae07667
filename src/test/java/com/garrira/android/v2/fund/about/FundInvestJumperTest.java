/*
 * Runs FundInvestJumper.startInvest against canned M11019 pre-check answers. In the first test the
 * answer is flat with a sid. The test waits for the started intent, hosts it in a
 * RootControllerActivity, finds the FundProductInvestFragment among its fragments, and reads the
 * M11020 detail request. In the second test the answer wraps a result flagged isABTest together
 * with a message. The test waits for a dialog with a btn_right view, checks that nothing has
 * started yet, then clicks the button and expects the invest page.
 */
package com.garrira.android.v2.fund.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.fund.R;

import com.garrira.android.v2.app.finance.util.InvestJumpHelper2.ProductInvestParams;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.fragment.FundProductInvestFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fund invest pipeline: a passing M11019 pre-check opens FundProductInvestFragment, which loads the M11020 detail under the
 * pre-check's sid; an A/B-test pre-check with a message opens it only after the risk popup's confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundInvestJumperTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void passingPreCheckOpensTheInvestPageWithItsSid() throws Exception {
        // The answer gives sid S-77, and the later detail request must repeat it, which ties the
        // pre-check to the invest page.
        local.answer("M11019", "{\"sid\":\"S-77\",\"productId\":\"9001\",\"fundInvestMethod\":\"1\"}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ProductInvestParams params = new ProductInvestParams();
        params.productId = "9001";
        params.amount = "1000";
        params.productCategory = "JIJIN";
        FundInvestJumper.startInvest(start, params, new FundInvestJumper.InvestExtraParams(), false, null, "");

        // The amount entered in params, 1000, must travel in the pre-check body as a string.
        assertTrue(local.request("M11019"), local.request("M11019").contains("\"amount\":\"1000\""));
        // The page starts only after the answer arrives, so await polls peekNextStartedActivity.
        // Peeking leaves the intent in place for getNextStartedActivity below.
        assertTrue("invest page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(FundProductInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        // Other fragments may share the manager, so the loop keeps the last
        // FundProductInvestFragment it meets.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundProductInvestFragment) page = f;
        }
        assertNotNull(page);
        String detail = local.request("M11020");
        assertNotNull("no detail request", detail);
        // Both the sid from the pre-check and the product id 9001 must appear in the M11020
        // request.
        assertTrue(detail, detail.contains("\"sid\":\"S-77\"") && detail.contains("9001"));
    }

    @Test
    public void abTestPreCheckWithAMessageWaitsForTheConfirm() throws Exception {
        // Wrapped form: code 0000, a message with a %s slot, and a result holding sid S-1, the
        // isABTest flag and riskLevel 3.
        local.answer("M11019", "{\"code\":\"0000\",\"message\":\"Risk %s above yours\",\"result\":{\"sid\":\"S-1\",\"isABTest\":true,\"riskLevel\":\"3\"}}");
        Activity start = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductInvestParams params = new ProductInvestParams();
        params.productId = "9001";
        params.amount = "1000";
        FundInvestJumper.startInvest(start, params, new FundInvestJumper.InvestExtraParams(), false, null, "");

        // await waits until a dialog exists and contains btn_right, the confirm button tapped
        // below.
        assertTrue("no risk popup", LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_right) != null));
        // peek is used rather than get so the check consumes nothing; null shows the page has not
        // opened before the confirm.
        assertNull("opened before the confirm", shadowOf(start).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FundProductInvestFragment.class.getName(), shadowOf(start).getNextStartedActivity().getStringExtra("fragment_instace"));
    }
}
