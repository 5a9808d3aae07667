/*
 * Drives the legacy H5 contract path end to end under Robolectric. The test points the JVM's HTTP
 * proxy properties at the LocalServer rule, so requests to the app's API host land there. It then
 * starts the risk-estimate screen through MyAccountFacade, finds its DeprecatedH5Fragment and
 * hands it an "aggrement" task. It checks that the started intent names
 * TransferContractDetailActivity, builds that activity, and waits until its WebView has loaded the
 * answered HTML. tearDown clears the proxy properties again.
 */
package com.garrira.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.net.LocalServer;

import garrira.android.view.riskestimate.RiskEstimateActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The "aggrement" task of a legacy H5 page opens the contract page, which shows the contract fetched by its key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TransferContractDetailFragmentTest {
    /**
     * The rule runs around each test; its `server` supplies the host and port used as the proxy
     * below.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // Both properties are cleared after every test so the proxy does not carry over into later
        // tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aggrementTaskOpensTheContractWithTheFetchedHtml() throws Exception {
        // The contract key is resolved against the app's fixed API host; the local server answers it as the HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // The answer is a quoted JSON string, so the contract arrives as a string value holding
        // the HTML.
        local.answer("contract/7", "\"<html><body><p>contract seven</p></body></html>\"");
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountFacade.go2RiskEstimateB(account);
        // The intent the facade started from the plain activity is read from its shadow and
        // reused, so the legacy activity gets the facade's extras.
        RiskEstimateActivity legacy = Robolectric.buildActivity(RiskEstimateActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // Runs the queued main-looper tasks so the H5 fragment is attached before the fragment
        // list is read.
        idle();
        DeprecatedH5Fragment page = null;
        // The last DeprecatedH5Fragment found wins; with none attached, page stays null and the
        // call below throws a NullPointerException.
        for (Fragment fragment : legacy.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        page.SkipInto("{\"task\":\"aggrement\",\"dataUrl\":\"mobile/contract/7\"}");
        idle();
        Intent started = shadowOf(legacy).getNextStartedActivity();
        assertEquals(TransferContractDetailActivity.class.getName(), started.getComponent().getClassName());
        // The dataUrl "mobile/contract/7" reaches the detail activity as "/contract/7", without
        // its leading segment.
        assertEquals("/contract/7", started.getStringExtra("DataUrl"));

        TransferContractDetailActivity detail = Robolectric.buildActivity(TransferContractDetailActivity.class, started).setup().get();
        idle();
        assertNotNull(local.request("contract/7"));
        final WebView webView = (WebView) detail.findViewById(R.id.wv_transfer_contract_detail);
        // The data may be loaded only after setup returns, so the test polls instead of asserting
        // at once.
        assertTrue("contract not shown", LocalServer.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>contract seven</p>"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
