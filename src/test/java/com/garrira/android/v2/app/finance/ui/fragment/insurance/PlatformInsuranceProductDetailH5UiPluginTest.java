/*
 * Registers and initialises the insurance component, launches the product detail for product 9 in
 * category 602, and follows the started Intent into a root controller activity to reach the H5
 * plugin. The plugin's trade step is then called with a JSON params string. The test checks that
 * the M3034 pre-check carried the amount and that the order page was started with the sid from the
 * M3034 reply.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.finance.ui.fragment.PlatformInsuranceProductInvestFragment;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.insurance.InsuranceComponent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A platform insurance product (category 6…, registered by the insurance component) opens its H5
 * detail with this plugin; buying from it passes the M3034 pre-check into the insurance order page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PlatformInsuranceProductDetailH5UiPluginTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void detailOpensWithThePluginAndBuyingOpensTheInsuranceOrder() throws Exception {
        // register comes before initAll so the insurance component is among the components that
        // get initialised.
        ComponentInitializer.register(new InsuranceComponent());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        // The sid "S-6" in this reply is what the order Intent is expected to carry at the end.
        local.answer("M3034", "{\"sid\":\"S-6\"}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // DetailParams is built from product id "9" and category "602"; the launcher starts an
        // activity from the caller instead of returning anything.
        ProductDetailLauncher.launch(caller, new ProductDetailLauncher.DetailParams("9", "602"));

        // getNextStartedActivity also removes the Intent from the shadow's queue.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PlatformInsuranceProductDetailH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
        RootControllerActivity detail = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Idling the main looper lets the root page add its fragment before the top fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(detail.getSupportFragmentManager());
        PlatformInsuranceProductDetailH5UiPlugin plugin = (PlatformInsuranceProductDetailH5UiPlugin) page.getH5UiPlugin();

        // params is a JSON string nested inside the object, not a nested JSON object.
        plugin.taskGoTradeProcess(new JSONObject().put("params", "{\"productId\":\"9\",\"amount\":\"500\",\"productCategory\":\"602\"}"));

        // The recorded request doubles as the failure message, so a failed check shows what was
        // sent.
        assertTrue(local.request("M3034"), local.request("M3034").contains("\"amount\":\"500\""));
        // The order page is started only after the M3034 reply arrives, so it is polled with peek,
        // which leaves the Intent queued for the next line.
        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent order = shadowOf(detail).getNextStartedActivity();
        // The key "fragment_instace" is spelled as the code uses it; its value is the class name
        // of the fragment to show.
        assertEquals(PlatformInsuranceProductInvestFragment.class.getName(), order.getStringExtra("fragment_instace"));
        assertEquals("S-6", order.getStringExtra("sid"));
    }
}
