/*
 * One test drives InsuranceFacade through the EventBus2 singleton. It registers the facade, posts
 * the entrance event with an activity and an empty RelativeLayout, then unregisters it. The M7577
 * reply for policy status "11" is expected to make the card visible and show the productInfo
 * longStatusBar text rather than the short statusBar.
 */
package com.garrira.android.v2.app.finance.ui.fragment.accountinsurance;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.finance.bridge.InsuranceFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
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

/**
 * The account page asks the insurance facade for its insurance card: the M7577 status of a
 * covered policy shows the product's status line in the given layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class AccountInsuranceEntranceTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void accountCardShowsTheM7577PolicyStatus() throws Exception {
        InsuranceFacade facade = new InsuranceFacade();
        // The facade must be registered before the post to receive it; unregistering right after
        // keeps it off the shared bus instance for later tests.
        EventBus2.getInstance().registerTarget(facade);
        local.answer("M7577", "{\"res_code\":\"0000\",\"productInfo\":{\"longStatusBar\":\"Covered until 2030\",\"statusBar\":\"Covered\"},"
                + "\"userPolicyInfo\":{\"policyStatus\":\"11\"}}");
        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The card starts as an empty layout; the facade is expected to fill it and make it
        // visible.
        final RelativeLayout card = new RelativeLayout(account);

        EventBus2.getInstance().post("InsuranceFacade/initAccountInsuranceEntranceView", account, card);
        EventBus2.getInstance().unregister(facade);

        assertTrue(local.request("requestCode=M7577") != null);
        // The reply arrives asynchronously, so the test polls on visibility before reading the
        // status text.
        assertTrue(LocalServer.await(() -> card.getVisibility() == View.VISIBLE));
        // The long status text is expected here, not the short statusBar value.
        assertEquals("Covered until 2030", ((TextView) card.findViewById(R.id.account_home_entrance_status_tv)).getText().toString());
    }
}
